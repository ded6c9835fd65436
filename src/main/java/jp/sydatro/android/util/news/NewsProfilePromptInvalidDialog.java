/*
 * Prompt variant for a profile that fails NewsProfileCondition's plausibility checks. Besides its
 * layout, tracker type and status, it fills the dialog text from three string resources and styles
 * only the middle one with the blueText style.
 */
package jp.sydatro.android.util.news;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import jp.sydatro.android.R;

class NewsProfilePromptInvalidDialog extends NewsProfilePromptDialog {
    //--------------------------------------
    // コンストラクタ
    //--------------------------------------
    NewsProfilePromptInvalidDialog(final Context context) {
        super(context);
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.view_component_news_profile_prompt_invalid_dialog;
    }

    @Override
    protected int getType() {
        return NewsProfileCondition.TYPE_INVALID;
    }

    @Override
    protected String getStatus() {
        return NewsProfileCondition.PROFILE_INVALID;
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "profile-invalid-";
    }

    @Override
    protected void setDialogView() {
        // The super call must run first: it inflates the layout that holds
        // news_profile_prompt_invalid_text, which setPartiallyColoredText then looks up in
        // mDialog.
        super.setDialogView();
        setPartiallyColoredText();
    }

    //--------------------------------------
    // 内部メソッド
    //--------------------------------------
    private void setPartiallyColoredText() {
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(mContext.getString(R.string.news_profile_prompt_invalid_text_1));
        // start marks where text_2 begins, so the span covers exactly text_2.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text_3, appended next at the span's end, from taking on
        // the style.
        final int start = sb.length();
        sb.append(mContext.getString(R.string.news_profile_prompt_invalid_text_2));
        sb.setSpan(new TextAppearanceSpan(mContext, R.style.blueText), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(mContext.getString(R.string.news_profile_prompt_invalid_text_3));

        final TextView invalidText = (TextView) mDialog.findViewById(R.id.news_profile_prompt_invalid_text);
        invalidText.setText(sb);
    }
}
