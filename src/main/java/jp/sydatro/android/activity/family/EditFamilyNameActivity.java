/*
 * Lets the user rename a family whose id and current name arrive as intent extras, and pre-fills
 * the edit field with that name. submit posts editFamilyName to the server. On success the local
 * Family record is updated, three refresh broadcasts are sent, a toast confirms and the screen
 * closes. mIsProcessing blocks repeat taps while a request is outstanding.
 */
package jp.sydatro.android.activity.family;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.OneButtonFormActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;

public class EditFamilyNameActivity extends OneButtonFormActivity {
	private static final String TAG = "EditFamilyNameActivity";
	
	/**
	 * Set just before the post and cleared only in onError; on success the activity finishes, so
	 * the flag is not reset there.
	 */
	private boolean mIsProcessing = false ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView editText = (TextView)findViewById(R.id.one_button_form_edit);
		String defaultFamilyName = getIntent().getStringExtra("familyName");
		editText.setText(defaultFamilyName);
	}
	

	@Override
	protected String getTitleLabel() {
		return getString(R.string.edit_family_title);
	}

	@Override
	protected String getButtonText() {
		return getString(R.string.text_edit);
	}
	
	@Override
	protected void submit() {
		editFamilyName();
	}
	
	private void editFamilyName() {
		// Ignores taps while a rename request is in flight, so a double tap sends one request.
		if(mIsProcessing) {
			return;
		}
		final String newFamilyName = getEditText();
		// isNotEmpty rejects null and the empty string; any other text, including spaces only, is
		// sent unchanged.
		if (StringUtils.isNotEmpty(newFamilyName)) {
			mIsProcessing = true;
			WNTracker.sendTapEvent("EditFamilyNameButton");
			SydatroNetworkRequest.getInstance().post(this, "editFamilyName", getParams(newFamilyName), 
					new WNEventListener(this, getEditFamilyNameCallback(newFamilyName)));
		} else {
			WNAlertDialog.show(this, "", getString(R.string.alert_empty_family_name));
		}
	}

	private Map<String, String> getParams(String newFamilyName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("family_id", getIntent().getStringExtra("familyId"));
		params.put("family_name", newFamilyName);
		return params;
	}
	
	private WNEventListenerInterface getEditFamilyNameCallback(final String newFamilyName) {
		return new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object response) {
				onAfterEditFamilyName(newFamilyName);
			}
			@Override
			public void onError(String message, Object response) {
				// Clearing the flag lets the user retry after the failure toast.
				mIsProcessing = false;
				Toast.makeText(EditFamilyNameActivity.this, getString(R.string.alert_failure_to_edit_family_button), Toast.LENGTH_SHORT).show();
			}
		};		
	}


	protected void onAfterEditFamilyName(String newFamilyName) {
		// Updating the stored family first means it already holds the new name when the refresh
		// broadcasts are sent.
		updateLocalFamily(newFamilyName);
		reflectName();
		Toast.makeText(this, getString(R.string.message_finish_editing_family_button),Toast.LENGTH_SHORT).show();
		finish();
	}

	private void updateLocalFamily(String newFamilyName) {
		// Looks up the family by the same familyId extra that was sent to the server, then saves
		// the new name through updateFamily.
		Family family = Family.loadById(getIntent().getStringExtra("familyId"));
		family.setFamilyName(newFamilyName);
		family.updateFamily();
	}
	
	private void reflectName() {
		// Each action goes out as its own broadcast, so each receiver registered for one of these
		// actions is told the name changed.
		sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_BASIC_LIST");
		sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON");
		sendBroadcast("jp.sydatro.android.CHANGE_FAMILY_NAME");
	}	
	


	
	@Override
	protected boolean withFamilyBar() {
		return false;
	}
	
	@Override
	protected int getLayoutBelowEdit() {
		return R.layout.view_component_edit_family_below_edit;
	}


	@Override
	protected int getLayoutAboveEdit() {
		return 0;
	}

	@Override
	protected String getHint() {
		return null;
	}

}
