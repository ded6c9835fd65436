/*
 * Binds rows of a MediaStore video cursor to grid cells, showing each video's thumbnail and its
 * duration as minutes and seconds. A video is dimmed when WNCommonUtil.isOverMaxDuration reports
 * it as too long. newView builds a SelectMovieGridItemView and stores a ViewHolder in its tag.
 * bindView reads the id and duration from the cursor, copies them onto the cell and asks the
 * holder's DownloadDelegate for the thumbnail. The delegate runs a DownloadTask, which fetches a
 * mini thumbnail through the content resolver off the UI thread and hands the bitmap back to the
 * delegate's image view.
 */
package jp.sydatro.android.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.view.SelectMovieGridItemView;

public class MovieCursorAdapter extends CursorAdapter {
    private static final String TAG = MovieCursorAdapter.class.getSimpleName();

    /**
     * Alpha values: full opacity for usable videos and 0.3 for videos over the maximum duration.
     */
    private static final float NONE_TRANSPARENT = 1.0f;
    private static final float SEMI_TRANSPARENT = 0.3f;

    public MovieCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = new SelectMovieGridItemView(context);

        // The holder is made once per cell and read back from the tag on every bind, so each cell
        // keeps one DownloadDelegate while it is recycled.
        ViewHolder viewHolder = new ViewHolder((WNImageView)view.findViewById(R.id.thumbImageView));
        viewHolder.duration = view.findViewById(R.id.duration);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must include the _ID and DURATION columns of MediaStore video rows.
        int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        long id = cursor.getLong(idColumnIndex);
        // The duration is in milliseconds, which is the unit millisecToMinSecString receives
        // below.
        int duration = cursor.getInt(durationColumnIndex);
        ((SelectMovieGridItemView) view).duration = duration;
        ((SelectMovieGridItemView) view).id = id;

        MovieCursorAdapter.ViewHolder viewHolder = (MovieCursorAdapter.ViewHolder) view.getTag();
        viewHolder.viewThumbnail.loadThumbnail(id);
        float transparentVal = NONE_TRANSPARENT;
        // The thumbnail and the duration text get the same alpha, so a too-long video is dimmed as
        // a whole.
        if (WNCommonUtil.isOverMaxDuration(duration)) {
            transparentVal = SEMI_TRANSPARENT;
        }
        viewHolder.viewThumbnail.getImageView().setAlpha(transparentVal);
        viewHolder.duration.setAlpha(transparentVal);
        viewHolder.duration.setText(Moment.millisecToMinSecString(duration));
    }

    class ViewHolder {
        DownloadDelegate viewThumbnail;
        TextView duration;

        ViewHolder(WNImageView albumImageView) {
            viewThumbnail = new DownloadDelegate(albumImageView);
        }
    }

    class DownloadDelegate {
        private WNImageView imageView;

        DownloadTask downloadTask;

        DownloadDelegate(WNImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * The image is cleared first so a recycled cell does not show its previous video while
         * loading. Cancelling the earlier task stops its onPostExecute from running, so a slow
         * load for the old video cannot overwrite the new one.
         */
        private void loadThumbnail(Long id) {
            this.imageView.setImageResource(android.R.color.transparent);
            if (this.downloadTask != null) {
                this.downloadTask.cancel(true);
            }
            this.downloadTask = new DownloadTask(this, id);
            // Runs with no arguments; the task works only from the id it was built with.
            this.downloadTask.execute();
        }

        private void onDownLoaded(Bitmap bitmap) {
            this.imageView.setImageBitmap(bitmap);
        }

        public WNImageView getImageView() {
            return imageView;
        }
    }

    class DownloadTask extends AsyncTask<String, Bitmap, Bitmap> {
        long mId;
        DownloadDelegate delegate;

        private DownloadTask(DownloadDelegate delegate, long id) {
            this.delegate = delegate;
            this.mId = id;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            ContentResolver contentResolver = mContext.getContentResolver();
            // Runs off the UI thread. The mini thumbnail is the smaller MediaStore size, and it
            // may come back null, in which case a null bitmap is set.
            return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, mId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Called on the UI thread, and only when the task was not cancelled.
            delegate.onDownLoaded(result);
        }
    }
}
