/*
 * Shows a checklist the user must complete before removing a member from the current family, then
 * asks for a final confirmation and reports RESULT_OK to the caller. onCreate fills the fixed rows
 * from the userName and color intent extras and the current family. It then requests
 * getStatusOfDeleteUser for the userId extra, and the reply may reveal further rows. submit checks
 * each row through isChecked, where hidden rows count as ticked, so the rows the user must tick
 * are whichever ones are visible at that moment.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.OneButtonFormActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.family.FamilyColor;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFamilyActivity extends OneButtonFormActivity {
	private static final String TAG = "DeleteFamilyActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setComponent();
	}

	private void setComponent() {
		// Every label below uses this name, so the family is whatever Family.getCurrentFamily
		// returns when the screen opens; no family id is read from the intent.
		String familyName = Family.getCurrentFamily().getFamilyNameOnDisplay(this);
		String userName = getIntent().getStringExtra("userName");

		TextView titleView = (TextView) findViewById(R.id.remove_family_name);
		titleView.setText(getString(R.string.delete_family_with_name, userName, familyName));

		ImageView iconView = (ImageView) findViewById(R.id.remove_family_icon);
		// A missing color extra falls back to 0 before FamilyColor maps it to an icon.
		iconView.setImageResource(FamilyColor.getIcon(getIntent().getIntExtra("color", 0)));

		TextView checkContentView = (TextView) findViewById(R.id.remove_family_check_content);
		checkContentView.setText(getString(R.string.delete_family_content, userName, familyName, userName, familyName));

		// The print row is made visible only when Album.isWpps() is true; otherwise it keeps its
		// layout visibility, and if that is GONE isCheckedAll skips it.
		if (Album.isWpps()) {
			TextView checkPrintView = (TextView) findViewById(R.id.remove_family_check_print);
			checkPrintView.setText(getString(R.string.delete_family_print, userName, familyName));
			checkPrintView.setVisibility(View.VISIBLE);
		}

		// The fixed rows are set first; the reply handled by getCallback can then reveal the
		// school, children and family-print rows.
		SydatroNetworkRequest.getInstance().get(this, "getStatusOfDeleteUser", getParam(),
			new WNEventListener(this, getCallback(userName, familyName)));
	}

	private Map<String, String> getParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", getIntent().getStringExtra("userId"));
		return params;
	}

	private WNEventListenerInterface getCallback(final String userName, final String familyName) {
		return new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object response) {
				try {
					// Each flag is read with getBoolean, so a missing or non-boolean key throws
					// JSONException; rows after the failing key stay hidden and the error is only
					// logged.
					JSONObject results = ((JSONObject) response).getJSONObject("data");
					if (results.getBoolean("isSchool")) {
						TextView checkIsSchoolView = (TextView) findViewById(R.id.remove_family_check_is_school);
						checkIsSchoolView.setText(getString(R.string.delete_family_is_school, familyName, userName));
						checkIsSchoolView.setVisibility(View.VISIBLE);
					}
					if (results.getBoolean("hasOwnChildren")) {
						TextView checkChildrenView = (TextView) findViewById(R.id.remove_family_check_children);
						checkChildrenView.setText(getString(R.string.delete_family_children, userName, familyName));
						checkChildrenView.setVisibility(View.VISIBLE);
					}
					if (results.getBoolean("isContractor")) {
						TextView checkPrintOfFamilyView = (TextView) findViewById(R.id.remove_family_check_print_of_family);
						checkPrintOfFamilyView.setText(getString(R.string.delete_family_print_of_family, userName, userName, familyName));
						checkPrintOfFamilyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String message, Object response) {
				// A failed status request closes the screen after the error toast, so the
				// checklist is never shown without the server's flags.
				ToastOnError.show(DeleteFamilyActivity.this, response);
				finish();
			}
		};
	}

	@Override
	protected String getTitleLabel() {
		return getString(R.string.text_edit_profile_remove);
	}

	@Override
	protected String getButtonText() {
		return getString(R.string.text_edit_profile_remove);
	}

	@Override
	protected void submit() {
		if (isCheckedAll()) {
			deleteFamily();
		} else {
			WNAlertDialog.show(this, "", getString(R.string.alert_delete_family_unchecked));
		}
	}

	private boolean isCheckedAll() {
		// Stops at the first visible row that is unticked; all six rows must pass before the
		// confirm dialog is shown.
		return isChecked(R.id.remove_family_check_content)
				&& isChecked(R.id.remove_family_check_irreversible)
				&& isChecked(R.id.remove_family_check_children)
				&& isChecked(R.id.remove_family_check_is_school)
				&& isChecked(R.id.remove_family_check_print)
				&& isChecked(R.id.remove_family_check_print_of_family);
	}

	private boolean isChecked(int id) {
		CompoundButton checkView = ((CompoundButton) findViewById(id));
		// A row whose visibility is GONE counts as ticked, so rows never revealed by onCreate or
		// the status reply do not block submit; an INVISIBLE row still has to be ticked.
		return checkView.getVisibility() == View.GONE || checkView.isChecked();
	}

	private void deleteFamily() {
		WNConfirmDialog.show(this, "", getString(R.string.confirm_delete_family), new WNEventListener(this, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object response) {
				// Only the confirm dialog's success path returns RESULT_OK; cancelling leaves the
				// screen open with the checklist as it was.
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onError(String message, Object response) {
				//do nothing
			}
		}));
	}

	@Override
	protected int getLayoutBelowEdit() {
		return 0;
	}

	@Override
	protected int getLayoutAboveEdit() {
		return R.layout.view_component_remove_family_above_edit;
	}

	@Override
	protected boolean isEditVisible() {
		// Hides the parent form's text field, since this screen collects only checkbox ticks.
		return false;
	}

	@Override
	protected String getHint() {
		return null;
	}
}
