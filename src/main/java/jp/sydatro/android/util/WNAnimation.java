/*
 * Builds layout animations for view groups. The only one here fades child rows in one after
 * another.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import jp.sydatro.android.R;

/**
 * アニメーション
 *
 */
public class WNAnimation {

    @SuppressWarnings("unused")
    private static final String TAG = WNAnimation.class.getSimpleName();


    /**
     * LayoutAnimationController - フェードイン
     *
     * @return LayoutAnimationController
     */
    public static LayoutAnimationController getFadeInAnimationController(Activity activity) {
        // AnimationSetの設定  引数で共有補間子を持つか
        AnimationSet animationSet = new AnimationSet(true);
        // AnimationSetの中にフェードインのアニメーションを乗っける
        Animation rowAnimation = AnimationUtils.loadAnimation(activity, R.anim.living_row_fade_in);
        // The delay of 0.5 starts each child after half of one animation's duration. With a 300 ms
        // fade, the second row starts at 150 ms and the third at 300 ms.
        animationSet.addAnimation(rowAnimation);
        // 遅延 アニメーション時間の0.5倍
        return new LayoutAnimationController(animationSet, 0.5f);
    }

}
