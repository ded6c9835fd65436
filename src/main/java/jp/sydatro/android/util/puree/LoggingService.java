/*
 * Holds logging destinations that are sent one log at a time through OutPut.
 */
package jp.sydatro.android.util.puree;

import com.cookpad.puree.PureeLog;
import com.cookpad.puree.outputs.PureeOutput;

import jp.sydatro.android.util.puree.manager.DummyLoggingManager;

enum LoggingService implements PureeLoggingService {
    /**
     * Declares no constants, so values() is empty and PureeConfigurator registers nothing from
     * this enum. The switch defaults are never reached.
     */
    ;

    private String mType;

    LoggingService(String type) {
        mType = type;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public Class<?> getLogClass() {
        switch (this) {
            default:
                return PureeLog.class;
        }
    }

    @Override
    public PureeLoggingManager getManager() {
        switch (this) {
            default:
                return new DummyLoggingManager();
        }
    }

    @Override
    public PureeOutput getOutPut() {
        return OutPut.with(this);
    }
}
