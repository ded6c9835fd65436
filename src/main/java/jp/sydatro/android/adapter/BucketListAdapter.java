/*
 * Lists media buckets, each as a name with its item count and a small cover thumbnail read from
 * MediaStore. The adapter keeps the caller's list itself, so changes made through addToList,
 * removeFromList or by the caller show up in later getView calls. Rows are reused through a
 * ViewHolder kept in each row's tag.
 */
package jp.sydatro.android.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.object.MediaBucket;
import jp.sydatro.android.util.FileSystem;

public class BucketListAdapter extends BaseAdapter {
	private final static String TAG = BucketListAdapter.class.getSimpleName();

	static class ViewHolder {
		ViewGroup content;
		ImageView thumbImageView;
		TextView  bucketNameTextView;
	}
	
	private Context mContext;
	private List<MediaBucket> mBuckets;
	
	public BucketListAdapter(Context context, List<MediaBucket> items) {
		mContext  = context;
		mBuckets  = items;
	}
	
	/**
	 * Neither this nor removeFromList calls notifyDataSetChanged, so the caller must do that for
	 * the list to redraw.
	 */
	public void addToList(MediaBucket imageCategory) {
		mBuckets.add(imageCategory);
	}
	
	public void removeFromList(MediaBucket imageCategory) {
		mBuckets.remove(imageCategory);
	}
	
	@Override
	public int getCount() {
		return mBuckets.size();
	}

	@Override
	public MediaBucket getItem(int position) {
		return mBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.row_media_bucket, parent, false);

			holder = new ViewHolder();
			holder.content = (ViewGroup) row.findViewById(R.id.content);
			holder.thumbImageView  = (ImageView) row.findViewById(R.id.thumbImageView);
			holder.bucketNameTextView  = (TextView)  row.findViewById(R.id.bucketNameTextView);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}

		MediaBucket bucket = mBuckets.get(position);

		// A bucket named Camera with count 12 shows as "Camera (12)".
		holder.bucketNameTextView.setText(bucket.name + " (" + bucket.count + ")");

		// Cleared first so a reused row never keeps the previous bucket's cover when this bucket
		// has none.
		holder.thumbImageView.setImageDrawable(null);

		// A coverID of 0 means no cover, so the thumbnail is left empty.
		if (bucket.coverID != 0) {
			ContentResolver cr = mContext.getContentResolver();

			Bitmap thumbBitmap
				= MediaStore.Images.Thumbnails.getThumbnail(cr, bucket.coverID, MediaStore.Images.Thumbnails.MICRO_KIND, null);

			// getThumbnail can return null; in that case the image view stays empty.
			if (thumbBitmap != null) {
				// The micro thumbnail is redrawn through the matrix returned for the same media
				// id, with filtering on. The resulting bitmap takes the size the matrix produces.
				Matrix matrix = FileSystem.getMatrixFromAndroidDatabaseId(mContext, bucket.coverID);
				thumbBitmap = Bitmap.createBitmap(
					thumbBitmap, 0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight(),
					matrix, true);

				holder.thumbImageView.setImageBitmap(thumbBitmap);
			}
		}

		return row;
	}

}
