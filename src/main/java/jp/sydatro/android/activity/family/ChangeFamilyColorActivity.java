/*
 * Lets the user pick a new color for a family from a radio group and saves it on the server.
 * onCreate preselects the button matching the color passed in the starting intent. submit reads
 * the chosen button, maps it back to a color value and, when it differs from that starting color,
 * posts changeFamilyColor. On success the callback writes the color into the locally stored
 * current family, broadcasts refresh events and closes the screen.
 */
package jp.sydatro.android.activity.family;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.OneButtonFormActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.family.FamilyColor;

public class ChangeFamilyColorActivity extends OneButtonFormActivity {
	private static final String TAG = ChangeFamilyColorActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RadioGroup colorPicker = (RadioGroup) findViewById(R.id.family_color_group);
		// The intent extra "color" holds the family's present color value; 0 is used when it is
		// missing.
		int familyColor = this.getIntent().getIntExtra("color", 0);
		colorPicker.check(FamilyColor.getFamilyColorGroupId(familyColor));
	}

	@Override
	protected boolean isEditVisible() {
		return false;
	}

	@Override
	protected boolean withFamilyBar() {
		return false;
	}

	@Override
	protected String getTitleLabel() {
		return this.getString(R.string.change_family_color_title);
	}

	@Override
	protected String getHint() {
		return null;
	}

	@Override
	protected String getButtonText() {
		return this.getString(R.string.change_family_color_button);
	}

	@Override
	protected int getLayoutAboveEdit() {
		return R.layout.view_component_change_color_above_edit;
	}

	@Override
	protected int getLayoutBelowEdit() {
		return 0;
	}

	@Override
	protected void submit() {
		changeFamilyColor();
	}

	private void changeFamilyColor() {
		RadioGroup colorPicker = (RadioGroup) findViewById(R.id.family_color_group);
		int colorCode = FamilyColor.getColorVal(colorPicker.getCheckedRadioButtonId());
		int prevColorCode = this.getIntent().getIntExtra("color", 0);

		// Picking the color the family already has closes the screen without sending a request.
		if (colorCode == prevColorCode) {
			finish();
			return;
		}

		// Only a positive color value is sent. When the checked button maps to zero or less, the
		// method does nothing and the screen stays open.
		if (colorCode > 0) {
			WNTracker.sendTapEvent("ChangeFamilyColorButton");
			SydatroNetworkRequest.getInstance().post(this, "changeFamilyColor", this.getParams(colorCode), new WNEventListener(this, this.getChangeFamilyColorCallback(colorCode)));
		}
	}

	private Map<String, String> getParams(int colorCode) {
		Map<String, String> params = new HashMap<String, String>();
		// The family id comes from the "familyId" extra, and the color is sent as its decimal
		// string.
		params.put("family_id", this.getIntent().getStringExtra("familyId"));
		params.put("color", String.valueOf(colorCode));
		return params;
	}

	private WNEventListenerInterface getChangeFamilyColorCallback(final int colorCode) {
		return new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object result) {
				// The local copy updated is the one returned by Family.getCurrentFamily, not a
				// family looked up by the familyId extra.
				updateLocalFamily(colorCode);
				reflectColor();
				Toast.makeText(ChangeFamilyColorActivity.this, ChangeFamilyColorActivity.this.getString(R.string.message_finish_changing_family_color), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(String cancel, Object error) {
				// On failure the screen stays open so the user can submit again.
				Toast.makeText(ChangeFamilyColorActivity.this, ChangeFamilyColorActivity.this.getString(R.string.alert_failure_to_change_family_color), Toast.LENGTH_SHORT).show();
			}
		};
	}

	private void updateLocalFamily(int colorCode) {
		Family currentFamily = Family.getCurrentFamily();
		currentFamily.setColor(colorCode);
		currentFamily.updateFamily();
	}


	private void reflectColor() {
		sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON");
		sendBroadcast("jp.sydatro.android.CHANGE_FAMILY_COLOR");
	}
}
