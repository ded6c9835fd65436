/*
 * Base class for full-screen family lists. onCreate sets the layout, then the left navigation
 * button, the title and the list header, then the click listener, and finally asks the subclass to
 * load list data. Subclasses supply the title, header text and data, and may swap the left
 * button's layout and id; the two must match, because the listener is found by that id. Tapping
 * the left button closes the screen.
 */
package jp.sydatro.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.WNImageButton;

import org.apache.commons.lang3.StringUtils;

public abstract class FamilyListActivity extends WithBarActivity {

    /**
     * Set in setFamilyList, so it is null until setComponents has run; subclasses fill it in
     * setListData, which onCreate calls last.
     */
    protected ListView mFamilyListView;

    // ----- Activityライフサイクル ----------------------------------------------------------------------------------------------

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_family_list);
        setComponents();
        setOnClickListener();
        setListData();
    }

    // ----- イベントリスナ --------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getLeftNavigationButtonId()) {
            finish();
        }
    }

    // ----- 内部処理 ------------------------------------------------------------------------------------------------------------

    /**
     * コンポーネント設定
     */
    protected void setComponents() {
        setNavigationButtons();
        setTitleLabel(getTitleLabel());
        setFamilyList();
    }

    /**
     * ナビゲーションボタンの設定
     */
    private void setNavigationButtons() {
        super.setNaviButtons(getLeftNavigationButton(), null, null);
    }

    private WNImageButton[] getLeftNavigationButton() {
        //noinspection WrongConstant
        return new WNImageButton[]{(WNImageButton) getLayoutInflater().inflate(getLeftNavigationButtonLayout(), null)};
    }

    /**
     * 家族リストの設定
     */
    protected void setFamilyList() {
        mFamilyListView = (ListView) findViewById(R.id.family_list);
        // The header is added as non-selectable, so tapping it is not treated as a list item
        // click.
        mFamilyListView.addHeaderView(
            getLayoutInflater().inflate(R.layout.row_family_list_header, null), null, false);
        setHeaderText(getHeaderText());
    }

    private void setHeaderText(String text) {
        // A null or empty header text leaves the header as inflated.
        if (StringUtils.isNotEmpty(text)) {
            ((TextView) findViewById(R.id.family_list_header_text)).setText(text);
        }
    }

    private void setOnClickListener() {
        final View leftView = findViewById(getLeftNavigationButtonId());
        // If an overridden layout lacks the overridden id, setup fails here instead of leaving a
        // button that does nothing.
        if(leftView == null) {
            throw new RuntimeException("no left navigation button");
        }
        leftView.setOnClickListener(this);
    }

    protected abstract String getTitleLabel();
    protected abstract String getHeaderText();
    protected abstract void setListData();
    /**
     * Defaults to a close button; a subclass that changes this layout must change
     * getLeftNavigationButtonId to match.
     */
    protected int getLeftNavigationButtonLayout() {
        return R.layout.parts_button_navi_close;
    }
    protected int getLeftNavigationButtonId() {
        return R.id.naviCloseButton;
    }
}
