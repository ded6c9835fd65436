/*
 * Lists the logging destinations that Puree buffers and sends in batches. Each constant supplies
 * its output type name, the log class routed to it, its manager and a BufferedOutPut.
 */
package jp.sydatro.android.util.puree;

import com.cookpad.puree.PureeLog;
import com.cookpad.puree.outputs.PureeOutput;

import jp.sydatro.android.util.puree.manager.DummyLoggingManager;
import jp.sydatro.android.util.puree.manager.KinesisStreamManager;
import jp.sydatro.android.util.puree.struct.EventLogStruct;

enum BufferedLoggingService implements PureeLoggingService {
    KINESIS("kinesis");

    private String mType;

    BufferedLoggingService(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public Class<?> getLogClass() {
        // KINESIS is the only constant, so the default branch is not reached.
        switch (this) {
            case KINESIS:
                return EventLogStruct.class;
            default:
                return PureeLog.class;
        }
    }

    /**
     * Builds a new manager on every call; nothing here caches it.
     */
    public PureeLoggingManager getManager() {
        switch (this) {
            case KINESIS:
                return new KinesisStreamManager();
            default:
                return new DummyLoggingManager();
        }
    }

    public PureeOutput getOutPut() {
        return BufferedOutPut.with(this);
    }
}
