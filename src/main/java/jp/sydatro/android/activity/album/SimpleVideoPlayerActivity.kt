/*
 * Plays the movie of a single Photo and nothing else. onCreate sets the layout, attaches a
 * MediaController, points the VideoView at the photo's movie URI and starts it. The prepared
 * callback hides the loading view, and the completion callback closes the screen.
 */
package jp.sydatro.android.activity.album

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import jp.sydatro.android.util.Extra

/**
 * クリックした動画だけしか再生しないプレイヤー
 */
class SimpleVideoPlayerActivity : AppCompatActivity() {

    private val video: VideoView by lazy { findViewById<VideoView>(R.id.video_view) }
    private val loading: View by lazy { findViewById<View>(R.id.video_loading) }
    /**
     * Supplied through the Extra delegate and first read in onCreate for the movie URI.
     */
    internal val photo: Photo by Extra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_simple_video_player)

        video.setMediaController(MediaController(this))
        val uri = photo.movieUri
        video.setVideoURI(uri)
        video.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            loading.visibility = View.GONE
        })
        video.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            finish()
        })
        video.start()
    }
}
