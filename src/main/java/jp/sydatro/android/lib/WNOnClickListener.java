/*
 * Click listener that blocks a second tap and records a tap event before running the subclass's
 * onClickView. The event name is getEventPrefix() followed by the view's resource entry name.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.view.View;

import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;

/**
 * 2度押し防止機能を持ったOnClickListenerです。
 * onClickをオーバーライドする代わりに、onClickViewをオーバーライドします。
 */
public abstract class WNOnClickListener implements View.OnClickListener {

    private Context mContext;

    public WNOnClickListener(Context context) {
        mContext = context;
    }

    public final void onClick(View view) {
        WNCommonUtil.banDoubleTap(view);
        // With no id or no context the tracking is skipped, but onClickView still runs.
        if (view.getId() != View.NO_ID && mContext != null) {
            WNTracker.sendTapEvent(getEventPrefix() + mContext.getResources().getResourceEntryName(view.getId()));
        }
        onClickView(view);
    }

    /**
     * For example, a prefix "news_" and a view id named btn_ok give "news_btn_ok".
     */
    protected String getEventPrefix() {
        return "";
    }

    protected abstract void onClickView(View view);
}
