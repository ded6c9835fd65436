/*
 * Shows one stamp group and decides whether the user sees a "downloaded" button, a download
 * button, an invitation button or an unusable alert. onCreate reads the group from the intent,
 * fills in a missing status, draws images and text, then refreshes the group. Original stamps are
 * refreshed locally; other stamps are refreshed from the server. A download marks the group
 * usable, swaps the buttons, and records the stamp remotely, then locally, then by broadcast. The
 * invitation path waits for a FinishInvitation bus event, which only arrives while the activity is
 * resumed, then records status "0" so the download button appears.
 */
package jp.sydatro.android.activity.stamp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.originalStamp.OriginalStampWebView;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.FriendInvitation;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.stamp.OriginalStampTracker;
import jp.sydatro.android.util.stamp.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailActivity extends StampActivity {

	private final String TAG = getClass().getSimpleName();

	@Override
	protected int getLayout() {
		return R.layout.activity_stamp_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.stamp_detail_title;
	}

	/**
	 * Package-visible so the view injector can assign them during ButterKnife.inject.
	 */
	@InjectView(R.id.stamp_detail_download) Button btnDownload;
	@InjectView(R.id.stamp_detail_downloaded) Button btnDownloaded;
	@InjectView(R.id.stamp_detail_invitation) Button btnInvitation;

	/**
	 * Starts as the intent's group, is replaced by the server's copy after a successful load, and
	 * is changed in place by the download and invitation paths.
	 */
	private StampGroup mStampGroup;
	private FriendInvitation friendInvitation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setValues and render, because the button logic reached from
		// loadStampGroup uses the injected fields.
		ButterKnife.inject(this);

		friendInvitation = new FriendInvitation(this);
		
		setValues();
		render();
		loadStampGroup();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering only between onResume and onPause means bus events posted while the activity
		// is paused never reach enableDownloadButton.
		EventBusHolder.get().register(this);
	}

	@Override
	public void onPause() {
		EventBusHolder.get().unregister(this);
		super.onPause();
	}
	
	@Subscribe
	public void enableDownloadButton(FriendInvitation.FinishInvitation e) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("stamp_group_name", mStampGroup.stamp_group_name);
		param.put("stamp_status", "0");

		SydatroNetworkRequest.getInstance().post(this, "insertUserStamp", param, new WNEventListener(StampDetailActivity.this, new WNEventListenerInterface() {

			@Override
			public void onError(String errorMessage, Object object) {
			}

			@Override
			public void onSuccess(Object object) {
				
				// With status "0", setDownloadButton skips the invitation case and
				// isAllowedDownload is true, so a type "1" group that was showing the invitation
				// button now shows the download button.
				mStampGroup.status = "0";
				mStampGroup.insertStampGroup();
				btnInvitation.setVisibility(View.GONE);
				setDownloadButton();
				
			}

		}));
	}

	/**
	 * Requires the "stamp_group" extra; a missing one makes the status check throw. A null status
	 * is taken from the locally stored group if one exists. Otherwise type "1" or "2" gets "-1"
	 * and any other type gets "1". For example, type "2" with no stored row becomes "-1", which
	 * later leads to the unusable alert.
	 */
	private void setValues() {
		mStampGroup = (StampGroup) getIntent().getSerializableExtra("stamp_group");
		if(mStampGroup.status == null){
			StampGroup s = StampGroup.loadById(StampGroup.class, mStampGroup.stamp_group_name);
			if(s != null){
				mStampGroup.status = s.status;
			}else{
				if(
					"1".equals(mStampGroup.stamp_type)
					|| 
					"2".equals(mStampGroup.stamp_type)
				){
					mStampGroup.status = "-1";
				}else{
					mStampGroup.status = "1";
				}
			}
		}
	}

	private void render() {
		Stamp image = Stamp.getInstance(mStampGroup.stamp_group_name, "mainStamp");
		Stamp thumb = Stamp.getInstance(mStampGroup.stamp_group_name, "thumbStamp", mStampGroup.original_stamp_directory);

		// For original stamps, both images are read from the "temp" directory, which overrides the
		// directory passed for the thumbnail.
		if (mStampGroup.isOriginal()) {
			image.original_stamp_directory = "temp";
			thumb.original_stamp_directory = "temp";
		}

		StampUtils.setImage(this, (ImageView) findViewById(R.id.stamp_detail_image), image);
		StampUtils.setImageAdjustedToDisplayWidth(this, (ImageView) findViewById(R.id.stamp_detail_thumb), thumb);

		renderInformation();
	}

	private void renderInformation() {
		((TextView) findViewById(R.id.stamp_detail_creator)).setText(mStampGroup.creator);
		((TextView) findViewById(R.id.stamp_detail_name)).setText(mStampGroup.display_name);
		((TextView) findViewById(R.id.stamp_detail_limit)).setText(StampUtils.convertLimitDate(this, mStampGroup.limit_date));
		((TextView) findViewById(R.id.stamp_detail_type)).setText(StampUtils.convertType(this, mStampGroup.stamp_type));
		((TextView) findViewById(R.id.stamp_detail_description)).setText(mStampGroup.description);
	}

	/**
	 * Original stamps skip the server and decide their buttons from the current group at once, and
	 * they also show a link to the guidance web view. All other stamps wait for
	 * getStampStatusForDownload before any button becomes visible.
	 */
	private void loadStampGroup() {
		// サーバーから最新のスタンプ情報情報を取得
		Map<String, String> param = new HashMap<String, String>();
		param.put("stamp_group_name", mStampGroup.stamp_group_name);

		if (mStampGroup.isOriginal()) {
			findViewById(R.id.original_stamp_link).setVisibility(View.VISIBLE);
			final Context context = this;
			findViewById(R.id.original_stamp_link).setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					OriginalStampTracker.trackDetailWebGuidanceLinkTap(mStampGroup.stamp_group_name);
					Intent intent = new Intent(context, OriginalStampWebView.class);
					intent.putExtra("mode", OriginalStampWebView.MODE.NORMAL);
					context.startActivity(intent);
				}

			});

			renderInformation();
			setDownloadButton();
		} else {
			SydatroNetworkRequest.getInstance().post(this, "getStampStatusForDownload", param, new WNEventListener(this, getLoadCallback()));
		}
	}

	private WNEventListenerInterface getLoadCallback() {
		return new WNEventListenerInterface() {

			public void onSuccess(Object object) {
				if (object == null) {
					return ;
				}

				try {
					// The response must wrap the group in a "data" object. A JSONException is
					// logged and leaves the previous group and the buttons unchanged.
					JSONObject data = ((JSONObject) object).getJSONObject("data");
					mStampGroup = new StampGroup(data);
					renderInformation();
					setDownloadButton();

				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			public void onError(String errorMessage, Object object) {
			}

		};
	}

	/**
	 * The first matching case wins. Type "0" with status "1" and the file present gives
	 * "downloaded". Type "1" with status "-1" gives invitation. Type "2" with status "-1" matches
	 * none of the checks and gets the unusable alert, which also hides the download button.
	 */
	private void setDownloadButton() {
		if (isUsableAndDownloaded()) {
			btnDownloaded.setVisibility(View.VISIBLE);
		} else if(isConditionTypeAndNotAllowed()){
			btnInvitation.setOnClickListener(getInvitationListener());
			btnInvitation.setVisibility(View.VISIBLE);
		} else if (isAllowedDownload()) {
			btnDownload.setVisibility(View.VISIBLE);
			btnDownload.setOnClickListener(getDownloadListener(mStampGroup));
		} else {
			setUnusableAlert(btnDownload);
		}
	}

	private Boolean isUsableAndDownloaded() {
		return "1".equals(mStampGroup.status) && StampUtils.checkDownloadedStampFile(this, mStampGroup.stamp_group_name, mStampGroup.isOriginal());
	}

	private Boolean isConditionTypeAndNotAllowed() {
		return "1".equals(mStampGroup.stamp_type) && "-1".equals(mStampGroup.status);
	}

	/**
	 * Because && binds tighter than ||, this reads: type "0", or status "0", or status "1" with no
	 * downloaded file.
	 */
	private Boolean isAllowedDownload() {
		return "0".equals(mStampGroup.stamp_type) || "0".equals(mStampGroup.status)
				|| "1".equals(mStampGroup.status) && !StampUtils.checkDownloadedStampFile(this, mStampGroup.stamp_group_name, mStampGroup.isOriginal());
	}

	/**
	 * The listener keeps the group object passed in, so a later replacement of mStampGroup does
	 * not change what it acts on.
	 */
	private View.OnClickListener getDownloadListener(final StampGroup stampGroupName) {
		return new View.OnClickListener() {

			public void onClick(View view) {

				if (stampGroupName.isOriginal()) {
					setOriginalStampEnable(stampGroupName);
				} else {
					downloadStamp(stampGroupName.stamp_group_name);
				}

			}

		};
	}

	/**
	 * Original stamps need no file download. They are marked usable with sort order "1000", saved,
	 * and sent straight into the download completion path as successful.
	 */
	private void setOriginalStampEnable(StampGroup stampGroup) {
		stampGroup.status = "1";
	    stampGroup.sort_order = "1000";
	    stampGroup.save();

	    processAfterDownload(false);
	}

	private void setUnusableAlert(View view) {
		view.setVisibility(View.GONE);
		findViewById(R.id.stamp_unusable_alert).setVisibility(View.VISIBLE);
	}

	@Override
	protected void processAfterDownload(boolean failed) {
		super.processAfterDownload(failed);

		if (failed) {
			return ;
		}

		btnDownloaded.setVisibility(View.VISIBLE);
		btnDownload.setVisibility(View.GONE);
		btnDownload.setOnClickListener(null);
		insertUserStamp(mStampGroup.stamp_group_name, getInsertCallback());

	}

	private WNEventListenerInterface getInsertCallback() {
		return new WNEventListenerInterface() {

			// The local store is updated before the broadcast, so receivers of STAMP_MODIFIED can
			// read the new row.
			public void onSuccess(Object object) {
				insertLocal();
				sendBroadcast("jp.sydatro.android.STAMP_MODIFIED");
			}

			public void onError(String errorMessage, Object object) {
			}

		};
	}

	private void insertLocal() {
		getNewStampGroupInstance().insertStampGroup();
	}

	/**
	 * Changes and returns the activity's current group itself, not a copy, so mStampGroup stays
	 * marked usable and new afterwards.
	 */
	private StampGroup getNewStampGroupInstance() {
		mStampGroup.status = "1";
		mStampGroup.is_new = "1";
		mStampGroup.sort_order = mStampGroup.getNewSortOrder();

		return mStampGroup;
	}
	
	/**
	 * 招待ボタンのリスナ
	 */
	private View.OnClickListener getInvitationListener() {
		// The category name carries the stamp group name, so each tracked invitation can be traced
		// to this stamp.
		return new View.OnClickListener() {
			public void onClick(View v) {
				WNTracker.sendRawEvent("StampDetail", "ActionButtonTap", "InvitationButton-" + mStampGroup.stamp_group_name);
				friendInvitation.setCategoryName("InviteFriend-StampDetail-" + mStampGroup.stamp_group_name);
				friendInvitation.setIsAvailableCopy(false);
				friendInvitation.openInvite();
			}
		};
	}

	/**
	 * 購入ボタンのリスナ
	 */
	private View.OnClickListener getPurchaseListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
	}

}
