package jp.sydatro.android.lib;

import android.view.View;

import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;

/**
 * Base fragment. Like WNActivity, it guards against double taps and tracks taps on views that
 * have an id; subclasses call super.onClick first.
 */
public class WNFragment extends AbstractFragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        WNCommonUtil.banDoubleTap(view);
        if (view.getId() == View.NO_ID) return;
        WNTracker.sendTapEvent(view.getResources().getResourceEntryName(view.getId()));
    }
}
