/*
 * Screen for choosing this month's print candidates, up to PHOTO_PRINT_NUM_IN_MONTH photos.
 * onCreate builds the bar with back and save buttons, then fetches getPrintCandidates behind a
 * modal loader; on success, the grid and the remaining-count label are built from the response.
 * Each selection change updates the adapter's selectedPhotoIds and sets isModified. Save posts the
 * ids to updateWppsPhotos. Leaving the screen or opening auto-selection settings asks for
 * confirmation while changes are unsaved, and isSaving blocks a second save while one is in
 * flight.
 */
package jp.sydatro.android.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.family.SettingPrintAutoSelectionActivity;
import jp.sydatro.android.adapter.AlbumSelectPhotoAdapter;
import jp.sydatro.android.adapter.AlbumSelectPhotoInterface;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPrintPhotoActivity extends WithBarActivity implements AlbumSelectPhotoInterface {

	/**
	 * Monthly cap, used both to reject selections and to compute the remaining count.
	 */
	public static final int PHOTO_PRINT_NUM_IN_MONTH = 30;
	private static final String TAG = "SelectPrintPhotoActivity";
	private AlbumSelectPhotoAdapter mAdapter;
	private TextView mTxtRemainPhotoNum;
	private boolean isSaving = false;	// 保存中か
	private boolean isModified = false; //リストの変更があったか

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLabel(getString(R.string.print_candidates_title));
		setContent(R.layout.activity_album_select_print_photo);
		// The buttons must be in the bar before setOnClickListener runs, because it finds them by
		// id.
		setNaviButtons();
		// The grid is filled asynchronously, so mAdapter and mTxtRemainPhotoNum stay null until
		// the candidates response arrives.
		setAdapter();
		setOnClickListener();
	}

	/**
	 * Must run after setGrid, because the remaining count is read from the selection that setGrid
	 * loaded into the adapter.
	 */
	private void setContentData() {
		TextView txt = (TextView)findViewById(R.id.txtYearMonth);
		txt.setText(Moment.getStringYM(new Date()) + "分");
		mTxtRemainPhotoNum = (TextView)findViewById(R.id.txtRemainPhotoNum);
		mTxtRemainPhotoNum.setText(getRemainNum(mAdapter.selectedPhotoIds.size()));

	}

	/**
	 * Returns the cap minus the selection size as text; for example, 12 selected gives "18".
	 */
	private String getRemainNum(int selectedPhotoNum) {
		return String.valueOf(PHOTO_PRINT_NUM_IN_MONTH - selectedPhotoNum);
	}

	private void setAdapter() {
		WNModalLoader loader = new WNModalLoader(this);
		loader.show();
		SydatroNetworkRequest.getInstance().get(
				this,
				"getPrintCandidates",
				new HashMap<String, String>(),
				new WNEventListener(this, getCandidatesCallback(loader)));
	}

	private WNEventListenerInterface getCandidatesCallback(final WNModalLoader loader) {
		return  new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject json = (JSONObject) object;
					// setGrid must run before setContentData, which reads the adapter that setGrid
					// creates.
					setGrid(json);
					setContentData();
					loader.hide();
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String message, Object object) {
				ToastOnError.show(SelectPrintPhotoActivity.this, object);
				loader.hide();

			}
		};
	}

	/**
	 * Expects data.candidates and data.selectedPhotos arrays in the response; a missing key throws
	 * JSONException. An empty candidate list shows the alert and still builds an empty grid.
	 */
	private void setGrid(JSONObject resObject) throws JSONException{
		JSONObject data = resObject.getJSONObject("data");
		JSONArray candidates = data.getJSONArray("candidates");

		if (candidates.length() == 0) {
			WNAlertDialog.show(SelectPrintPhotoActivity.this, "", getString(R.string.alert_no_candidates));
		}

		List<Photo> items = new ArrayList<Photo>();
		for (int i = 0, len = candidates.length(); i < len; i++) {
			items.add(new Photo((JSONObject) candidates.get(i)));
		}
		// The activity passes itself as the selection callback. setNumColumns lays out three
		// columns, and the server's saved selection is then applied so those photos start out
		// selected.
		mAdapter = new AlbumSelectPhotoAdapter(this, items, 3, this);
		mAdapter.setNumColumns(3);
		mAdapter.selectPhotos(data.getJSONArray("selectedPhotos"));
		ListView listView = (ListView)this.findViewById(R.id.grid);
		View header = View.inflate(this, R.layout.album_select_print_photo_header, null);
		setHeaderClickListener(header);
		// The header is added before setAdapter, because ListView on older platform versions
		// accepts header views only before an adapter is set.
		listView.addHeaderView(header);
		listView.setAdapter(mAdapter);
		// Only one of the two info texts is made visible, chosen by Family.hasMultiFamily().
		header.findViewById(Family.hasMultiFamily() ? R.id.infoMultiFamily : R.id.txtInfo).setVisibility(View.VISIBLE);
	}

	private void setHeaderClickListener(View header) {
		header.findViewById(R.id.txtInfoSecond).setOnClickListener(new WNOnClickListener(this) {
			@Override
			protected void onClickView(View v) {
				// With unsaved changes, a confirmation appears first, and the settings screen
				// opens only if the user accepts it.
				if(isModified) {
					WNEventListenerInterface listener = new WNEventListenerInterface(){
						@Override
						public void onSuccess(Object object) {
							startAutoSelection();
						}

						@Override
						public void onError(String message, Object object) {
						}
					};

					WNConfirmDialog.show(SelectPrintPhotoActivity.this, "",
							getString(R.string.confirm_candidates_modified), new WNEventListener(SelectPrintPhotoActivity.this, listener));
				} else {
					startAutoSelection();
				}

			}
		});
	}

	private void startAutoSelection() {
		WNTracker.sendTapEvent("LinkToAutoSelection");		
		startActivity(new Intent(SelectPrintPhotoActivity.this, SettingPrintAutoSelectionActivity.class));
	}

	private void setNaviButtons() {
		WNImageButton backButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		WNImageButton saveButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_save, null);
		// Save goes in the center group, so a spacer sets it apart from the back button; no right
		// group is passed.
		setNaviButtons(new WNImageButton[] {backButton}, null, new WNImageButton[] { saveButton });
	}

	private void setOnClickListener() {
		findViewById(R.id.naviBackButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		findViewById(R.id.naviSaveButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a save request is still pending.
				if (!isSaving) {
					saveCandidates();
				}
			}
		});
	}

	/**
	 * Shared by the back button and the hardware back key, so unsaved changes prompt for
	 * confirmation before either one finishes the activity.
	 */
	private void closeActivity() {
		if(isModified) {
			WNConfirmDialog.show(this, "", getString(R.string.confirm_candidates_modified),
					new WNEventListener(this, new WNEventListenerInterface() {
						@Override
						public void onSuccess(Object object) {
							finish();
						}

						@Override
						public void onError(String message, Object object) {
						}
					}));
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return false;
	}

	private void saveCandidates() {
		if(!isModified){
			Toast.makeText(this, getString(R.string.message_not_modified), Toast.LENGTH_LONG).show();
			return;
		}
		// isModified is cleared before the request, so edits made while it is pending mark the
		// list as modified again; onError sets it back so the unsaved state is kept.
		isSaving = true;
		isModified = false;
		Map<String, String> params = new HashMap<String, String>();
		// Ids are sent as one comma-joined string, so a, b and c become "a,b,c"; an empty
		// selection sends an empty string.
		params.put("photo_ids", StringUtils.join(mAdapter.selectedPhotoIds, ","));
		SydatroNetworkRequest.getInstance().post(this, "updateWppsPhotos", params,
				new WNEventListener(this, new WNEventListenerInterface() {
					@Override
					public void onSuccess(Object object) {
						isSaving = false;
						Toast.makeText(SelectPrintPhotoActivity.this, "選択を保存しました", Toast.LENGTH_LONG).show();
						WNTracker.sendTapEvent("SaveSelectedPhotos");
					}

					@Override
					public void onError(String message, Object object) {
						isSaving = false;
						// the selection was not saved, so it is still unsaved
						isModified = true;
					}
				}));
	}

	@Override
	public void onChangeItemSelection(String photoId, boolean isSelected,
			View view) {

		// The adapter is updated first and the cap is checked afterwards. With 30 already
		// selected, a 31st is added, found to be over the cap, removed again and its view
		// unselected, and isModified and the label stay untouched.
		mAdapter.selectItem(photoId, isSelected);
		if (mAdapter.selectedPhotoIds.size() > PHOTO_PRINT_NUM_IN_MONTH) {
			Toast.makeText(this, "選択できる枚数の上限に達しています", Toast.LENGTH_LONG).show();
			//選択解除
			mAdapter.selectItem(photoId, false);
			view.setSelected(false);
			return;
		}

		isModified = true;
		mTxtRemainPhotoNum.setText(getRemainNum(mAdapter.selectedPhotoIds.size()));
	}
}
