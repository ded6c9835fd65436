/*
 * Plays one video in a VideoView, taken either from a Photo passed in the Intent or from raw
 * "movieUrl"/"thumbUrl" extras, and surrounds it with date editing, deletion, saving to the
 * gallery and a family comment panel. onCreate binds the views, reads the Intent, arms a delayed
 * slow-network alert, fills the date and message, then wires the player and sets its URI. The
 * shared flags isPrepared and isShowingAlert decide whether the prepared callback or the alert's
 * confirm callback is the one that calls play(). All button taps go through one onClick that
 * branches on view id, and the gallery download keeps its progress handler in a field so onDestroy
 * can dismiss its dialog.
 */
package jp.sydatro.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.adapter.AlbumFamilyCommentAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.ReplyFactory;
import jp.sydatro.android.network.AsyncHttpFileDownload;
import jp.sydatro.android.network.AsyncHttpFileDownloadProgressHandler;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerActivity extends WNActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "VideoPlayerActivity";

    private ViewHolder mHolder;
    private Photo mPhoto;
    /**
     * True only when the Intent carried a Photo; onClick uses it to choose which controls come
     * back when playback is closed.
     */
    private boolean isFullMode = false;
    private WNDatePicker datepicker;
    private Album mAlbum;
    private AsyncHttpFileDownloadProgressHandler mProgressHandler;
    /**
     * Screen this player was opened from; may be null when the extra is absent, which is harmless
     * because equals is called on the enum constants.
     */
    private GlobalVars.From from;

    /** 動画再生が開始されるまでの想定リミット時間(ms)。超えるとNetwork繋がってないようだぜアラートを表示する。 */
    private static final int SLOW_NETWORK_ALERT_TIME = 10000;

    /** ↑のアラートのためのHandler */
    private Handler mSlowNetworkAlertHandler = new Handler();

    /**
     * Set only by the prepared callback; read both by the slow-network runnable and by the alert's
     * confirm callback, so whichever happens last starts playback.
     */
    private boolean isPrepared = false;

    /** 接続が遅い旨のアラートが表示されているかどうか */
    private boolean isShowingAlert = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: init binds mHolder and reads mPhoto, which setDateText, setTweetText and
        // setVideoView all depend on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        init();
        setDateText();
        setTweetText();
        setVideoView();
    }

    @Override
    public void onDestroy() {
        // Non-null only after a gallery download has been started, so the download's dialog does
        // not outlive the activity.
        if (mProgressHandler != null) {
            mProgressHandler.dismiss();
        }
        super.onDestroy();
    }

    private void setVideoView() {
        setOnClickListener();
        datepicker = new WNDatePicker(this);

        // The date picker starts at the photo's date, or at today when the player was opened with
        // URLs only.
        if (mPhoto != null) {
            datepicker.initDate(mPhoto.data_date);
        } else {
            datepicker.initDateAsCurrentDate();
        }

        String thumbUrlString = getMovieThumbUrlString();

        // A null or empty thumbnail string leaves the thumbnail view unloaded instead of passing
        // it to Picasso.
        if (thumbUrlString != null && !thumbUrlString.equals("")) {
            PicassoBuilder.with(this).load(thumbUrlString).noFade().into(mHolder.videoThumb);
        }

        // When the slow-network alert is on screen, playback is deferred; the alert's onSuccess
        // sees isPrepared and calls play() itself.
        mHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                if (!isShowingAlert) {
                    play();
                }
            }
        });

        // At the end of playback the close button reappears so the user can return to the
        // thumbnail state.
        mHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHolder.btnCloseVideo.setVisibility(View.VISIBLE);
            }
        });

        // Both listeners are registered before the URI is set, since setting the URI is what
        // starts preparing the video.
        Uri uri = getMovieUri();
        mHolder.videoView.setVideoURI(uri);
        mHolder.videoView.setMediaController(new MediaController(this));
    }

    /**
     * Hides the thumbnail, loading spinner and close button and starts playback; both automatic
     * start paths end here.
     */
    private void play() {
        mHolder.thumbView.setVisibility(View.GONE);
        mHolder.btnCloseVideo.setVisibility(View.INVISIBLE);
        mHolder.loading.setVisibility(View.GONE);
        mHolder.btnPlay.setVisibility(View.VISIBLE);
        mHolder.videoView.start();
    }

    private void init() {
        setHolder();
        setPhotoAndAlbumFromIntent();
        setSlowNetworkAlert();  // 遅いよアラート
        // Reset after the alert is armed; the alert only fires after SLOW_NETWORK_ALERT_TIME, so
        // this cannot race with it.
        isPrepared = false;
   }

    // Intent情報の取り込み
    private void setPhotoAndAlbumFromIntent() {
        Intent intent = getIntent();
        // A Photo extra switches on full mode; without "albumId" mAlbum stays null, which the
        // delete dialog treats like the default album.
        Photo photo = (Photo) intent.getSerializableExtra("photo");
        String albumId = intent.getStringExtra("albumId");
        from = (GlobalVars.From) intent.getSerializableExtra("from");
        if (photo != null) {
            mPhoto = photo;
            isFullMode = true;
        }
        if (albumId != null) {
            mAlbum = Album.loadById(Album.class, albumId);
        }
    }

    /**
     * Requires a non-null URL from the photo or the "movieUrl" extra. An http string ending in
     * "/v/12" becomes one ending in "/v/12.mp4", one already ending in ".mp4" is kept, and a
     * string not starting with http is parsed unchanged.
     */
    private Uri getMovieUri() {
        String movieUrlString;
        if (mPhoto != null) {
            movieUrlString = mPhoto.getMovieUrl();
        } else {
            movieUrlString = getIntent().getStringExtra("movieUrl");
        }
        // String.matches must match the whole string, so "http.*" means "starts with http" (https
        // included) and ".*\\.mp4$" means "ends with .mp4", both case-sensitive.
        if (movieUrlString.matches("http.*")) {
            if (movieUrlString.matches(".*\\.mp4$")) {
                return Uri.parse(movieUrlString);
            } else {
                return Uri.parse(movieUrlString + ".mp4");
            }
        } else {
            return Uri.parse(movieUrlString);
        }
    }

    private String getMovieThumbUrlString() {
        String thumbUrlString;
        if (mPhoto != null) {
            thumbUrlString = mPhoto.getMovieThumbUrl();
        } else {
            thumbUrlString = getIntent().getStringExtra("thumbUrl");
        }
        return thumbUrlString;
    }

    private void setDateText() {
        if (mPhoto != null) {
            // Month and day are not zero padded in this Japanese long format; only shown when a
            // Photo supplies data_date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
            Date d = Moment.dateFromString(mPhoto.data_date);
            mHolder.txtDate.setText(sdf.format(d.getTime()));
        }
    }

    private void setTweetText() {
        if (mPhoto != null) {
            mHolder.txtTweet.setText(mPhoto.message);
        }
    }

    /** 遅ない?が発生した場合に、アラートを表示する */
    private void setSlowNetworkAlert() {
        isShowingAlert = false;
        final Activity activity = this;
        // After SLOW_NETWORK_ALERT_TIME the runnable checks whether the video is still unprepared
        // and the activity still open; only then is the confirm dialog shown and a tracking event
        // sent with the current user's id.
        mSlowNetworkAlertHandler.postDelayed(new Runnable() {
            public void run() {
                if (activity == null) {
                    WNTracker.sendException("postDelayedのrunにおいて、activity == null");
                    return;
                }
                if (!isPrepared && activity != null && !activity.isFinishing()) {
                    // While this flag is true the prepared callback does not start playback, so
                    // video never plays behind the dialog.
                    isShowingAlert = true;
                    WNTracker.sendRawEvent("video", "SlowNetworkAlert", "user_id = " + User.me().user_id);
                    WNConfirmDialog.show(activity, getString(R.string.video_slow_network_alert_title), getString(R.string.video_slow_network_alert_message), new WNEventListener(VideoPlayerActivity.this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(Object data) {
                            // Confirming clears the flag and plays at once if preparation finished
                            // while the dialog was open; otherwise the prepared callback will play
                            // later.
                            isShowingAlert = false;
                            if (isPrepared) {
                                play();
                            }
                        }

                        @Override
                        public void onError(String message, Object data) {
                            // Declining the alert closes the player.
                            finish();
                        }
                    }));
                }
            }
        }, SLOW_NETWORK_ALERT_TIME);
    }

    private void setOnClickListener() {
        // The video takes a touch listener rather than a click listener so that toggling the close
        // button does not swallow MediaController's own touch handling.
        mHolder.videoView.setOnTouchListener(this);
        mHolder.btnCloseVideo.setOnClickListener(this);
        mHolder.btnFinish.setOnClickListener(this);
        mHolder.btnEditDate.setOnClickListener(this);
        mHolder.btnPlay.setOnClickListener(this);
        mHolder.btnDeleteItem.setOnClickListener(this);
        mHolder.btnActionMenu.setOnClickListener(this);
        mHolder.btnShowComment.setOnClickListener(this);
        mHolder.btnCloseComment.setOnClickListener(this);
        mHolder.layoutFamilyComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing playback restores the thumbnail layout in one of three ways: from SCHOOL or POST
        // only the finish button is offered, in URL-only mode finish and the action menu are
        // offered, and in full mode the other buttons keep their current visibility.
        if (v.getId() == R.id.btnCloseVideo) {
            if (GlobalVars.From.SCHOOL.equals(from) || GlobalVars.From.POST.equals(from)) {
                mHolder.thumbView.setVisibility(View.VISIBLE);
                mHolder.controllerView.setVisibility(View.VISIBLE);
                mHolder.btnCloseVideo.setVisibility(View.INVISIBLE);
                mHolder.loading.setVisibility(View.GONE);
                mHolder.btnPlay.setVisibility(View.VISIBLE);
                mHolder.videoView.setVisibility(View.INVISIBLE);
                mHolder.btnFinish.setVisibility(View.VISIBLE);
                mHolder.btnEditDate.setVisibility(View.GONE);
                mHolder.btnDeleteItem.setVisibility(View.GONE);
                mHolder.btnActionMenu.setVisibility(View.GONE);
                mHolder.btnShowComment.setVisibility(View.GONE);
                mHolder.btnCloseComment.setVisibility(View.GONE);
                return;
            }
            if (!isFullMode) {
                mHolder.thumbView.setVisibility(View.VISIBLE);
                mHolder.controllerView.setVisibility(View.VISIBLE);
                mHolder.btnCloseVideo.setVisibility(View.INVISIBLE);
                mHolder.loading.setVisibility(View.GONE);
                mHolder.btnPlay.setVisibility(View.VISIBLE);
                mHolder.videoView.setVisibility(View.INVISIBLE);
                mHolder.btnFinish.setVisibility(View.VISIBLE);
                mHolder.btnEditDate.setVisibility(View.GONE);
                mHolder.btnDeleteItem.setVisibility(View.GONE);
                mHolder.btnActionMenu.setVisibility(View.VISIBLE);
                mHolder.btnShowComment.setVisibility(View.GONE);
                mHolder.btnCloseComment.setVisibility(View.GONE);
            } else {
                mHolder.thumbView.setVisibility(View.VISIBLE);
                mHolder.controllerView.setVisibility(View.VISIBLE);
                mHolder.btnCloseVideo.setVisibility(View.INVISIBLE);
                mHolder.loading.setVisibility(View.GONE);
                mHolder.btnPlay.setVisibility(View.VISIBLE);
                mHolder.videoView.setVisibility(View.INVISIBLE);
            }
        }
        // Shows the spinner and starts the VideoView directly, without going through play(), so
        // this path does not hide the spinner or thumbnail itself.
        if (v.getId() == R.id.btnPlay) {
            mHolder.videoView.setVisibility(View.VISIBLE);
            mHolder.loading.setVisibility(View.VISIBLE);
            mHolder.btnPlay.setVisibility(View.INVISIBLE);

            mHolder.videoView.start();
        }
        if (v.getId() == R.id.btnFinish) {
            finish();
        }
        if (v.getId() == R.id.btnEditDate) {
            updateDataDate();
        }
        if (v.getId() == R.id.btnDeleteItem) {
            showDeleteItemDialog();
        }
        if (v.getId() == R.id.btnActionMenu) {
            showActionMenu();
        }
        if (v.getId() == R.id.btnShowComment) {
            showReactionComment();
        }
        // Tapping the comment overlay or its close button hides the overlay, and only if it is
        // currently shown.
        if (v.getId() == R.id.layoutFamilyComment || v.getId() == R.id.btnCloseComment) {
            if (mHolder.layoutFamilyComment.isShown()) {
                mHolder.layoutFamilyComment.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.video) {
            // Each touch on the video flips the close button between visible and invisible.
            mHolder.btnCloseVideo.setVisibility(mHolder.btnCloseVideo.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
        // Returning false leaves the event unconsumed, so the VideoView still handles it and
        // toggles its MediaController.
        return false;
    }

    private void updateDataDate() {
        // Without a Photo there is no date to edit, so the button does nothing.
        if (mPhoto == null) {
            return;
        }
        final Activity activity = this;
        Date date = Moment.dateFromString(mPhoto.data_date);

        // The picker title is the current date plus the weekday in parentheses from
        // Moment.getYoubi.
        String dateString = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN).format(date);
        dateString += "(" + Moment.getYoubi(date) + ")";
        datepicker.show(dateString, new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(final Object data) {
                // The selected day is sent with a midnight time, while dateStringH is the Japanese
                // display form used for the label on success.
                final String dateString = datepicker.getSelectedDateString() + " 00:00:00";
                final String dateStringH = datepicker.getSelectedDateJString();
                mPhoto.updateDateAsToDBAndNet(dateString, new WNEventListener(VideoPlayerActivity.this, new WNEventListenerInterface() {
                    public void onSuccess(Object object) {
                        // The network callback may arrive after the activity closed, so it bails
                        // out before touching views or showing a toast.
                        if (activity == null || activity.isFinishing()) return;
                        mHolder.txtDate.setText(dateStringH);
                        Toast.makeText(activity, "写真の日付を変更しました", Toast.LENGTH_LONG).show();
                    }

                    public void onError(String message, Object object) {
                        if (activity == null || activity.isFinishing()) return;
                        // Any failure of the update is reported as the chosen date being in the
                        // future.
                        WNAlertDialog.show(activity, "エラー", "今日かそれ以前の日付を選択してください。");
                    }
                }));
            }

            // Cancelling the picker changes nothing.
            public void onError(String message, Object object) { }
        }));
    }

    private void showDeleteItemDialog() {
        final Activity activity = this;
        String title = null;
        String message = null;

        // The wording depends on scope: a missing or default album means the video is removed
        // everywhere, another album removes it only from that album.
        if (mAlbum == null || mAlbum.isDefaultAlbum()) {
            message = "動画を削除しますか？ 全てのアルバムから動画は削除されます。";
        } else {
            message = "動画を削除しますか？このアルバムから動画は削除されますが「すべての写真」には残ります。";
        }

        // The album delete API takes a list, so the single photo id is wrapped in a one-element
        // list; mPhoto must be non-null here.
        final ArrayList<String> selectedPhotoIds = new ArrayList<String>();
        selectedPhotoIds.add(mPhoto.photo_id);
        WNConfirmDialog.show(this, title, message, new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object object) {
                // Without an album the video is deleted through the default album, everywhere.
                (mAlbum != null ? mAlbum : Album.findAlbumOrDefault(null)).deletePhotosFromDBAndNet(getApplicationContext(), selectedPhotoIds, new WNEventListener(VideoPlayerActivity.this, new WNEventListenerInterface() {
                    public void onSuccess(Object object) {
                        // After a successful delete the toast uses the application context because
                        // the activity is finished right after.
                        Toast.makeText(getApplicationContext(), "動画を削除しました", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    public void onError(String message, Object object) {
                        WNAlertDialog.show(activity, "エラー", "動画は削除されませんでした。");
                    }
                }));
            }

            public void onError(String message, Object object) { }
        }));
    }

    private void showActionMenu() {
        final Activity activity = this;
        // Index 0 saves to the gallery; index 1 ("Cancel") falls to default and does nothing.
        final String[] items = {"ギャラリーに保存する", "キャンセル" };
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                switch (i) {
                    case 0:
                        // Saving needs external storage; without it only an error dialog with a
                        // no-op button is shown.
                        if (!FileSystem.isSdcard()) {
                            WNAlertDialog.show(activity, "エラー", getString(R.string.no_sd_card_message), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else {
                            downloadAndSaveMovie();
                        }
                        break;
                    default:
                }
            }
        });
        alert.show();
    }

    private void downloadAndSaveMovie() {
        final String urlString = getMovieUri().toString();
        // The file name is the storage folder plus "wn", the current epoch milliseconds and
        // ".mp4", so repeated saves get distinct names.
        final File outputFile = new File(GlobalVars.sdcardFolder + "wn" + new Date().getTime() + ".mp4");

        mProgressHandler = new AsyncHttpFileDownloadProgressHandler();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("動画をダウンロード中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // The dialog cannot be dismissed with Back; the only way out before completion is its
        // Cancel button.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling goes through the task stored on the handler, which is null only
                // before execute is reached.
                if (mProgressHandler.asyncfiledownload != null) {
                    mProgressHandler.asyncfiledownload.cancel(true);
                }
            }
        });
        mProgressHandler.progressDialog = progressDialog;
        final Activity activity = this;
        // The handler gets its dialog, completion listener and task before the first message is
        // sent and the dialog is shown.
        mProgressHandler.callbackListener = new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object object) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(outputFile.toString());
                Long duration = 0L;
                try {
                    // extractMetadata returns null when no duration is found, and
                    // Long.parseLong(null) throws NumberFormatException, so such a file is kept on
                    // disk but not registered with the gallery.
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (NumberFormatException e) {
                    ExceptionReport.log(e);
                    return;
                } finally {
                    // The retriever is released in finally so the early return on a bad duration
                    // does not leak it.
                    FileSystem.releaseRetriever(retriever);
                }
                FileSystem.registVideoToAndroidDB(activity, outputFile.toString(), "video/mp4", duration);
                if (activity != null && !activity.isFinishing())
                	Toast.makeText(activity, "端末のギャラリーに保存しました", Toast.LENGTH_SHORT).show();
            }

            public void onError(String message, Object object) {
                // A failed or cancelled download deletes the partial output file.
                outputFile.delete();
            }
        });
        mProgressHandler.asyncfiledownload = new AsyncHttpFileDownload(this, urlString, outputFile);
        mProgressHandler.asyncfiledownload.execute();
        mProgressHandler.sendEmptyMessage(0);
        progressDialog.show();
    }

    private void showReactionComment() {
        final ArrayList<Reply> replies = new ArrayList<Reply>();
        final ListView commentListView = (ListView) findViewById(R.id.listFamilyComment);
        final TextView txtNoComment = (TextView) findViewById(R.id.txtNoComment);
        txtNoComment.setVisibility(View.GONE);
        // The list is cleared with an empty adapter and the spinner shown before the request, so
        // stale replies from an earlier open are not displayed.
        commentListView.setAdapter(new AlbumFamilyCommentAdapter(this.getApplicationContext(), new ArrayList<Reply>()));
        ((RelativeLayout) findViewById(R.id.layoutFamilyComment)).setVisibility(View.VISIBLE);
        findViewById(R.id.commentLoading).setVisibility(View.VISIBLE);
        // Replies are fetched by the photo id, so this needs mPhoto; the response is expected as
        // data.replies, a JSON array.
        Reply.getRepliesByObjectId(this, mPhoto.photo_id, new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object object) {
                findViewById(R.id.commentLoading).setVisibility(View.GONE);
                Boolean isExist = false;
                JSONArray repliesArray;
                try {
                    JSONObject jsonData = (JSONObject) object;
                    repliesArray = jsonData.getJSONObject("data").getJSONArray("replies");
                    int length = repliesArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = repliesArray.getJSONObject(i);
                        Reply reply = ReplyFactory.createByType(json);
                        replies.add(reply);
                    }
                } catch (Exception e) {
                    ExceptionReport.log(e);
                }
                if (replies.size() > 0) {
                    AlbumFamilyCommentAdapter albumFamilyCommentAdapter = new AlbumFamilyCommentAdapter(getApplicationContext(), replies);
                    commentListView.setAdapter(albumFamilyCommentAdapter);
                    isExist = true;
                }

                // An empty or unparsable result shows the no-comment text instead of the list.
                if (isExist) {
                    commentListView.setVisibility(View.VISIBLE);
                    txtNoComment.setVisibility(View.GONE);
                } else {
                    commentListView.setVisibility(View.GONE);
                    txtNoComment.setVisibility(View.VISIBLE);
                }
            }

            public void onError(String message, Object data) {
                // On error only the spinner is hidden; the panel stays open with its empty list.
                findViewById(R.id.commentLoading).setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Cached view references, filled once by setHolder so click and touch handlers avoid repeated
     * findViewById calls.
     */
    private class ViewHolder {
        WNImageButton btnActionMenu;
        WNImageButton btnCloseComment;
        WNImageButton btnCloseVideo;
        WNImageButton btnDeleteItem;
        WNImageButton btnEditDate;
        WNImageButton btnFinish;
        WNImageButton btnPlay;
        WNImageButton btnShowComment;
        View controllerView;
        View layoutFamilyComment;
        ProgressBar loading;
        View thumbView;
        TextView txtDate;
        TextView txtTweet;
        WNImageView videoThumb;
        VideoView videoView;
    }

    private void setHolder() {
        // Must run before anything reads mHolder; the casts assume the view types declared in
        // activity_video_player.
        mHolder = new ViewHolder();
        mHolder.thumbView = findViewById(R.id.thumbView);
        mHolder.videoThumb = (WNImageView) findViewById(R.id.videoThumb);
        mHolder.txtDate = (TextView) findViewById(R.id.txtDate);
        mHolder.txtTweet = (TextView) findViewById(R.id.txtTweet);
        mHolder.videoView = (VideoView) findViewById(R.id.video);
        mHolder.btnCloseVideo = (WNImageButton) findViewById(R.id.btnCloseVideo);
        mHolder.btnFinish = (WNImageButton) findViewById(R.id.btnFinish);
        mHolder.btnEditDate = (WNImageButton) findViewById(R.id.btnEditDate);
        mHolder.btnPlay = (WNImageButton) findViewById(R.id.btnPlay);
        mHolder.loading = (ProgressBar) findViewById(R.id.loading);
        mHolder.controllerView = findViewById(R.id.controllerView);
        mHolder.btnDeleteItem = (WNImageButton) findViewById(R.id.btnDeleteItem);
        mHolder.btnActionMenu = (WNImageButton) findViewById(R.id.btnActionMenu);
        mHolder.btnShowComment = (WNImageButton) findViewById(R.id.btnShowComment);
        mHolder.btnCloseComment = (WNImageButton) findViewById(R.id.btnCloseComment);
        mHolder.layoutFamilyComment = findViewById(R.id.layoutFamilyComment);
    }
}
