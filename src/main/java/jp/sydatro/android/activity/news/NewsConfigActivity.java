/*
 * Settings screen for notices, offering three buttons. Two open sub-screens for a result: editing
 * children and tab settings. The third opens favorites without waiting for a result. Each tap and
 * the back press are reported to NewsTracker before navigating. When either result-returning
 * sub-screen reports RESULT_OK, this screen sets RESULT_OK for its own caller, so the change
 * propagates one level up.
 */
package jp.sydatro.android.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.util.news.NewsTracker;

/**
 * お知らせの設定画面。
 */
public class NewsConfigActivity extends NewsWithBarActivity implements View.OnClickListener {
    private static final String TAG = "NewsConfigActivity";

    @InjectView(R.id.news_config_edit_children_button)
    @Optional
    View mChildrenButton;

    @InjectView(R.id.news_config_tab_setting_button)
    @Optional
    View mTabSettingButton;

    @InjectView(R.id.news_config_favorite_button)
    @Optional
    View mFavoriteButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, otherwise the optional lookups find
        // nothing and the button fields stay null.
        setContent(R.layout.activity_news_config);
        ButterKnife.inject(this);
        setTitleLabel(getString(R.string.news_config_title));
    }

    /**
     * Optional binding means this handler is simply never wired when the layout lacks the button.
     */
    @Optional
    @OnClick(R.id.news_config_edit_children_button)
    void onEditChildrenClick() {
        NewsTracker.INSTANCE.trackTapNewsEditChildren();
        // This request code is matched in onActivityResult.
        startActivityForResult(new Intent(this, NewsEditChildrenActivity.class), GlobalVars.ACTIVITY_RESULT_NEWS_EDIT_CHILDREN);
    }

    @Optional
    @OnClick(R.id.news_config_tab_setting_button)
    void onTabSettingClick() {
        NewsTracker.INSTANCE.trackTapNewsTabSetting();
        // This request code is matched in onActivityResult, as for the children screen.
        startActivityForResult(new Intent(this, NewsTabSettingActivity.class), GlobalVars.ACTIVITY_RESULT_NEWS_TAB_SETTING);
    }

    @Optional
    @OnClick(R.id.news_config_favorite_button)
    void onFavoriteClick() {
        // Favorites are opened with plain startActivity, so their outcome never reaches
        // onActivityResult and cannot set this screen's result.
        NewsTracker.INSTANCE.trackTapNewsFavorite();

        startActivity(new Intent(this, NewsFavoriteActivity.class));

    }

    /**
     * Any other outcome leaves the result unset. This covers cancelled sub-screens and unrelated
     * request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_EDIT_CHILDREN || requestCode == GlobalVars.ACTIVITY_RESULT_NEWS_TAB_SETTING) {
                // お知らせチャイルドまたはお知らせタブが変更された
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tracking runs before super, because super may finish the activity.
        NewsTracker.INSTANCE.trackBackNewsConfig();
        super.onBackPressed();
    }

    /**
     * Overrides the base-class hook to return true for this screen.
     */
    @Override
    boolean hasCloseButton() {
        return true;
    }
}
