/*
 * Edits and removes a family member's profile, where the member is the signed-in user, another
 * user or a temporary user, taken from the "person" intent extra. onCreate looks up the views,
 * resolves mPerson and fills the form from its string fields. Pressing update runs formValidation
 * and then updateProfile, which posts the fields and any chosen photo; on success the same values
 * are written back into mPerson, saved, and announced with a USER_DATA_UPDATED broadcast. The
 * delete button picks a removal path by person type, and some paths return through
 * onActivityResult. A photo picked through the permission handler is stored in mPostFile and sent
 * with the next update.
 */
package jp.sydatro.android.activity.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.family.DeleteFamilyActivity;
import jp.sydatro.android.activity.family.LeaveFamilyActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.model.Relationship;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNBirthDatePicker;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNRelationshipPicker;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEditProfileActivity extends WithBarActivity implements View.OnClickListener {
	private final String				TAG	= getClass().getSimpleName();

	/**
	 * The person being edited: User.me() when the extra is missing or names the signed-in user,
	 * otherwise the extra itself. Its fields are read and written as strings through get and set.
	 */
	private Person						mPerson;
	private Context						mContext;
	private ViewHolder					mHolder;
	private List<Relationship>			mRelationships;
	/**
	 * Cropped image chosen on this screen. It is null until a photo result arrives, and it is not
	 * reset after a successful update.
	 */
	private File						mPostFile;
	/**
	 * Built on the first photo tap and kept, so onRequestPermissionsResult can forward results to
	 * the same instance.
	 */
	private PermissionHandler 			mPermHandler;

	/**
	 * Holds the form views looked up once in setViewHolder, so later code reads them without
	 * repeated findViewById calls.
	 */
	static class ViewHolder {
		EditText			name;
		EditText 			birth;
		EditText		 	relationship;
		WNFaceImageView 	faceImageView;
		WNImageButton 		sex_male;
		WNImageButton 		sex_female;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContent(R.layout.activity_config_edit_profile);
		mContext = this;
		setTitleLabel(getString(R.string.edit_profile_title));
		setNaviButtons();
		// setViewHolder and setPerson must run before setInitData, which reads both mHolder and
		// mPerson.
		setViewHolder();
		setOnClickListener();
		setPerson();
		setInitData();
		mayShowAlertFromPrompt();
	}

	private void showRelationshipSpinner() {
		// The relationship field is an EditText, so the keyboard may be open when it is tapped.
		// The picker returns a value that Relationship.getName turns into display text, and
		// formValidation and updateProfile map that text back to an id with Relationship.getId.
		hideKeyBoard(mHolder.relationship);
		new WNRelationshipPicker(this, s -> mHolder.relationship.setText(Relationship.getName(s))).show();
	}

    void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

	public void setNaviButtons() {
		// The inflated back button is passed as the first button argument, and onClick finishes
		// the screen when naviBackButton is tapped.
		WNImageButton[] rightButtons = { (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back,
						null) };
		super.setNaviButtons(rightButtons, null, null);
	}

	private void setPerson() {
		Person targetPerson = (Person) getIntent().getSerializableExtra("person");
		TextView deleteButton = (TextView) findViewById(R.id.deleteButton);

		// Treats a missing extra, or a User whose id equals the signed-in user's id, as editing
		// oneself. The delete button then reads as "leave" only when the user is in more than one
		// family, and is hidden otherwise.
		if (targetPerson == null || (targetPerson instanceof User && targetPerson.getUserId().equals(User.me().getUserId()))) {
			mPerson = User.me();

			if (Family.hasMultiFamily()) {
				deleteButton.setText(getString(R.string.text_edit_profile_leave));
			} else {
				deleteButton.setVisibility(View.GONE);
			}
		} else {
			mPerson = targetPerson;

			// A TmpUser gets the delete label. Any other User keeps the button text defined in the
			// layout.
			if (targetPerson instanceof TmpUser) {
				deleteButton.setText(getString(R.string.text_edit_profile_delete));
			}
		}
	}

	private void setInitData() {
		mRelationships = Relationship.findAll();
		mHolder.name.setText(mPerson.get("name_screen"));

		Date birthDate = mPerson.birthDate();
		if (birthDate != null) {
			mHolder.birth.setText(Moment.getJapanizedDate(birthDate));
		}

		mHolder.faceImageView.setUser(mPerson);

		// An empty or "0" relationship_id means none is set. Otherwise the id is used as a 1-based
		// index into the findAll list, so "3" reads mRelationships.get(2); a non-numeric id throws
		// NumberFormatException.
		if (mPerson.get("relationship_id") != null && !mPerson.get("relationship_id").equals("") && !mPerson.get("relationship_id").equals("0")) {
			mHolder.relationship.setText(mRelationships.get(Integer.valueOf(mPerson.get("relationship_id")) - 1).name);
		}

		// A sex_id of "1" selects male and "2" selects female. Any other value leaves both buttons
		// unselected, which formValidation rejects for a User.
		if (mPerson.get("sex_id").equals("1")) {
			mHolder.sex_male.setSelected(true);
			mHolder.sex_female.setSelected(false);
		} else if (mPerson.get("sex_id").equals("2")) {
			mHolder.sex_female.setSelected(true);
			mHolder.sex_male.setSelected(false);
		}
	}

    /**
     * Shows an alert only when the screen is opened with a non-empty from_prompt_dialog extra.
     * "incomplete" selects the incomplete title, and any other non-empty value selects the invalid
     * title.
     */
    private void mayShowAlertFromPrompt() {
    	Intent intent = getIntent();
    	if (intent == null) return;

    	String fromPromp = intent.getStringExtra("from_prompt_dialog");
    	if (StringUtils.isEmpty(fromPromp)) return;

    	WNAlertDialog.show(this,
    			this.mContext.getString((("incomplete".equals(fromPromp))
    					?  R.string.profile_incomplete_alert_title
    					:  R.string.profile_invalid_alert_title
    					)),
    					this.mContext.getString(R.string.profile_prompt_alert_message));
    }

	private void showDatePicker() {
		// The picker starts from the person's current birth date.
		final WNDatePicker datepicker = new WNBirthDatePicker(mContext);
		datepicker.initDate(mPerson.birthDate());

		datepicker.show(getString(R.string.edit_profile_birthday), new WNEventListener(this, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object response) {
				String selectedDate = datepicker.getSelectedDateString();
				String selectedDateH = datepicker.getSelectedDateJString();
				// The field shows the Japanese-format date and stores the plain string in its tag.
				// updateProfile reads the displayed text and converts it back with
				// Moment.getDateFromJapanize, not the tag.
				mHolder.birth.setText(selectedDateH);
				mHolder.birth.setTag(selectedDate);
			}

			@Override
			public void onError(String errorCode, Object errorData) {
			}
		}));
	}

	/**
	 * Every listed view routes to onClick, including the birth and relationship EditTexts, which
	 * open pickers instead of taking typed input.
	 */
	private void setOnClickListener() {
		findViewById(R.id.naviBackButton).setOnClickListener(this);
		findViewById(R.id.btnUpdateProfile).setOnClickListener(this);
		findViewById(R.id.editRelationship).setOnClickListener(this);
		findViewById(R.id.cameraButton).setOnClickListener(this);
		findViewById(R.id.faceImageView).setOnClickListener(this);
		findViewById(R.id.birthEditText).setOnClickListener(this);
		findViewById(R.id.sexMaleButton).setOnClickListener(this);
		findViewById(R.id.sexFemaleButton).setOnClickListener(this);
		findViewById(R.id.deleteButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks below are independent ifs, and each view id matches at most one of them. The
		// two sex buttons behave as an exclusive pair.
		super.onClick(v);
		if (v.getId() == R.id.naviBackButton) finish();
		if (v.getId() == R.id.cameraButton || v.getId() == R.id.faceImageView) startSelectPhotoWithPermission();
		if (v.getId() == R.id.editRelationship) showRelationshipSpinner();
		
		if (v.getId() == R.id.btnUpdateProfile) {
			// A validation failure has already shown its alert, so the update is skipped.
			if (!formValidation()) {
				return;
			}
			updateProfile();
		}
	    if (v.getId() == R.id.birthEditText) {
			showDatePicker();
		}
		if (v.getId() == R.id.sexMaleButton) {
			mHolder.sex_male.setSelected(true);
			mHolder.sex_female.setSelected(false);
		}
		if (v.getId() == R.id.sexFemaleButton) {
			mHolder.sex_female.setSelected(true);
			mHolder.sex_male.setSelected(false);
		}

		if (v.getId() == R.id.deleteButton) {
			deleteUserOrTmpUser();
		}
	}

	private void deleteUserOrTmpUser() {
		// Routing: a child User goes to a server status check, the signed-in user goes to the
		// leave-family screen, and any other User goes to the delete-family screen. A TmpUser gets
		// a confirmation before deleteTmpUser, and any other kind of person leads to no action.
		if (mPerson instanceof User) {
			if (((User) mPerson).isAkachan()) {
				deleteChild();
			} else if (mPerson.getUserId().equals(User.me().getUserId())) {
				startLeaveFamilyActivity();
			} else {
				startDeleteFamilyActivity();
			}
		} else if (mPerson instanceof TmpUser) {
			WNConfirmDialog.show(ConfigEditProfileActivity.this, "", getString(R.string.confirm_remove_from_family), new WNEventListener(
					ConfigEditProfileActivity.this, new WNEventListenerInterface() {
						@Override
						public void onSuccess(Object response) {
							deleteTmpUser();
						}
						@Override
						public void onError(String errorCode, Object errorData) {
							// nop
						}
					}));
		}
	}

	private void startLeaveFamilyActivity() {
		WNTracker.sendTapEvent("LeaveFamilyButton");

		// Sends the current family's id, display name and color. An OK result with
		// ACTIVITY_RESULT_LEAVE_FAMILY only finishes this screen.
		Family family = Family.getCurrentFamily();
		Intent intent = new Intent(this, LeaveFamilyActivity.class);
		intent.putExtra("familyId", family.getFamilyId());
		intent.putExtra("familyName", family.getFamilyNameOnDisplay(this));
		intent.putExtra("color", family.getColor());
		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_LEAVE_FAMILY);
	}

	private void startDeleteFamilyActivity() {
		WNTracker.sendTapEvent("DeleteFamilyButton");

		// An OK result for ACTIVITY_RESULT_DELETE_FAMILY makes onActivityResult call deleteUser.
		Intent intent = new Intent(this, DeleteFamilyActivity.class);
		intent.putExtra("userId",   mPerson.getUserId());
		intent.putExtra("userName", mPerson.getName());
		intent.putExtra("color", Family.getCurrentFamily().getColor());

		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_DELETE_FAMILY);
	}

	private void deleteChild() {
		WNTracker.sendTapEvent("DeleteChildButton");

		// The getChildStatus answer, handled in getCallback, decides which confirmation dialog
		// appears.
		SydatroNetworkRequest.getInstance().get(this, "getChildStatus", getParam(),
				new WNEventListener(this, getCallback()));
	}

	/** パラメタ */
	private Map<String, String> getParam() {
		// Builds a new map on each call that holds only user_id. Both getChildStatus and
		// removeChildFromAllFamilies use it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", mPerson.getUserId());
		return params;
	}

	/** コールバック */
	private WNEventListenerInterface getCallback() {
		return new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject res = (JSONObject) response;
					JSONObject data = res.getJSONObject("data");
					// The child is removed from every family only when it has families and this is
					// its main family. Otherwise it is removed from the current one. The
					// profile_modified flag is raised once the user confirms.
					if (data.getBoolean("hasFamilies") && data.getBoolean("isMainFamily")) {
						removeChildFromAllFamilies();
					} else {
						removeChild();
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
					deleteError(null);
				}
			}

			@Override
			public void onError(String errorCode, Object errorData) {
				// Server error data is passed on so ToastOnError can show it.
				deleteError(errorData);
			}

		};
	}

	/** 全家族から削除確認ダイアログを表示 */
	private void removeChildFromAllFamilies() {
		WNConfirmDialog.show(this, "", getString(R.string.confirm_remove_child_from_all_families), new WNEventListener(this, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object response) {
				WNTracker.sendTapEvent("DeleteChildAllOkButton");
				// プロファイル編集したフラグを立てる
				WNSharedPreferences.INSTANCE.flagUp(ConfigEditProfileActivity.this, "profile_modified");
				SydatroNetworkRequest.getInstance().post(ConfigEditProfileActivity.this, "removeChildFromAllFamilies",
						getParam(), new WNEventListener(ConfigEditProfileActivity.this, getDeleteCallback()));
			}
			@Override
			public void onError(String errorCode, Object errorData) {
				// nop
			}
		}));
	}

	/** 現在家族から削除確認ダイアログを表示 */
	private void removeChild() {
		// Confirms removal from the current family only. It is carried out by deleteUser, which
		// uses the shared delete callback.
		WNConfirmDialog.show(ConfigEditProfileActivity.this, "", getString(R.string.confirm_remove_from_family),
				new WNEventListener(ConfigEditProfileActivity.this, new WNEventListenerInterface() {
					@Override
					public void onSuccess(Object response) {
						WNTracker.sendTapEvent("DeleteChildOkButton");
						// プロファイル編集したフラグを立てる
						WNSharedPreferences.INSTANCE.flagUp(ConfigEditProfileActivity.this, "profile_modified");
						deleteUser();
					}
					@Override
					public void onError(String errorCode, Object errorData) {
						// nop
					}
				}));
	}

	/**
	 * This is only reached when mPerson is a User, through removeChild or the result of request
	 * ACTIVITY_RESULT_DELETE_FAMILY.
	 */
	private void deleteUser() {
		((User) mPerson).deleteUser(this, new WNEventListener(this, getDeleteCallback()));
	}

	/**
	 * Called only from the TmpUser branch of deleteUserOrTmpUser, so the cast matches the type.
	 */
	private void deleteTmpUser() {
		((TmpUser) mPerson).deleteTmpUser(this, new WNEventListener(this, getDeleteCallback()));
	}

	/**
	 * Shared by every delete request: success goes to deleteSuccess and failure goes to
	 * deleteError.
	 */
	private WNEventListenerInterface getDeleteCallback() {
		return new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object response) {
				deleteSuccess();
			}

			@Override
			public void onError(String errorCode, Object errorData) {
				deleteError(errorData);
			}

		};
	}

	private void deleteSuccess() {
		if (mPerson instanceof User) {
			// The USER_DELETED broadcast reads user_id before mPerson.delete() runs. In the
			// delete-family path this callback can run after the screen has already finished.
			Intent i = new Intent();
			i.putExtra("userId", ((User) mPerson).user_id);
			i.setAction("jp.sydatro.android.USER_DELETED");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
		}

		mPerson.delete();
		// Users and temporary users get different toasts, and only a removed User also triggers
		// the living and album refresh.
		if (mPerson instanceof User) {
			Toast.makeText(mContext, getString(R.string.message_removed_from_family), Toast.LENGTH_SHORT).show();
			// 暮らし、アルバムの画面をリフレッシュ
			sendBroadcast("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
		}
		if (mPerson instanceof TmpUser) {
			Toast.makeText(mContext, getString(R.string.message_deleted_from_family), Toast.LENGTH_SHORT).show();
		}
		sendBroadcast("jp.sydatro.android.USER_DATA_UPDATED");
		finish();
	}

	/**
	 * Shows server error data as a toast when it is present. Otherwise, as after a parse failure,
	 * it shows the generic failure dialog.
	 */
	private void deleteError(Object errorData) {
		if (errorData != null) {
			ToastOnError.show(this, errorData);
		} else {
			WNAlertDialog.show(mContext, getString(R.string.alert_failure_to_delete_title),
					getString(R.string.alert_failure_to_delete_text));
		}
	}

	/**
	 * フォームバリデーション
	 */
	protected boolean formValidation() {
		// Gathers every problem before returning, so all of them appear in one dialog joined by
		// newlines. For example, a User with an empty name and no sex selected sees two lines.
		String name = mHolder.name.getText().toString();
		String relationship = mHolder.relationship.getText().toString();
		String birth = mHolder.birth.getText().toString();
		boolean male = mHolder.sex_male.isSelected();
		boolean female = mHolder.sex_female.isSelected();

		List<String> alerts = new ArrayList<String>();
		if (name.equals("")) {
			alerts.add(getString(R.string.alert_empty_name));
		}
		
		// Relationship.getId returns "" when the field text matches no known relationship,
		// including an empty field.
		if (Relationship.getId(mRelationships, relationship).equals("")) {
			alerts.add(getString(R.string.alert_unselected_relationship));
		}
		
		// Birth date and sex are required only for a User. A temporary user may leave them blank.
		if (mPerson instanceof User) {
			if (birth.equals("")) {
				alerts.add(getString(R.string.alert_incomplete_birthday));
			}

			if (!male && !female) {
				alerts.add(getString(R.string.alert_unselected_sex));
			}
		}

		if (!alerts.isEmpty()) {
			WNAlertDialog.show(mContext, getString(R.string.alert_edit_profile_title), StringUtils.join(alerts,"\n"));
			return false;
		}
		return true;
	}

	/**
	 * プロフィール更新
	 */
	public void updateProfile() {
		// birth can be empty when no date was entered, which the success handler checks before
		// parsing it. sex_id is "1" only when male is selected, so a temporary user with neither
		// button selected is sent "2".
		final String birth = Moment.getDateFromJapanize(mHolder.birth.getText().toString());
		final String name = mHolder.name.getText().toString();
		final String sex_id = ((mHolder.sex_male.isSelected()) ? "1" : "2");

		// プロフィールを更新
		Map<String, String> params = new HashMap<String, String>();
		// The id key and, below, the API method differ between a User and a temporary user.
		if (mPerson instanceof User) {
			params.put("user_id", mPerson.get("user_id"));
		} else {
			params.put("tmp_user_id", mPerson.get("tmp_user_id"));
		}
		params.put("birth", birth);
		params.put("name_screen", name);
		params.put("sex_id", sex_id);
		final String relationship_id = Relationship.getId(mRelationships, mHolder.relationship.getText().toString());
		params.put("relationship_id", relationship_id);
		// Adds a metas entry and returns the photo array when a photo was chosen. Otherwise it
		// returns null and leaves params unchanged.
		File[] files = setFileParam(params);

		// The modal loader stays up until one of the two callbacks hides it.
		final WNModalLoader loader = new WNModalLoader(mContext);
		loader.show(getString(R.string.message_registering));

		String apiMethod = (mPerson instanceof User) ? "updateProfile" : "updateTmpUserProfile";
		SydatroNetworkRequest.getInstance().post(mContext, apiMethod, files, params, new WNEventListener(this, new WNEventListenerInterface() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(Object response) {
				loader.hide();
				JSONObject res = (JSONObject) response;

				try {
					// When the server returns a new face image filename, it is stored on the local
					// person.
					if (res.has("data") && res.getJSONObject("data").has("face_image_s3filename")) {
						mPerson.set("face_image_s3filename", res.getJSONObject("data").getString("face_image_s3filename"));
					}

					if (!birth.equals("")) {
						Date date = Moment.dateFromString(birth);
						Calendar cal = Moment.calendarFromDate(date);
						mPerson.set("birth_y", String.valueOf(cal.get(Calendar.YEAR)));
						// Calendar.MONTH is zero-based, so a March date gives 2 and is stored as
						// "3".
						mPerson.set("birth_m", String.valueOf(cal.get(Calendar.MONTH) + 1));
						mPerson.set("birth_d", String.valueOf(cal.get(Calendar.DATE)));
					}

					// Copies the submitted values into mPerson, and save() then persists the local
					// record.
					mPerson.set("name_screen", mHolder.name.getText().toString());
					mPerson.set("sex_id", sex_id);
					mPerson.set("relationship_id", relationship_id);
					mPerson.save();

					Toast.makeText(mContext, getString(R.string.message_finish_registering_profile), Toast.LENGTH_LONG).show();

					Intent responseIntent = new Intent();
					responseIntent.setAction("jp.sydatro.android.USER_DATA_UPDATED");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(responseIntent);

					// プロファイル更新したらフラグをあげる
					if (mPerson instanceof User && (((User) mPerson).isAkachan() || ((User) mPerson).isMe())) {
						WNSharedPreferences.INSTANCE.flagUp(mContext, "profile_modified");
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String errorCode, Object errorData) {
				loader.hide();
				// Falls back to the generic message unless errorData is JSON with an errorMessage
				// field. If reading that field fails, the failure is logged and the generic
				// message is kept.
				String mes = getString(R.string.message_failure_to_register_profile);
				if (errorData instanceof JSONObject) {
					try {
						mes = ((JSONObject) errorData).getString("errorMessage");
					} catch (JSONException e) {
						ExceptionReport.log(e);
					}
				}

				Toast.makeText(mContext, mes, Toast.LENGTH_LONG).show();
			}
		}), new CountingMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num, long total) {
			}
		});
	}

	private File[] setFileParam(Map<String, String> params) {
		File path[] = null;

		if (mPostFile != null) {
			// The metas JSON carries the local file path as asset_url, next to the uploaded file
			// itself.
			JSONObject data = new JSONObject();

			try {
				data.put("asset_url", mPostFile.getPath());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			params.put("metas", data.toString());
			path = new File[] { mPostFile };
		}

		return path;
	}

	private void setViewHolder() {
		mHolder = new ViewHolder();
		mHolder.name = (EditText) findViewById(R.id.nameEditText);
		mHolder.birth = (EditText) findViewById(R.id.birthEditText);
		mHolder.relationship = (EditText) findViewById(R.id.editRelationship);
		mHolder.faceImageView = (WNFaceImageView) findViewById(R.id.faceImageView);
		mHolder.sex_male = (WNImageButton) findViewById(R.id.sexMaleButton);
		mHolder.sex_female = (WNImageButton) findViewById(R.id.sexFemaleButton);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results from any of the three requests are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}

		// The delete-family, leave-family and photo request codes share this handler and must
		// stay distinct. On OK from DeleteFamilyActivity the delete request is sent and the
		// screen finishes at once, without waiting for its callback.
		if (requestCode == GlobalVars.ACTIVITY_RESULT_DELETE_FAMILY) {
			WNTracker.sendTapEvent("DeleteFamilyOkButton");
			deleteUser();
			finish();
			return;
		} else if (requestCode == GlobalVars.ACTIVITY_RESULT_LEAVE_FAMILY) {
			// Leaving the family needs no further work here, so the screen simply closes.
			finish();
			return;
		}

		// これより下は画像選択後の処理のため、data == nullの場合はハンドリングしない
		if (data == null) {
			return;
		}

		if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO) {
			// 選択した写真をプロフィール画像に設定
			String path = data.getStringExtra("croppedImgPath");
			try {
				// If building the preview fails, the error is logged but mPostFile is still set,
				// so the next update still uploads the file.
				Bitmap resampledBitmap = FileSystem
						.getResampledBitmapFromFile(this, 1000, new File(path), true);
				mHolder.faceImageView.setImageBitmap(resampledBitmap);
			} catch (IOException e) {
				ExceptionReport.log(e);
			}
			mPostFile = new File(path);
		}
	}

	/**
	 * The handler is built once and reused, so later taps reuse the same request code and the
	 * same callback.
	 */
	private void startSelectPhotoWithPermission() {
		if (mPermHandler == null) {
			final Activity activity = this;

			// process() runs once the storage permission is available. It opens
			// SelectBucketActivity in single-photo mode with cropping, and the result comes back
			// as ACTIVITY_RESULT_SELECT_PHOTO.
			mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
				@Override
				protected void process() {
					Intent intent = new Intent(activity, SelectBucketActivity.class);
					intent.putExtra("select_mode", SelectBucketActivity.SELECT_MODE_SINGLE_PHOTO);
					intent.putExtra("with_crop", true);
					ConfigEditProfileActivity.this.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
				}
			}
			.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE")
			.deniedMessageId(R.string.message_select_photo_permission_denied);
		}

		mPermHandler.exec();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Before the first photo tap no handler exists, so results are passed only to the
		// superclass.
		if (mPermHandler != null) {
			mPermHandler.onRequestPermissionResult(requestCode, grantResults);
		}
	}
}
