/*
 * Tells a user that an invitation is prohibited and offers two exits. The message names the
 * manager from the invitation map in the intent and the current user's name. The home button only
 * closes the screen. The logout button asks for confirmation, then logs out, broadcasts an
 * app-finish action within the process, calls openRegistActivity and closes this screen.
 */
package jp.sydatro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.invitation.InvitationOnClickListener;

public class ProhibitedInvitationActivity extends WNActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prohibited_invitation);
        setText();
        setLogoutButton();
        setHomeButton();
    }

    private void setText() {
        String managerName = getManagerName();

        final TextView textTop = (TextView) findViewById(R.id.invProhibitedTextTop);
        // getManagerName returns null when the intent, the map or the managerName key is missing,
        // and the string is formatted with that value anyway.
        textTop.setText(getString(R.string.invitation_prohibited_text_top, managerName));

        final TextView textMiddle = (TextView) findViewById(R.id.invProhibitedTextMiddle);
        textMiddle.setText(getString(
                R.string.invitation_prohibited_text_middle,
                User.me().getName()
        ));
    }

    private String getManagerName() {
        Map<String, String> invitationMap = getInvitationMap();
        if (invitationMap == null) {
            return null;
        }

        return invitationMap.get("managerName");
    }

    /**
     * Returns null when there is no intent or no invitationMap extra; the unchecked cast assumes a
     * map of strings.
     */
    private Map<String, String> getInvitationMap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        Serializable map = intent.getSerializableExtra("invitationMap");
        if (map == null) {
            return null;
        }

        return (HashMap<String, String>) map;
    }

    private void setLogoutButton() {
        findViewById(R.id.invProhibitedLogoutButton).setOnClickListener(new InvitationOnClickListener(this) {
            @Override
            protected void onClickView(View v) {
                logout();
            }
        });
    }

    private void logout() {
        // Kept so the inner listener can pass the activity itself, since this inside the anonymous
        // class refers to the listener.
        final ProhibitedInvitationActivity thisContext = this;

        WNConfirmDialog.show(this, null, getString(R.string.invitation_prohibited_logout_confirm),
                new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                // Order matters: log out first, then tell locally registered screens to finish,
                // then open the registration flow and close this one.
                Auth.logout(thisContext);

                Intent intent = new Intent();
                intent.setAction("jp.sydatro.android.APP_FINISH");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                new StartupHandler().openRegistActivity(thisContext);
                finish();
            }

            // On error nothing happens, so the user stays on this screen.
            @Override
            public void onError(String errorMessage, Object object) {

            }
        }));
    }

    private void setHomeButton() {
        findViewById(R.id.invProhibitedHomeButton).setOnClickListener(
                new InvitationOnClickListener(this) {
            @Override
            protected void onClickView(View v) {
                finish();
            }
        });
    }
}
