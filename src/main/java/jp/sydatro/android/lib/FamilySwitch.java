/*
 * Switches the current family or creates a new one through the server, then replaces the locally
 * stored account and family data. Both public actions refuse to start while a tweet is being
 * posted or the network singleton reports switching or API work. In that case they show a toast,
 * record a tracking event and report an error to the listener. Otherwise they mark switching and
 * post the request. The shared callback clears the switching mark on success and failure, stores
 * the returned user and families, and broadcasts a family color change.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilySwitch {

	private static final String TAG = FamilySwitch.class.getSimpleName();

	public static void switchFamilies(final Context context, String newCurrentFamilyId, WNEventListener listener) {
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		// A null listener would throw here, because error is called without a check.
		if (GlobalVars.isPostingTweet || net.isSwitching() || net.isApiProcessing()) {
			Toast.makeText(context, context.getString(GlobalVars.isPostingTweet ? R.string.alert_message_posting_tweet
					: R.string.alert_message_processing), Toast.LENGTH_LONG).show();
			WNTracker.sendRawEvent("Family", "ShowBlockingAPIConnectionAlert", "SwitchFamilies");
			listener.error(null, null);
			return;
		}
		// Marks switching before the post; the callback calls finishSwitching on both outcomes, so
		// later calls are not blocked after a reply.
		net.startSwitching();

		SydatroNetworkRequest.getInstance().postWithoutSwitchingJudge(context, "switchFamilies",
				getSwitchFamilyParams(newCurrentFamilyId),
				new WNEventListener(context, getSwitchFamiliesCallback(context, listener)));
	}

	public static void createNewFamily(final Context context, String name, List<String> childUserIds,
			WNEventListener listener) {
		SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
		if (GlobalVars.isPostingTweet || net.isSwitching() || net.isApiProcessing()) {
			Toast.makeText(context, context.getString(GlobalVars.isPostingTweet ? R.string.alert_message_posting_tweet
					: R.string.alert_message_processing), Toast.LENGTH_LONG).show();
			WNTracker.sendRawEvent("Family", "ShowBlockingAPIConnectionAlert", "CreateNewFamily");
			listener.error(null, null);
			return;
		}
		net.startSwitching();

		SydatroNetworkRequest.getInstance().postWithoutSwitchingJudge(context, "createNewFamily",
				getCreateFamilyParams(name, childUserIds),
				new WNEventListener(context, getSwitchFamiliesCallback(context, listener)));
	}

	private static Map<String, String> getSwitchFamilyParams(String newFamilyId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("family_id", newFamilyId);

		return params;
	}

	private static Map<String, String> getCreateFamilyParams(String name, List<String> childUserIds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("family_name", name);
		if (childUserIds != null) {
			int cnt = childUserIds.size();
			for (int i = 0; i < cnt; i++) {
				// Each child id gets an indexed key; for example, ids ["7","9"] give
				// children_user_id[0]=7 and children_user_id[1]=9. A null list sends only the
				// name.
				params.put("children_user_id[" + String.valueOf(i) + "]", childUserIds.get(i));
			}
		}

		return params;
	}

	private static WNEventListenerInterface getSwitchFamiliesCallback(final Context context,
			final WNEventListener listener) {
		return new WNEventListenerInterface() {

			@Override
			public void onSuccess(Object object) {
				// Switching ends before the data is parsed, so a JSONException is logged without
				// ending the switch early. In that case the listener gets neither success nor
				// error.
				SydatroNetworkRequest.getInstance().finishSwitching();
				try {
					setData(context, object);
					reflectFamilyBar(context);
					if (listener != null) {
						listener.success(null, null);
					}
				} catch (JSONException e) {
					ExceptionReport.log(e);
				}
			}

			@Override
			public void onError(String message, Object object) {
				SydatroNetworkRequest.getInstance().finishSwitching();
				ToastOnError.show(context, object);
				listener.error(message, object);
			}
		};
	}

	private static void setData(Context context, Object object) throws JSONException {
		// Expects a response of the form {"data":{"user":{...},"family":[...],"families":[...]}};
		// any missing part throws JSONException.
		JSONObject data = ((JSONObject) object).getJSONObject("data");

		setSwitchedData(context, data.getJSONObject("user"), data.getJSONArray("family"), data.getJSONArray("families"));
	}

	public static void reflectFamilyBar(Context context) {
		// Intentを立てる
		Intent intent = new Intent();
		// Sent through LocalBroadcastManager, so only receivers registered with it inside this app
		// get the action.
		intent.setAction("jp.sydatro.android.CHANGE_FAMILY_COLOR");

		// ローカルブロードキャストを投げる
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void setSwitchedData(Context context, JSONObject user, JSONArray family, JSONArray families)
			throws JSONException {
		User me = User.me();
		// The password is read from the current user before the database and flags are cleared,
		// then passed to saveMyAccount with the new user data.
		String password = me == null ? null : me.getPassword();

		Auth.clearDataBase();
		Auth.clearFlag(context);

		deleteStatus();
		// GlobalVars.me is reset after the clear, so the saved account is used afterwards.
		GlobalVars.me = null;
		Auth.saveMyAccount(password, user);
		Auth.saveFamilyData(family, families);
	}

	private static void deleteStatus() {
		// Resets the latest ids to empty and sets lastCheckUpdate to the current time, so the new
		// family's data is fetched from scratch.
		Status.setVal("latestTweetId", "");
		Status.setVal("latestCommentId", "");
		Status.setVal("latestStampId", "");
		Status.setVal("latestLikeId", "");
		Status.setVal("latestSmileId", "");
		Status.setVal("lastCheckUpdate", Moment.getFormattedCurrentTimestamp());
		Status.setVal("cc_lastread:health", "");
		Status.deleteLatestDataId();
	}
}
