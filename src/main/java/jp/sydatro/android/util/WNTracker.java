/*
 * Static wrapper around a Google Analytics Tracker; init must run first, because gaTracker stays
 * null until then and every send method uses it. Screen views and events are sent and also
 * recorded as "[action]label" strings in a history capped at seven entries. sendException builds a
 * non-fatal exception description from the message, device fields, caller location, memory status,
 * a trimmed stack trace and the user ID. AnalyticsExceptionParser formats a description that
 * includes that event history.
 */
package jp.sydatro.android.util;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayDeque;
import java.util.Deque;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.model.User;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class WNTracker {

	private static final String TAG = Tracker.class.getSimpleName();

	/** スタックに保持する履歴の最大数 */
	private static final Integer MAX_HISTORY_NUM = 7;

	/** 操作の履歴を保持 */
	private static Deque<String> eventStack = new ArrayDeque<>();

	/**
	 * Public and static; it stays null until init or initGA assigns it.
	 */
	public static Tracker gaTracker;

	public static void init(Context context, final String trackingId) {
		initGA(context, trackingId);
		setUserId();
	}

	private static void initGA(Context context, final String trackingId) {
		gaTracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		setExceptionReporter(context);
	}

	public static void setUserId() {
		User me = User.me();
		if (me != null) {
			// Setting "&uid" on the tracker makes later hits carry the user ID; with no logged-in
			// user nothing is set.
			gaTracker.set("&uid", me.user_id);
		}
	}

	/**
	 * スクリーンの開示イベントを送信する
	 * 
	 * @param screenName
	 */
	public static void sendScreenView(final String screenName) {
		// The screen name stays set on the tracker, so later event hits also carry it.
		gaTracker.setScreenName(screenName);
		gaTracker.send(new HitBuilders.ScreenViewBuilder()
				.build());

		// Recorded in the history as "[View]" followed by the screen name.
		addEventToStack("View", screenName);
	}

	/**
	 * タップイベントを送信する
	 * 
	 * @param label
	 *            タップしたオブジェクトのラベル
	 */
	public static void sendTapEvent(final String label) {
		// Recorded in the history as "[Tap]" followed by the label.
		sendRawEvent("UI", "Tap", label);
	}

	/**
	 * イベントを任意の値で送信する
	 * 
	 * @param category
	 * @param action
	 * @param label
	 */
	public static void sendRawEvent(final String category, final String action,
			final String label) {
		gaTracker.send(new HitBuilders.EventBuilder()//
				.setCategory(category)//
				.setAction(action)//
				.setLabel(label)//
				.build());

		addEventToStack(action, label);
	}

	/**
	 * 履歴にイベントを追加する
	 * 
	 * @param action
	 *            イベントのアクション名。(タップや表示の種別)
	 * @param label
	 *            イベントの対象に対するラベル。(タップしたview　や　開いたscreenName)
	 */
	private static void addEventToStack(final String action,
			final String label) {
		// Example: action "Tap" and label "ok" give "[Tap]ok".
		String eventName = String.format("[%s]%s", action, label);
		eventStack.add(eventName);

		// スタックに保持する履歴の数をチェック
		if (eventStack.size() > MAX_HISTORY_NUM) {
			// add appends at the tail, so the eighth entry evicts the oldest from the head and
			// seven remain.
			eventStack.removeFirst();
		}
	}

	/**
	 * Exceptionが発生した際に送信する
	 * 
	 * @param message
	 */
	public static void sendException(final String message) {
		// 送るエラーメッセージを作成する
		String newMessage = "";
		
		// The sections are joined without separators, each after its own *** heading.
		String date = "[ManualNotification] " + Moment.getFormattedCurrentTimestamp();
		newMessage += date;
		
		newMessage += "*** エラーメッセージ *** " + message;
		newMessage += "*** 端末情報 *** [osVersion] " + GlobalVars.osVersion + "[device] " + GlobalVars.device;
		newMessage += "*** 発生場所 *** " + getCallerInformation();
		newMessage += "*** メモリ状況 *** " + WNCommonUtil.getMemoryStatus();
		newMessage += "*** スタックトレース *** " + getCurrentThreadStackTrace();
		newMessage += "*** ユーザーID *** " + User.getUserIdForDisplayFromMe();

		// Manual reports are always sent as non-fatal.
		boolean isCrash = false;

		gaTracker.send(new HitBuilders.ExceptionBuilder()//
				.setDescription(newMessage)//
				.setFatal(isCrash)//
				.build());
	}

	/**
	 * メッセージを飛ばした個所の情報を取得する
	 * 
	 * @return
	 */
	public static String getCallerInformation() {
		// Index 4 is counted from the top of the trace, past the runtime's own frames, this method
		// and sendException; reached by another route, it reports a different frame.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		return ste.getClassName() + "#" + ste.getMethodName() + ":"
				+ ste.getLineNumber();
	}

	/**
	 * 現在のスタックトレースを取得する
	 * 
	 * @return
	 */
	public static String getCurrentThreadStackTrace() {
		String stackTrace = "";

		StackTraceElement[] stes = Thread.currentThread().getStackTrace();

		// WNTrackerで追加された要素を除いたスレッドが１つ目の場合以外
		if (stes.length > 3) {
			// トレースは最大10個まで
			int length = stes.length < 12 ? stes.length : 12;
			// The loop starts at 2 to skip the top frames and stops at most at 12, keeping up to
			// 10 frames; 20 frames give indices 2 to 11, and 5 frames give 2 to 4.
			for (int i = 2; i < length; i++) {
				// Frames are concatenated with no separator between them.
				stackTrace += stes[i].toString();
			}
		}

		return stackTrace;
	}

	private static void setExceptionReporter(Context context) {
	}

	private static class AnalyticsExceptionParser implements ExceptionParser {
		@Override
		public String getDescription(String thread, Throwable t) {
			// The exception's full stack trace comes last, after the user, device, event history
			// and thread name.
			return "UserId: " + User.getUserIdForDisplayFromMe() + ", Device: "
					+ GlobalVars.device + ", OsVersion: " + GlobalVars.osVersion
					+ ", EventStack: " + getStackedHistory(eventStack)
					+ ", Thread: " + thread + ", Exception: "
					+ ExceptionUtils.getStackTrace(t);
		}
	}

	private static String getStackedHistory(Deque<String> stackedEvent) {
		String history = "";

		int size = stackedEvent.size();
		// An empty history gives "", and otherwise entries run oldest to newest, for example
		// "[View]Home->[Tap]ok".
		if (size > 0) {
			history = StringUtils.join(stackedEvent, "->");
		}

		return history;
	}

}
