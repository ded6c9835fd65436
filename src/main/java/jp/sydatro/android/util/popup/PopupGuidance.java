/*
 * Shows a web page from the app's configured host as an overlay on the activity's content view,
 * and removes it on hide(). The context must be an Activity, because both inflation and the
 * content-view lookup cast it to one.
 */
package jp.sydatro.android.util.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;

public class PopupGuidance implements PopupInterface {

    private static final String TAG = PopupGuidance.class.getSimpleName();

    private Context mContext;
    private View mPopupView;
    private String mKey;

    public PopupGuidance(Context context, String key) {
        mContext = context;
        mKey = key;
    }


    @Override
    public void show() {
        // Each show() inflates a fresh view and starts a new page load.
        mPopupView = getPopupView();
        ViewGroup topLevelViewGroup = topLevelViewGroup();
        topLevelViewGroup.addView(mPopupView);
    }

    @Override
    public void hide() {
        ViewGroup topLevelViewGroup = topLevelViewGroup();
        if (topLevelViewGroup != null) {
            topLevelViewGroup.removeView(mPopupView);
        }
    }

    private ViewGroup topLevelViewGroup() {
        return (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
    }

    private View getPopupView() {
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.webview_popup, null);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.loadUrl(getUrl());
        return view;
    }

    private String getUrl() {
        return String.format("%s://%s/popup/%s.html", GlobalVars.protocol, GlobalVars.host, mKey.replace("popup:",""));
    }
}
