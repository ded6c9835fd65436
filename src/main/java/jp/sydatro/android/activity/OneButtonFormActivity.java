/*
 * Base class for single-input, single-button forms, built as a template. onCreate sets the layout,
 * binds the two views, then asks subclass hooks for the title, optional extra layouts, hint,
 * button label and edit visibility. The button's enabled state follows validate() after every text
 * change. The left navigation button finishes the screen, and the main button calls submit(). A
 * subclass that replaces the left button layout must also return a matching id from
 * getLeftNavigationButtonId, or setListener throws.
 */
package jp.sydatro.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageButton;

import org.apache.commons.lang3.StringUtils;

/**
 * 1つ入力項目、1つのボタンを持つフォームの抽象クラス
 */
public abstract class OneButtonFormActivity extends WithBarActivity {
    private static final String TAG = OneButtonFormActivity.class.getSimpleName();

    /**
     * Left non-private so the injector in the same package can assign them directly.
     */
    @InjectView(R.id.one_button_form_button) Button mButton;
    @InjectView(R.id.one_button_form_edit) EditText mEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_one_button_form);
        // Must run after setContent and before setComponents, which use mButton and mEdit.
        ButterKnife.inject(this);
        setComponents();
        setListener();
    }

    /**
     * Protected so subclasses can extend setup; the hooks it calls supply the content.
     */
    protected void setComponents() {
        setNavigationButtons();
        setTitleLabel(getTitleLabel());
        setLayout(getLayoutAboveEdit(), R.id.component_area_above_edit);
        setLayout(getLayoutBelowEdit(), R.id.component_area_below_edit);
        setLayout(getLayoutBelowButton(), R.id.component_area_below_button);
        setHint(getHint());
        setButtonText(getButtonText());
        setEditVisibility();
    }

    private void setNavigationButtons() {
        super.setNaviButtons(getLeftNavigationButton(), null, null);
    }

    private WNImageButton[] getLeftNavigationButton() {
        WNImageButton leftButton = (WNImageButton) getLayoutInflater().inflate(getLeftNavigationButtonLayout(), null);
        return new WNImageButton[]{ leftButton };
    }

    /**
     * 0 means no layout; setLayout skips any value that is not positive.
     */
    protected int getLayoutBelowButton() {
        return 0;
    }

    protected abstract String getTitleLabel();

    protected abstract int getLayoutAboveEdit();

    protected abstract int getLayoutBelowEdit();

    protected int getLeftNavigationButtonLayout() {
        return R.layout.parts_button_navi_close;
    }

    protected abstract String getHint();

    protected abstract String getButtonText();

    protected boolean isEditVisible() {
        return true;
    }

    protected int getLeftNavigationButtonId() {
        return R.id.naviCloseButton;
    }

    /**
     * Inflates the layout into the area view, so added components appear at that spot in the form.
     */
    private void setLayout(int layout, int areaId) {
        if (layout > 0) {
            LayoutInflater inflater = getLayoutInflater();
            ViewGroup area = (ViewGroup) findViewById(areaId);
            inflater.inflate(layout, area);
        }
    }

    private void setHint(String hint) {
        if (StringUtils.isNotEmpty(hint)) {
            mEdit.setHint(hint);
        }
    }

    private void setButtonText(String label) {
        if (StringUtils.isNotEmpty(label)) {
            mButton.setText(label);
        }
    }

    private void setEditVisibility() {
        if (!isEditVisible()) {
            View view = findViewById(R.id.one_button_form_edit_wrapper);
            view.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // The id comes from a hook, so it must name a view inside the layout inflated by
        // getLeftNavigationButtonLayout.
        View leftNavigationButton = findViewById(getLeftNavigationButtonId());
        if (leftNavigationButton == null) {
            throw new RuntimeException("no left navigation button");
        }
        leftNavigationButton.setOnClickListener(this);
        mButton.setOnClickListener(this);
        // Sets the initial state before any typing; afterTextChanged keeps it current afterwards.
        mButton.setEnabled(validate());
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so clearing the text can disable the
                // button again.
                mButton.setEnabled(validate());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The parent handler runs first; this class then handles its own two ids.
        super.onClick(view);
        if (view.getId() == getLeftNavigationButtonId()) {
            finish();
        } else if (view.getId() == R.id.one_button_form_button) {
            submit();
        }
    }

    /**
     * Default accepts everything, so the button starts enabled unless a subclass overrides this.
     */
    protected boolean validate() {
        return true;
    }

    protected String getEditText() {
        return mEdit.getText().toString();
    }

    abstract protected void submit();
}
