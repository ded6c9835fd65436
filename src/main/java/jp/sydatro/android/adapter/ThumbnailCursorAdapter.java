/*
 * Cursor adapter for a photo-picker grid over MediaStore image rows. Each row becomes a
 * SelectPhotoGridItemView whose holder is cached in its tag. Thumbnails load on a background
 * executor, are transformed by a matrix read from the file and are posted back to the UI thread.
 * The thumbnail view's tag holds the row id and is checked on both threads, so a recycled cell
 * never receives another image's bitmap. Selection is an ordered id list; in multi-select mode
 * each cell shows a number offset by the count the hosting SelectPhotoActivity reports.
 */
package jp.sydatro.android.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectPhotoActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.ManagedExecutor;
import jp.sydatro.android.util.ManagedExecutors;
import jp.sydatro.android.view.SelectPhotoGridItemView;

public class ThumbnailCursorAdapter extends CursorAdapter {
    private final static String TAG = ThumbnailCursorAdapter.class.getSimpleName();
    private class ViewHolder {
		ImageView viewThumbnail;
		ImageButton zoomButton;
	}

	private boolean mIsSingle = false;
	private List<Long> selectedItemIds = new ArrayList<Long>();

	public ThumbnailCursorAdapter(Context context, Cursor c, boolean isSingle) {
		// The false flag turns off automatic requery.
		super(context, c, false);
		mIsSingle = isSingle;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		SelectPhotoGridItemView view = new SelectPhotoGridItemView(context);
		ViewHolder holder = new ViewHolder();
		holder.viewThumbnail = (ImageView)view.findViewById(R.id.thumbImageView);
		holder.zoomButton = (ImageButton)view.findViewById(R.id.zoomButton);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int colData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		final long id = cursor.getLong(colId);
		final String filepath = cursor.getString(colData);

		SelectPhotoGridItemView photoView = (SelectPhotoGridItemView) view;
		// Selection numbers are drawn only when several photos may be picked.
		if (!mIsSingle) {
			photoView.setSelectedImage(getSelectedNumber(id));
		}
		// Selection state is refreshed on every bind, before the early return below.
		view.setSelected(isSelected(id));

		// A cell already bound to this id keeps its thumbnail and skips reloading.
		if (id == photoView.id) {
			return;
		}
		photoView.id = id;

		final ViewHolder holder = (ViewHolder)view.getTag();
		// Clearing the image and tagging the id before scheduling lets the loader detect a later
		// rebind.
		holder.viewThumbnail.setImageDrawable(null);
		holder.viewThumbnail.setTag(Long.valueOf(id));
		ManagedExecutor executor = ManagedExecutors.newSingleThreadExecutor();
		Runnable runnable = getRunnable(context, holder, filepath);
		executor.execute(runnable, (int)id);
		holder.zoomButton.setTag(Long.valueOf(id));
	}

	private Runnable getRunnable(final Context context, final ViewHolder holder, final String filepath) {
		// The id is captured at creation and compared with the live tag when the task runs.
		final long id = (Long)holder.viewThumbnail.getTag();
		return new Runnable() {
			@Override
			public void run() {
				try {
					// The short pause gives fast scrolling time to rebind the cell, so the check
					// below can skip a load that is no longer wanted.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					ExceptionReport.log(e);
				}

				// the view may have been recycled for another image meanwhile
				long currentId = (Long)holder.viewThumbnail.getTag();
				if (currentId != id) {
					return;
				}

				final Matrix matrix = FileSystem.getMatrixFromFilepath(filepath);

				final Bitmap bitmap = getThumbnailBitmap(context, id);

				// Nothing is posted once the activity is finishing.
				if (context == null || ((Activity)context).isFinishing()) {
					return;
				}

				((Activity)context).runOnUiThread(new Runnable() {

					public void run() {
						// The id is checked again because the cell may have been rebound while the
						// bitmap was decoding.
						long currentId = (Long)holder.viewThumbnail.getTag();
						if (currentId != id || bitmap == null) {
							return;
						}

						// The matrix is applied with filtering while creating a new bitmap from
						// the thumbnail.
						holder.viewThumbnail.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
					}
				});
			}
		};
	}

	private Bitmap getThumbnailBitmap(Context context, long id) {
		ContentResolver cr = context.getContentResolver();
		// The mini thumbnail kind is requested for the given image id.
		int kind = MediaStore.Images.Thumbnails.MINI_KIND;
		String[] cols = { MediaStore.Images.Media._ID };

		return FileSystem.getThumbnailBitmap(id, cr, kind, cols);
	}

	/**
	 * Ids are appended in the order chosen, which sets their displayed numbers; add does not check
	 * for duplicates, and removing an absent id changes nothing.
	 */
	public void changeItemSelection(long id, boolean isSelected) {
		if (isSelected) {
			selectedItemIds.add(id);
		} else {
			selectedItemIds.remove(Long.valueOf(id));
		}
	}

	private int getSelectedNumber(long id) {
		// The number is the activity's count plus the index plus one, so with 2 already reported,
		// the first id here shows 3.
		return ((SelectPhotoActivity)mContext).getSelectedLength() + selectedItemIds.indexOf(id) + 1;
	}

	private boolean isSelected(long id) {
		return selectedItemIds.indexOf(id) != -1;
	}

	/**
	 * Ids are returned in the order they were selected.
	 */
	public long[] getSelectedImageIds() {
        long[] ids = new long[selectedItemIds.size()];
        int i = 0; 
        for (Long id : selectedItemIds) {
        	ids[i++] = id.longValue();
        }
        return ids;
    }
}
