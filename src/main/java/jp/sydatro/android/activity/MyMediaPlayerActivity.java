/*
 * Plays an MP4 whose address comes from the launching intent, with play, pause and stop buttons.
 * The player is created once in onCreate, and every button handler first checks that it exists.
 * Stopping re-prepares the player so Play can restart it. The player is released in onDestroy, or
 * earlier if re-preparing fails.
 */
package jp.sydatro.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNActivity;

/**
 * Mp4再生制御クラス
 */
public class MyMediaPlayerActivity extends WNActivity implements View.OnClickListener{
    /** ログ識別名. */
    private static final String TAG = MediaPlayer.class.getSimpleName();

    /** メディアプレイヤー. */
    private MediaPlayer mediaPlayer = null;

    private Button button_Play,button_Pause,button_Stop;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //　メディアプレイヤーのレイアウトxmlファイルを設定
        setContentView(R.layout.activity_media_player);

        // 再生ボタンの設定
        button_Play = (Button) findViewById(R.id.Button01);
        button_Play.setOnClickListener(this);
        // 一時停止ボタンの設定
        button_Pause = (Button) findViewById(R.id.Button02);
        button_Pause.setOnClickListener(this);
        // 停止ボタンの設定
        button_Stop = (Button) findViewById(R.id.Button03);
        button_Stop.setOnClickListener(this);

        // インスタンス生成
        mediaPlayer = MediaPlayer.create(this,getMovieUrl());
    }

    @Override
    public void onDestroy() {
        // Releases the player's native resources; nulling it makes any late click a no-op.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 動画のURLをインテントから取得
     */
    private Uri getMovieUrl(){
        final Intent intent = getIntent();
        // Appends the extension to the extra, e.g. "clip" becomes "clip.mp4".
        return Uri.parse(intent.getStringExtra("movieUrl")+".mp4");
    }

    @Override
    public void onClick(final View v) {
        // MediaPlayer.create returns null when it cannot prepare the source, and the player is
        // also nulled after a failed re-prepare.
        if (mediaPlayer == null) {
            return;
        }
        if (v == button_Play) {
            // Ignored while playing, so repeated taps do not restart playback.
            if(!mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }

        }else if (v == button_Pause) {
            mediaPlayer.pause();

        }else if (v == button_Stop) {
            if(mediaPlayer.isPlaying()){
                // After stop() a MediaPlayer must be prepared again before start() is allowed, so
                // Play works again after Stop. Stop does nothing unless playback is running.
                mediaPlayer.stop();
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    // 再準備に失敗した場合はプレイヤーを解放する
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }
}
