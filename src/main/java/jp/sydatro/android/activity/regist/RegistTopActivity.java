/*
 * Entry screen of registration, offering a start-registration button and a login link. On create
 * it does four things: registers a dynamic-link handler that stores an official account id and a
 * school flag in preferences, copies the default stamps in the background, tracks the screen and
 * sets the NotRegistered local notification. Each resume shows the invitation dialog from the
 * "invitationMap" extra, then handles push-notification extras. Both steps clear what they used,
 * so one intent is acted on once. onNewIntent swaps in the new intent so the next resume handles
 * it. Destroying the screen while not logged in sends the APP_FINISH local broadcast.
 */
package jp.sydatro.android.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.util.DynamicLinkReceiver;
import jp.sydatro.android.util.LocalNotification;
import jp.sydatro.android.util.LoginStarter;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.invitation.InvitationFirstDialog;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.stamp.DefaultStampCopyTask;
import jp.sydatro.android.util.tracker.RegistrationTracker;

import org.apache.commons.lang3.StringUtils;

public class RegistTopActivity extends RegistBaseWithoutBarActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Query parameter names read from the dynamic-link URI.
     */
    private static final String KEY_SCHOOL = "school";
    private static final String KEY_OFFICIAL_ACCOUNT_ID = "official_account_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDynamicLinkReceiver();
        this.setContentView(R.layout.activity_regist_top);
        this.setOnClickListener();
        this.downloadDefaultStamps();
        RegistrationTracker.trackScreenRegistrationTop();
        LocalNotification.Kind.NotRegistered.set(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The invitation dialog reads the intent before treatNotification replaces it with an
        // empty one.
        this.showInvitationDialog();
        this.treatNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so the onResume that follows works on the new extras.
        this.setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.registButton) {
            this.startActivity(new Intent(this, GuidanceActivity.class));
            // Opens the guidance screen with no transition animation.
            this.overridePendingTransition(0, 0);
            RegistrationTracker.trackStartButtonOnRegistrationTopTap();
        }
        if (v.getId() == R.id.loginButton) {
            LoginStarter.exec(this);
            RegistrationTracker.trackLoginLinkOnRegistrationTopTap();
        }
    }

    private void setDynamicLinkReceiver() {
        DynamicLinkReceiver receiver = new DynamicLinkReceiver();
        receiver.register(this, new ResultCallback<AppInviteInvitationResult>() {
            @Override
            public void onResult(@NonNull AppInviteInvitationResult res) {
                // Results that are unsuccessful, or that have no intent or data URI, are ignored.
                if (!res.getStatus().isSuccess()) return;
                Intent intent = res.getInvitationIntent();
                if (intent == null || intent.getData() == null) return;

                // A missing or non-numeric parameter parses to -1, and only positive ids are
                // stored. Example: "official_account_id=12" stores 12 under
                // "default_official_account"; "0" stores nothing.
                int officialAccountId = WNCommonUtil.parseInt(intent.getData().getQueryParameter(KEY_OFFICIAL_ACCOUNT_ID), -1);
                if (officialAccountId > 0) WNSharedPreferences.INSTANCE.putInt(RegistTopActivity.this, "default_official_account", officialAccountId);

                // The presence of the "school" parameter, with any value, sets the
                // "from_school_link" flag.
                if (intent.getData().getQueryParameter(KEY_SCHOOL) != null) {
                    WNSharedPreferences.INSTANCE.flagUp(RegistTopActivity.this, "from_school_link");
                }
            }
        });
    }

    private void setOnClickListener() {
        this.findViewById(R.id.registButton).setOnClickListener(this);
        this.findViewById(R.id.loginButton).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Sent only while no user is logged in, to whatever receivers listen for APP_FINISH.
        if (!Auth.isLogin()) {
            Intent intent = new Intent();
            intent.setAction("jp.sydatro.android.APP_FINISH");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        super.onDestroy();
    }

    private void downloadDefaultStamps() {
        // Runs the copy task and shows an alert only when the task reports an error.
        new DefaultStampCopyTask(RegistTopActivity.this) {
            @Override
            protected void onPostExecute(Void aVoid) {
                if (this.isError()) alertDownloadError();
            }
        }.execute();
    }

    private void alertDownloadError() {
        WNAlertDialog.show(RegistTopActivity.this,
                this.getString(R.string.dialog_title_error),
                this.getString(R.string.stamp_copy_error));
    }

    private void showInvitationDialog() {
        HashMap<String, String> context = this.getInvitationMap();
        if (context != null) {
            // A map with "errorMsg" shows that message in an error dialog. Any other map opens
            // InvitationFirstDialog with the map's entries.
            if (context.containsKey("errorMsg")) {
                WNAlertDialog.show(this, "エラー", context.get("errorMsg"));
            } else {
                InvitationFirstDialog firstDialog = new InvitationFirstDialog(this, context, true);
                firstDialog.show();
            }
            // Removes the extra so later resumes don't show the dialog again.
            this.getIntent().removeExtra("invitationMap");
        }
    }

    /**
     * Raw cast of the serializable extra; returns null when the intent carries no invitation map.
     */
    protected HashMap<String, String> getInvitationMap() {
        return (HashMap) this.getIntent().getSerializableExtra("invitationMap");
    }

    protected void sendScreenView() {
        if (this.getInvitationMap() != null) {
            WNTracker.sendScreenView("invited-" + this.getClass().getSimpleName());
        } else {
            super.sendScreenView();
        }
    }

    /**
     * プッシュ通知タップ時の処理
     */
    private void treatNotification() {
        Intent intent = this.getIntent();
        if (intent == null) return;

        String launchPage = intent.getStringExtra("launchPage");
        // Only launchPage "guideForInvited" opens a web view, passing pageTitle and url straight
        // through from the notification extras.
        if (launchPage != null && !launchPage.equals("") && launchPage.equals("guideForInvited")) {
            Intent mintent = new Intent(this, WebViewActivity.class);
            mintent.putExtra("pageTitle", intent.getStringExtra("pageTitle"));
            mintent.putExtra("url", intent.getStringExtra("url"));
            startActivity(mintent);
        }

        String trackingKey = intent.getStringExtra("trackingKey");
        if(StringUtils.isNotEmpty(trackingKey)) {
            // The event name is the tracking key plus "Tap", for example "abc" becomes "abcTap".
            new EventTracker(trackingKey + "Tap").track();
        }

        // Swaps in an empty intent so repeated resumes neither reopen the page nor track the tap
        // again; this also drops every other extra.
        this.setIntent(new Intent());
    }
}
