/*
 * Ties a Puree output type name to its log class, its sending manager and its output.
 */
package jp.sydatro.android.util.puree;

import com.cookpad.puree.outputs.PureeOutput;

interface PureeLoggingService {
    String getType();
    Class<?> getLogClass();
    PureeLoggingManager getManager();
    PureeOutput getOutPut();
}
