/*
 * Shows a class's movie-plus page in a WebView and lets the user apply for it. createIntent passes
 * the page URL and a class id, and treatIntent resolves that id against
 * GlobalVars.currentSchoolClses. The request button asks for confirmation of the monthly fee, then
 * posts the class id to school/registMoviePlus. On success the global class list is replaced from
 * the response, and the activity finishes with RESULT_OK.
 */
package jp.sydatro.android.activity.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMoviePlusActivity extends WithBarActivity {

    private static final String TAG = SchoolMoviePlusActivity.class.getSimpleName();

    String mMoviePlusUrl;
    /**
     * Stays null when no loaded class has the requested id; onClickRequest then shows an error
     * instead of sending.
     */
    SchoolCls mCls;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel("動画プラス");

        setContent(R.layout.activity_school_movie_plus);
        // inject binds the request button's click handler, so it needs the content set just above.
        ButterKnife.inject(this);

        setNaviButtons();
        setOnClickListener();

        // treatIntent must run first, because layoutContent loads the URL that treatIntent stores.
        treatIntent();
        layoutContent();
    }

    public static Intent createIntent(Context context, String moviePlusUrl, Integer classId){
        Intent intent = new Intent(context, SchoolMoviePlusActivity.class);
        intent.putExtra("url", moviePlusUrl);
        intent.putExtra("cls_id", classId);
        return intent;
    }

    private void treatIntent() {
        Intent intent = getIntent();
        mMoviePlusUrl = intent.getStringExtra("url");
        // A missing extra gives 0, which matches only a class whose id is 0. The first matching
        // class wins.
        Integer classId = intent.getIntExtra("cls_id", 0);
        for (SchoolCls cls : GlobalVars.currentSchoolClses) {
            if (classId.equals(cls.id)) {
                mCls = cls;
                break;
            }
        }
    }

    private void layoutContent() {
        // WebView
        mWebView = (WebView)findViewById(R.id.webView);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mMoviePlusUrl);

    }

    private void setNaviButtons(){
        WNImageButton back = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_back,null);
        // Only a back button; the second and third button groups are null.
        setNaviButtons(
                new WNImageButton[]{back},
                null,
                null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.naviBackButton){

            finish();

        }
    }

    private void setOnClickListener(){
        findViewById(R.id.naviBackButton).setOnClickListener(this);
    }

    @OnClick(R.id.btnRequestSchoolMoviePlus)
    void onClickRequest() {
        String message;
        // The amount appears only when the class is known and has a non-null fee. Otherwise the
        // message leaves out the price.
        if (mCls != null && mCls.movie_plus_fee != null) {
            message = "\"動画プラス\"に申し込みを行います。\n月額料金" + mCls.movie_plus_fee + "円がかかりますがよろしいですか？";
        } else {
            message = "\"動画プラス\"に申し込みを行います。\n月額料金がかかりますがよろしいですか？";
        }
        // The request is sent only from this listener's onSuccess. Its onError does nothing, so
        // the screen stays as it is.
        WNConfirmDialog.show(this, "動画プラス", message, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object o) {
                // Checked before any loader or request, so an unresolved class never reaches the
                // server.
                if (mCls == null) {
                    WNAlertDialog.show(SchoolMoviePlusActivity.this, "エラー", "送信内容のエラー");
                    return;
                }
                Map<String, String> request = new HashMap<String, String>();
                request.put("cls_id", mCls.id.toString());

                SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
                final WNModalLoader loader = new WNModalLoader((Activity) SchoolMoviePlusActivity.this);
                loader.show();
                net.post(SchoolMoviePlusActivity.this, "school/registMoviePlus", request,
                        new WNEventListener(SchoolMoviePlusActivity.this,new WNEventListenerInterface() {

                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    JSONObject jsData = (JSONObject) result;
                                    JSONArray jsClses = jsData.getJSONObject("data").getJSONArray("clses");
                                    // Replaces the global class list with data.clses from the
                                    // response. On a parse failure the error is logged, the old
                                    // list stays, and the activity still finishes with RESULT_OK.
                                    GlobalVars.currentSchoolClses = SchoolCls.newFromJsonArray(jsClses);
                                } catch (JSONException e) {
                                    ExceptionReport.log(e);
                                }
                                loader.hide();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(String errorMessage, Object errorResult) {
                                // A non-JSON error result is reported as a network problem.
                                if (!(errorResult instanceof JSONObject)) {
                                    WNAlertDialog.show(
                                            SchoolMoviePlusActivity.this,
                                            getString(R.string.dialog_title_error),
                                            getString(R.string.alert_to_confirm_network));
                                    loader.hide();
                                    return;
                                }
                                JSONObject jsResult = (JSONObject) errorResult;

                                try {
                                    // Only a status of "0" or "false" shows a dialog, preferring
                                    // the server's non-empty error text. Every path hides the
                                    // loader.
                                    if (jsResult.has("status") && (jsResult.getString("status").equals("0") || jsResult.getString("status").equals("false"))) {
                                        if (jsResult.has("error") && !jsResult.getString("error").isEmpty()) {
                                            String jsonError = jsResult.getString("error");
                                            WNAlertDialog.show(SchoolMoviePlusActivity.this, "エラー", jsonError);
                                        } else {
                                            WNAlertDialog.show(SchoolMoviePlusActivity.this, "エラー", "送信内容のエラー");
                                        }
                                    }
                                } catch (JSONException e) {
                                    ExceptionReport.log(e);
                                }
                                loader.hide();
                            }
                        })
                );
            }

            @Override
            public void onError(String s, Object o) {

            }
        }));
    }

}
