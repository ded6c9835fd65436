/*
 * Records analytics events through the Amazon Mobile Analytics SDK, using one manager held in a
 * static field that all instances share. init must run first; until it succeeds, send,
 * resumeSession and submitEvents return without doing anything. Each instance is built through the
 * Lombok builder with an event name and attributes, and send records one event carrying them.
 * submitEvents pauses the session before uploading the queued events.
 */
package jp.sydatro.android.util.tracker;

import android.content.Context;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import java.util.Map;

import jp.sydatro.android.R;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

/**
 * AWSを使用して行動を分析するクラス
 */
public class AWSTracker {
    /**
     * Set only by init and stays null when initialization throws, which is why every method checks
     * it.
     */
    private static MobileAnalyticsManager manager;

    @NonNull
    private String name;
    private Map<String, String> attrs;

    @Builder
    AWSTracker(@NonNull String name, @Singular Map<String, String> attrs) {
        this.name = name;
        this.attrs = attrs;
    }

    public static void init(Context context) {
        try {
            // The app id and identity pool id come from string resources; an
            // InitializationException leaves the manager null.
            manager = MobileAnalyticsManager.getOrCreateInstance(context, context.getString(R.string.aws_app_id), context.getString(R.string.aws_identity_pool_id));
        } catch (InitializationException e) {
            // 初期化に失敗した場合は何もしない
        }
    }

    public void send() {
        if(manager == null) {
            return;
        }
        AnalyticsEvent event = manager.getEventClient().createEvent(name);

        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            event.addAttribute(entry.getKey(), entry.getValue());
        }
        manager.getEventClient().recordEvent(event);
    }

    public static void resumeSession() {
        if(manager == null) {
            return;
        }
        manager.getSessionClient().resumeSession();
    }

    public static void submitEvents() {
        if(manager == null) {
            return;
        }
        // The session is paused before the event client uploads.
        manager.getSessionClient().pauseSession();
        manager.getEventClient().submitEvents();
    }


    public static MobileAnalyticsManager getManagerForKt() {
        return manager;
    }
}
