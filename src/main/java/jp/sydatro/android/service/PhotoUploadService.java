/*
 * Started service that uploads photos, chosen by media id, to the "firstUploadPhotos" API with an
 * optional album id, and shows progress in one notification. In onStartCommand the ids become file
 * paths; postUploadPhotos then shows a toast and the notification and starts an AsyncPostTask. The
 * response handler parses the body as JSON and passes it to a WNEventListener, whose callbacks end
 * the run. Each ending updates the notification, adjusts the FirstUpload counters, sends a local
 * finish or failure broadcast and stops the service. mBuilder is shared by every notification
 * update, so startNotificationProgress must run before any progress change.
 */
package jp.sydatro.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.MainActivity;
import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.AsyncPostTask;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.FirstUpload;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadService extends Service {
    private static final String UPLOAD_CHANNEL_ID = "upload";
    private NotificationCompat.Builder mBuilder;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service only works through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing id list or a path lookup failure is logged here. These happen before any
        // notification is created.
        try {
            postUploadPhotos(getResizedPhotos(getPhotoIds(intent)), intent.getStringExtra("albumId"));
        } catch (IOException e) {
            ExceptionReport.log(e);
        } catch (RuntimeException e) {
            ExceptionReport.log(e);
        }
        // If the process is killed, the upload isn't restarted.
        return START_NOT_STICKY;
    }

    private File[] getResizedPhotos(long[] ids) throws IOException {
        int len = ids.length;
        File[] photos = new File[len];
        FileSystem fs = new FileSystem(this);
        // The files keep the same order as the ids.
        for (int idx = 0; idx < len; idx++) {
            photos[idx] = new File(fs.getMediaPathById(ids[idx], FileSystem.MEDIA_TYPE_PHOTO));
        }
        return photos;
    }

    private long[] getPhotoIds(Intent intent) {
        long[] ids;
        // Rejects a null intent, a missing "photoIds" extra and an empty array alike.
        if (intent == null || (ids = intent.getLongArrayExtra("photoIds")) == null || ids.length == 0) {
            throw new RuntimeException("No photoIds.");
        }
        return ids;
    }

    private void postUploadPhotos(File[] photos, String albumId) {
        //アップロード開始を表示
        Toast.makeText(this, getString(R.string.notification_first_upload_start), Toast.LENGTH_LONG).show();
        // Must come before post, because the task's progress callbacks write to mBuilder.
        startNotificationProgress();
        post("firstUploadPhotos", photos, albumId);
    }

    private void post(String api, File[] photos, String albumId) {
        // photos.length goes to the handler so that the number of photos sent can be recorded once
        // the transfer reaches 100%.
        new AsyncPostTask(this, getClient(), api, photos, getParams(albumId), getHandler(api, photos.length)) {
            @Override
            protected void onPostExecute(Void param) {
                // When the task finishes, the bar is cleared and the message switches to the
                // sending text.
                changeNotificationProgressMessage(getString(R.string.progress_first_upload_sending), false);
            }
            @Override protected void onProgressUpdate(Integer... values) {
                changeNotificationProgressValue(values[0]);
            }
        }.execute();
    }

    private HashMap<String, String> getParams(String albumId) {
        HashMap<String, String> map = new HashMap<>();
        // album_id is sent only when given; otherwise the request carries no extra parameters.
        if (albumId != null) {
            map.put("album_id", albumId);
        }
        return map;
    }

    private AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(GlobalVars.userAgent);
        client.setTimeout(GlobalVars.TIMEOUT_MILLI_SEC);
        return client;
    }

    private AsyncHttpResponseHandler getHandler(final String api, final int count) {
        final WNEventListener listener = getEventListener();
            return new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body goes straight to the error path without using the listener.
                if (responseBody == null) {
                    afterUpdateOnError();
                } else {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        listener.success(api, json);
                    } catch (JSONException e) {
                        ExceptionReport.log(e);
                        // A body that isn't valid JSON is reported through the listener's error
                        // path.
                        listener.error(api, null);
                    }
                }
            }
            @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.error(api, null);
            }
            @Override public void onProgress(int bytesWritten, int totalSize) {
                // Example: 512000 of 1024000 bytes gives 50. At 100 or more the bytes are all
                // sent, so the photo count is recorded and the message switches to the processing
                // text.
                int per = (int) (bytesWritten / (double) totalSize * 100.0);
                if (per >= 100) {
                    FirstUpload.setLastUploadCount(count);
                    changeNotificationProgressMessage(getString(R.string.progress_first_upload_processing), false);
                } else {
                    changeNotificationProgressValue(per);
                }
            }
        };
    }

    private WNEventListener getEventListener() {
        return new WNEventListener(this, new WNEventListenerInterface() {
            @Override public void onSuccess(Object object) {
                afterUpdateOnSuccess(getCount(object));
            }
            @Override public void onError(String api, Object object) {
                afterUpdateOnError();
            }
        });
    }

    /**
     * A non-JSON object or a missing or non-integer "count" gives 0.
     */
    private int getCount(Object object) {
        int cnt = 0;
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            try {
                cnt = json.getInt("count");
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }
        return cnt;
    }

    /**
     * Shows success, adds the server's count to the running total, broadcasts the finish action,
     * clears the recorded last count, then stops the service.
     */
    private void afterUpdateOnSuccess(final int count) {
        changeNotificationProgressMessage(getString(R.string.notification_first_upload_success), true);
        FirstUpload.addCountSum(this, count);
        afterFinishUpdate(true);
        FirstUpload.unsetLastUploadCount();
        stop();
    }

    private void afterUpdateOnError() {
        changeNotificationProgressMessage(getString(R.string.notification_first_upload_failure), true);
         afterFinishUpdate(false);
        //エラーなのでエラーレポートを送る
        ExceptionReport.log(new RuntimeException("failure post: firstUploadPhotos.php"));
        FirstUpload.unsetLastUploadCount();
        stop();
    }

    private void stop() {
        stopSelf();
    }

    /* notification progress */
    private void startNotificationProgress() {
        initNotificationBuilder();
        showNotification();
    }

    private void changeNotificationProgressValue(int percentage) {
        // A determinate bar out of 100.
        mBuilder.setProgress(100, percentage, false);
        showNotification();
    }

    private void changeNotificationProgressMessage(String message, boolean isComplete) {
        // A (0, 0) progress removes the bar, and the icon changes only when the upload is
        // complete.
        mBuilder.setProgress(0, 0, false);
        mBuilder.setContentText(message);
        if (isComplete) {
            mBuilder.setSmallIcon(R.drawable.ic_notification);
        }
        showNotification();
    }

    /**
     * Builds the shared notification: app name as title, the preparing text, an empty bar out of
     * 100, and a tap that opens MainActivity.
     */
    private void initNotificationBuilder() {
        //SDK26以上ではチャンネル設定が必要
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating the channel again on a later upload keeps it as it is.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(UPLOAD_CHANNEL_ID, "アップロード", NotificationManager.IMPORTANCE_LOW));
            // From Android 12 a pending intent must say whether it is mutable; this one isn't.
            mBuilder = new NotificationCompat.Builder(this, UPLOAD_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.progress_first_upload_prepare))
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                    .setProgress(100, 0, false);
        } else {
            // Below API 26 the builder takes no channel id, and the pending intent is created with
            // flags 0.
            mBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.progress_first_upload_prepare))
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .setProgress(100, 0, false);
        }
    }

    private void showNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Always uses the same notification id, so each call replaces the single upload
        // notification.
        notificationManager.notify(GlobalVars.NOTIFICATION_ID_FIRST_UPLOAD, mBuilder.build());
    }

    private void afterFinishUpdate(final boolean isSuccess) {
        Intent intent = new Intent();
        // The action tells local receivers in the app whether the first upload finished or failed.
        intent.setAction(isSuccess ?
                "jp.sydatro.android.FINISH_FIRST_UPDATE" : "jp.sydatro.android.FAILURE_FIRST_UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
