/*
 * Reuses the family-name edit screen as an entry form with its own title, hint, button text and
 * surrounding layouts. It adds a skip link that closes the screen. Input counts as valid when it
 * has at least one non-whitespace character.
 */
package jp.sydatro.android.activity.family;

import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;

import org.apache.commons.lang3.StringUtils;

public class FamilyNameEntryActivity extends EditFamilyNameActivity {
    // ----- Activityライフサイクル ----------------------------------------------------------------------------------------------

    @Override
    protected void setComponents() {
        super.setComponents();
        // Skip closes the screen without setting a result here.
        findViewById(R.id.skip_link).setOnClickListener(new WNOnClickListener(this) {
            @Override
            protected void onClickView(View view) {
                finish();
            }
        });
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.input_family_name_title);
    }

    @Override
    protected String getHint() {
        return getString(R.string.create_family_hint);
    }

    @Override
    protected String getButtonText() {
        return getString(R.string.button_text_registration);
    }

    @Override
    protected boolean validate() {
        // isNotBlank rejects null, empty and whitespace-only text; e.g. "  " fails while "A"
        // passes.
        return StringUtils.isNotBlank(getEditText());
    }

    @Override
    protected int getLayoutAboveEdit() {
        return R.layout.view_component_entry_family_above_edit;
    }

    @Override
    protected int getLayoutBelowButton() {
        return R.layout.view_component_entry_family_below_button;
    }

    @Override
    protected int getLayoutBelowEdit() {
        return R.layout.view_component_entry_family_below_edit;
    }

}
