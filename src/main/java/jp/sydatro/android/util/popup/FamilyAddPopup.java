/*
 * Overlays a prompt to add family members on top of the activity's content view, and removes it
 * again on a tap. show() inflates the layout, wires the clicks and sizes two rounded guide images
 * from the screen width. It then fades one view group out and the other in, and stores a status
 * flag. hide() detaches the view and clears the controller's popup flag. The post count passed in
 * picks both the first image and the status key. Tapping the main area broadcasts a local intent
 * to start a tutorial, then hides the popup.
 */
package jp.sydatro.android.util.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.BitmapUtil;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;

/**
 * 家族追加促進ポップアップ
 */
public class FamilyAddPopup implements
        PopupInterface,
        View.OnClickListener {

    Activity mActivity;
    private View popupView;

    /** 投稿数 */
    int mNumPosts;

    /**
     * コンストラクタ
     *
     * @param activity    Context
     * @param nPosts 投稿数
     */
    public FamilyAddPopup(Activity activity, int nPosts) {
        mActivity = activity;
        mNumPosts = nPosts;
    }

    /**
     * ポップアップを表示する
     */
    @Override
    public void show() {
        // Returns without drawing when there is no activity or it is finishing, so no status is
        // recorded in that case.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup topLevelViewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        popupView = getPopupView();
        topLevelViewGroup.addView(popupView);

        setOnClickListener();

        WNTracker.sendScreenView("FamilyAddPopup");

        //画面幅からImageViewのサイズを出す
        int displayWidth = WNCommonUtil.getDisplayMetrics(mActivity).widthPixels - WNCommonUtil.convertDpToPixel(mActivity, 40);
        int radius = WNCommonUtil.convertDpToPixel(mActivity, 5);//角丸半径
        //ガイド画像
        ImageView familyAddIV1 = (ImageView)popupView.findViewById(R.id.familyAddIV1);
        // Only a post count equal to N_POSTS_FAMILY_ADD1ST gets img_post_completion5; every other
        // count gets img_post_completion15. This image also uses twice the 5dp radius.
        familyAddIV1.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(mActivity,((mNumPosts==PopupController.N_POSTS_FAMILY_ADD1ST) ? R.drawable.img_post_completion5 : R.drawable.img_post_completion15), radius*2));
        LinearLayout.LayoutParams familyAddIV1Params = (LinearLayout.LayoutParams)familyAddIV1.getLayoutParams();
        // Height is width × 960/600. For example, a 1080px screen where 40dp is 120px gives a
        // 960px width and a 1536px height.
        float height = displayWidth*960.0F/600.0F;
        familyAddIV1Params.height = (int)height;
        familyAddIV1.setLayoutParams(familyAddIV1Params);

        //家族追加促進ポップアップ
        ImageView familyAddIV2 = (ImageView)popupView.findViewById(R.id.familyAddIV2);
        //角丸背景画像作成
        familyAddIV2.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(mActivity,R.drawable.img_popup_family_add_information, radius));
        //画像サイズの調整
        LinearLayout.LayoutParams familyAddIV2Params = (LinearLayout.LayoutParams)familyAddIV2.getLayoutParams();
        // Uses the same width with a 756/600 ratio, so a 960px width gives 1209px (truncated from
        // 1209.6).
        height = displayWidth*756.0F/600.0F;
        familyAddIV2Params.height = (int)height;
        familyAddIV2.setLayoutParams(familyAddIV2Params);


        View familyAddVG1 = popupView.findViewById(R.id.familyAddVG1);
        Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.family_add_popup_fadeout_animation);
        familyAddVG1.startAnimation(a);

        View familyAddVG2 = popupView.findViewById(R.id.familyAddVG2);
        Animation a2 = AnimationUtils.loadAnimation(mActivity, R.anim.family_add_popup_fadein_animation);
        familyAddVG2.startAnimation(a2);

        setStatusOn();
    }

    @Override
    public void hide() {
        // The null check lets hide() run more than once. The content view is looked up again on
        // each call, and the controller flag is cleared even when nothing was attached.
        ViewGroup topLevelViewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (null != popupView) {
            topLevelViewGroup.removeView(popupView);
        }
        popupView = null;
        PopupController.INSTANCE.setIsPopup(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View getPopupView() {
        return mActivity.getLayoutInflater().inflate(R.layout.view_family_add_popup, null);
    }

    private void setOnClickListener() {
        //ポップアップ本体と背景のタップ
        popupView.findViewById(R.id.popup_clickable).setOnClickListener(this);
        // Background taps reach onClick but match no branch, so this listener absorbs them and the
        // popup stays open.
        popupView.findViewById(R.id.popupBackground).setOnClickListener(this);
        //今はしないボタン
        popupView.findViewById(R.id.notNowLabel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered inside
        // this app process see it.
        if (v.getId() == R.id.popup_clickable) {
            // チュートリアル開始
            Intent intent = new Intent();
            intent.setAction("jp.sydatro.android.START_FAMILY_ADD_TUTORIAL");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            localBroadcastManager.sendBroadcast(intent);

            hide();

            WNTracker.sendRawEvent("Popup", "addFamilyPopup", "DetailButtonTap");
        }
        if (v.getId() == R.id.notNowLabel) {
            hide();
        }
    }

    private void setStatusOn() {
        // Uses the same test as the image choice: the 1st key only for N_POSTS_FAMILY_ADD1ST, and
        // the 2nd key for any other count.
        String stkey = (mNumPosts == PopupController.N_POSTS_FAMILY_ADD1ST) ? "popup:familyadd1st" : "popup:familyadd2nd";
        Status.setVal(stkey,"1");
    }

}
