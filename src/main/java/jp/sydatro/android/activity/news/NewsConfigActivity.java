package jp.sydatro.android.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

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
        setContent(R.layout.activity_news_config);
        ButterKnife.inject(this);
        setTitleLabel(getString(R.string.news_config_title));
    }

    @Optional
    @OnClick(R.id.news_config_edit_children_button)
    void onEditChildrenClick() {
        NewsTracker.INSTANCE.trackTapNewsEditChildren();
        // Request code 330 is matched in onActivityResult. If the two values differ, a change to
        // the children is no longer reported to the caller.
        startActivityForResult(new Intent(this, NewsEditChildrenActivity.class), 330);
    }

    @Optional
    @OnClick(R.id.news_config_tab_setting_button)
    void onTabSettingClick() {
        NewsTracker.INSTANCE.trackTapNewsTabSetting();
        // Request code 350 is matched in onActivityResult, in the same way as 330 for the children
        // screen.
        startActivityForResult(new Intent(this, NewsTabSettingActivity.class), 350);
    }

    @Optional
    @OnClick(R.id.news_config_favorite_button)
    void onFavoriteClick() {
        NewsTracker.INSTANCE.trackTapNewsFavorite();

        // Started without a request code, so favorite changes never set this screen's result.
        startActivity(new Intent(this, NewsFavoriteActivity.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The caller receives RESULT_OK only when the children or tab screen itself returned
            // RESULT_OK. Other results leave this screen's result untouched.
            if (requestCode == 330 || requestCode == 350) {
                // お知らせチャイルドまたはお知らせタブが変更された
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        NewsTracker.INSTANCE.trackBackNewsConfig();
        super.onBackPressed();
    }

    @Override
    boolean hasCloseButton() {
        return true;
    }
}
