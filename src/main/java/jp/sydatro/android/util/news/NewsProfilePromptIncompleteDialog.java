/*
 * Prompt variant for a profile that lacks a birth date or gender. It ties its layout, the tracker
 * type TYPE_INCOMPLETE and the status "incomplete" together, so the base dialog's tracking event
 * and editor extra agree with NewsProfileCondition.
 */
package jp.sydatro.android.util.news;

import android.content.Context;

import jp.sydatro.android.R;

class NewsProfilePromptIncompleteDialog extends NewsProfilePromptDialog {
    //--------------------------------------
    // コンストラクタ
    //--------------------------------------
    NewsProfilePromptIncompleteDialog(final Context context) {
        super(context);
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.view_component_news_profile_prompt_incomplete_dialog;
    }

    @Override
    protected int getType() {
        return NewsProfileCondition.TYPE_INCOMPLETE;
    }

    @Override
    protected String getStatus() {
        // Returns the same constant that NewsProfileCondition.getStatus produces, so the status
        // round-trips to the editor unchanged.
        return NewsProfileCondition.PROFILE_INCOMPLETE;
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "profile-incomplete-";
    }
}
