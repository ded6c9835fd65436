/*
 * Shows the history of school feeds shared to home as a paged list: onResume reloads from the top,
 * and scrolling near the end appends the next page. loadShares sends the id cursor mLastShareId to
 * the school/getHomeShareHistory endpoint, moves the cursor to the last received share, and either
 * replaces or extends the adapter's items. mIsLoading, held for the length of each request, keeps
 * onScroll from starting a second request while one runs. Tapping a row reads the feed id stored
 * on that row's title view and opens the feed's detail screen.
 */
package jp.sydatro.android.activity.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.model.school.SchoolHomeShare;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ホームにシェア履歴アクティビティクラス
 * 
 */
public class SchoolShareHistoryActivity extends WithBarActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private static final String TAG = SchoolShareHistoryActivity.class.getSimpleName();

	@InjectView(R.id.historyList)
	ListView mListView;
	SchoolShareHistoryAdapter mAdapter;

	/**
	 * Paging cursor sent as last_home_share_id; Integer.MAX_VALUE asks for the first page, and
	 * every non-append load resets it to that value.
	 */
	Integer mLastShareId = Integer.MAX_VALUE;
	/**
	 * True from the start of a request until its success or error callback finishes; onScroll
	 * ignores scroll events while it is set.
	 */
	Boolean mIsLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSchoolBar();

		setTitleLabel("ホームにシェア履歴");
		setContent(R.layout.activity_school_share_history);
		// Must follow setContent so the historyList view exists when the @InjectView field is
		// bound; setAdapter and setOnClickListener below both use mListView.
		ButterKnife.inject(this);

		setAdapter();
		setNaviButtons();
		setOnClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is fetched again from the top and
		// replaced each time.
		loadShares(false);
	}

	private void setAdapter() {
		// Headers and the footer are added before setAdapter, which older Android versions require
		// for addHeaderView to work.
		adjustListView();
		mAdapter = new SchoolShareHistoryAdapter(this, 0);
		mListView.setAdapter(mAdapter);
		// Kept hidden until a non-append load returns at least one share, so an empty history
		// never shows the list.
		mListView.setVisibility(View.INVISIBLE);
	}

	/**
	 *	ヘッダーのサイズを調整する
	 */
	private void adjustListView() {

		// The list ends up with two header rows (the spacer, then the share header) and one
		// footer, so adapter positions are offset by two; onItemClick avoids position math by
		// checking the row tag instead.
		final int headerFooterHeight = WNCommonUtil.convertDpToPixel(this, 10);
		mListView.addHeaderView(WNCommonUtil.generateBackgroundViewForAdsListView(this, headerFooterHeight));
		mListView.addFooterView(WNCommonUtil.generateBackgroundViewForAdsListView(this, headerFooterHeight));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mHeader = inflater.inflate(R.layout.row_school_home_share_header, null);
		mListView.addHeaderView(mHeader);
	}

	public class SchoolShareHistoryAdapter extends ArrayAdapter<SchoolHomeShare> {

		private Context mContext;

		public SchoolShareHistoryAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		public void setList(ArrayList<SchoolHomeShare> shares) {
			clear();
			addToListAndNotify(shares);
		}

		public void appendToList(ArrayList<SchoolHomeShare> shares) {
			addToListAndNotify(shares);
		}

		private void addToListAndNotify(ArrayList<SchoolHomeShare> shares) {
			for (SchoolHomeShare home_share : shares) {
				add(home_share);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolHomeShare home_share = getItem(position);

			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored as the row's tag, so the five child
			// lookups happen once per inflated row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_school_home_share, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SchoolFeed feed = home_share.feed;
			User share_user = User.load(home_share.user_id.toString());
			String date = Moment.dateIntervalForDisplay(home_share.created_at);
			// A display date D and user name N produce the line "D（N）".
			String info = String.format("%s（%s）",date, share_user.getName());

			viewHolder.mTextInfo.setText(info);
			viewHolder.mTextMessage.setText(home_share.message);
			viewHolder.mTextTitle.setText(feed.title);
			viewHolder.mTextContent.setText(feed.content);

			// Visibility is set in both branches because a recycled row may still carry the image
			// state of its previous item.
			if (feed.getOneThumbnail() != null) {
				viewHolder.mImageView.setVisibility(View.VISIBLE);
				PicassoBuilder.with(mContext).load(feed.getOneThumbnail()).noFade().config(Bitmap.Config.RGB_565).into(viewHolder.mImageView);
			} else {
				viewHolder.mImageView.setVisibility(View.GONE);
			}

			// The feed id rides on the title view's tag so onItemClick can recover it from the
			// tapped row without position arithmetic.
			viewHolder.mTextTitle.setTag(Integer.valueOf(feed.id));

			return convertView;
		}

		class ViewHolder {
			@InjectView(R.id.txtInfo)
			TextView mTextInfo;
			@InjectView(R.id.txtMessage)
			TextView mTextMessage;
			@InjectView(R.id.image)
			ImageView mImageView;
			@InjectView(R.id.txtTitle)
			TextView mTextTitle;
			@InjectView(R.id.txtContent)
			TextView mTextContent;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}
	}

	private void loadShares(final Boolean append) {
		mIsLoading = true;

		// 再読み込み時は先頭から取得し直す
		if (!append) {
			mLastShareId = Integer.MAX_VALUE;
		}

		final Map<String, String> map = new HashMap<String, String>();
		map.put("last_home_share_id", Integer.toString(mLastShareId));

		final WNModalLoader loader = new WNModalLoader(this);
		loader.show();

		final Context context = this;

		SydatroNetworkRequest.getInstance().get(this, "school/getHomeShareHistory", map, new WNEventListener(this, new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {

				try {
					JSONObject result = (JSONObject) object;
					JSONArray arrayHistory = result.getJSONObject("data").getJSONArray("home_shares");

					ArrayList<SchoolHomeShare> list = SchoolHomeShare.newFromJsonArray(arrayHistory);

					// Only a non-append load reveals the list; an empty result leaves both the
					// cursor and the adapter untouched, so a reload that returns nothing keeps the
					// items already shown.
					if (!append && !list.isEmpty()) {
						mListView.setVisibility(View.VISIBLE);
					}

					if (!list.isEmpty()) {
						// The cursor moves only when rows arrived, so the next append asks for the
						// page after this one.
						mLastShareId = SchoolHomeShare.getLastShareId(list);
						if (append) {
							mAdapter.appendToList(list);
						} else {
							mAdapter.setList(list);
						}
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}

				// The flag and loader are cleared after the try, so a JSONException still ends the
				// loading state.
				mIsLoading = false;
				loader.hide();
			}

			@Override
			public void onError(String error, Object object) {

				// A non-JSON error object is treated as a network failure and gets the network
				// alert; a JSON error alerts only when status is "0" or "false", showing the
				// server's error text or a default message, and any other status just closes the
				// loader.
				if (!(object instanceof JSONObject)) {
					WNAlertDialog.show(context, context.getString(R.string.dialog_title_error), context.getString(R.string.alert_to_confirm_network));
					loader.hide();
					mIsLoading = false;
					return;
				}

				JSONObject result = (JSONObject) object;

				try {
					if (result.has("status")) {
						if (result.getString("status").equals("0") || result.getString("status").equals("false")) {
							if (result.has("error") && !result.getString("error").isEmpty()) {
								String message = result.getString("error");
								WNAlertDialog.show(context, "エラー", message);
							} else {
								WNAlertDialog.show(context, "エラー", "送信内容のエラー");
							}
						}
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}

				loader.hide();
				mIsLoading = false;
			}
		}));
	}

	//
	// --------------------------------------------------------------
	// ボタン関連
	// --------------------------------------------------------------
	//

	private void setNaviButtons() {
		WNImageButton buttonBack = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null);
		setNaviButtons(new WNImageButton[] { buttonBack }, null, null);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Only the back button is handled here; every click has already been passed to the
		// superclass above.
		switch (view.getId()) {
			case R.id.naviBackButton:{
				finish();
				break;
			}
		}
	}

	private void setOnClickListener() {
		findViewById(R.id.naviBackButton).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	//
	// --------------------------------------------------------------
	// Event 関連
	// --------------------------------------------------------------
	//

	@Override public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mIsLoading) return;
		// Registering the listener calls this at once, before onResume's first load; an empty list
		// starts no read-more of its own, as in SchoolFeedsActivity.
		if (mAdapter.getCount() == 0) return;
		// totalItemCount includes the two headers and the footer; with 20 shares it is 23, so the
		// next page is requested once the first visible index exceeds 17, that is from 18 on.
		if (firstVisibleItem > totalItemCount - 6) {
			loadShares(true);
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {

		Object tag = rowView.getTag();
		// ヘッダー・フッター行には ViewHolder がない
		if (!(tag instanceof SchoolShareHistoryAdapter.ViewHolder)) {
			return;
		}
		Integer feed_id = (Integer) ((SchoolShareHistoryAdapter.ViewHolder) tag).mTextTitle.getTag();

		// シェアした feed_idを送って詳細 ActivityをStart.
		Intent intent = SchoolFeedOneActivity.createIntent(this, feed_id);
		startActivity(intent);
	}
}
