/*
 * Base screen for the news section: a white bar with an orange title sits above a content area,
 * which gets a one-pixel top shadow. onCreate installs the navigation buttons, binds views and
 * then colors the bar. Subclasses then add their layout through setContent and inject again.
 * hasCloseButton and hasFinishButton pick which buttons are inflated. The back button, the close
 * button and the hardware back key all call onBackPressed.
 */
package jp.sydatro.android.activity.news;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

public class NewsWithBarActivity extends WithBarActivity {

    @InjectView(R.id.content)
    ViewGroup mContent;

    @InjectView(R.id.barBackgroundImage)
    ImageView mBarBackground;

    @InjectView(R.id.naviTitleTextView)
    TextView mTitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons must be installed before injection, or the back, close and finish buttons
        // would not be found and their clicks would never be bound.
        setNavigationButtons();
        ButterKnife.inject(this);

        setContents();
    }

    @Override
    public void setContent(final int resId) {
        super.setContent(resId);

        // The shadow is added after the subclass layout, so as the last child it is drawn above
        // it.
        mContent.addView(createShadow());
    }

    private View createShadow() {
        View shadow = new View(this);
        // One dp high, converted to pixels and pinned to the top edge.
        shadow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, WNCommonUtil.convertDpToPixel(this,
                1), Gravity.TOP));
        shadow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.content_border_color, null));
        return shadow;
    }

    public void setNavigationButtons() {
        View closeButton = getLayoutInflater().inflate(
                hasCloseButton() ? R.layout.parts_button_news_navi_close : R.layout.parts_button_news_navi_back, null);
        View finishButton = hasFinishButton() ? getLayoutInflater().inflate(R.layout.parts_button_news_navi_finish, null) : null;
        // The finish button is passed only when a subclass asks for it. Otherwise null goes in
        // that slot.
        super.setNaviButtons(new View[] {closeButton}, finishButton != null ? new View[] {finishButton} : null, null);
    }

    boolean hasCloseButton() {
        return false;
    }

    boolean hasFinishButton() {
        return false;
    }

    private void setContents() {
        mBarBackground.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.color.news_header_white, null));
        mTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.news_orange, null));
    }

    @OnClick(R.id.naviBackButton)
    @Optional
    void onBackButtonClick() {
        onBackPressed();
    }

    @OnClick(R.id.naviCloseButton)
    @Optional
    void onCloseButtonClick() {
        onBackPressed();
    }

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    private WNModalLoader mLoader;

    /**
     * An existing loader is reused. hideLoader drops it, so the next show creates a fresh one.
     */
    void showLoader(boolean show) {
        if (mLoader == null) {
            mLoader = new WNModalLoader(this);
        }
        mLoader.show(show, false);
    }

    void hideLoader() {
        if (mLoader != null) {
            mLoader.hide();
        }
        mLoader = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Routing the back key here means a subclass override such as the unsaved-changes
        // confirmation still runs. Every key returns false and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

}
