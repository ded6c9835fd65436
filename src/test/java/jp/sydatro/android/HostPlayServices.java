package jp.sydatro.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out: Google Play services keeps the dynamic link (App
 * Invite) that the user opened before the app was installed, and hands it to the app's
 * AppInvite.AppInviteApi.getInvitation (the library's implementation class). Without such a link
 * the library's own call runs (no Play services here: it never answers).
 */
@Implements(className = "com.google.android.gms.internal.appinvite.zzf", isInAndroidSdk = false)
public class HostPlayServices {
    /** The link waiting in Play services, handed to the next getInvitation; null if none. */
    public static String pendingLink;

    @RealObject
    private Object api;

    @Implementation
    protected PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
            boolean autoLaunch) {
        if (pendingLink == null) return reflector(AppInviteApi.class, api).getInvitation(client, activity, autoLaunch);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingLink));
        pendingLink = null;
        return PendingResults.immediatePendingResult(new AppInviteInvitationResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }

            @Override
            public Intent getInvitationIntent() {
                return link;
            }
        });
    }

    @Resetter
    public static void reset() {
        pendingLink = null;
    }

    @ForType(className = "com.google.android.gms.internal.appinvite.zzf")
    interface AppInviteApi {
        @Direct
        PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunch);
    }
}
