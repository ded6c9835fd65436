/*
 * Response handler whose success and error do nothing, so no listener or context is needed.
 */
package jp.sydatro.android.lib;

public class WNEmptyEventListener extends WNEventListener {

    public WNEmptyEventListener() {
        super(null, null);
    }

    public void success(String mode, Object object) {
    }

    public void error(String mode, Object object) {

    }
}
