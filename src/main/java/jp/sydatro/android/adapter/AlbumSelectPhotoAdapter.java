/*
 * Feeds a grid of album photos laid out as a list, and tracks which photo ids are selected.
 * Selection lives in selectedPhotoIds, which selectItem and selectPhotos change and getItemView
 * reads to mark each cell. Each cell is a SelectAlbumPhotoGridItemView that receives the listener,
 * its photo id and its selected state. The cell loads its thumbnail with Picasso and shows a play
 * badge for movies.
 */
package jp.sydatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.ListAsGridBaseAdapter;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.view.album.SelectAlbumPhotoGridItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSelectPhotoAdapter extends ListAsGridBaseAdapter {

	private final static String TAG = AlbumSelectPhotoAdapter.class.getSimpleName();

	static class ViewHolder {
		ImageView viewThumbnail;
		ImageView overlayButton;
		ImageView imgPlayMovie;
	}

	private Context mContext;
	private List<Photo> mList;
	private int mNumColumns;
	private AlbumSelectPhotoInterface mListener;

	/**
	 * Public and kept as a list of ids, so callers may read or change the selection directly.
	 */
	public List<String> selectedPhotoIds = new ArrayList<>();

	public AlbumSelectPhotoAdapter(Context context, List<Photo> list, int numColumns, AlbumSelectPhotoInterface listener) {
		super(context);
		mContext = context;
		mList = list;
		mNumColumns = numColumns;
		mListener = listener;
	}

	/**
	 * A linear scan that returns the first index whose photo id matches, or -1 when there is none.
	 */
	private int selectIndexOfAdapter(String photoId) {
		for (int i = 0; i < this.getCount(); i += 1) {
			Photo thisPhoto = getItem(i);

			if (thisPhoto.photo_id.equals(photoId)) {
				return i;
			}
		}
		return -1;
	}

	public void removeFromList(String photoId) {
		int index = selectIndexOfAdapter(photoId);
		if (index == -1)
			return;
	}

	private boolean isSelected(String photoId) {
		return selectedPhotoIds.indexOf(photoId) != -1;
	}

	/**
	 * Adding skips ids that are already selected, so one removal deselects the photo.
	 */
	public void selectItem(String photoId, boolean shouldSelect) {
		if (shouldSelect) {
			if (!isSelected(photoId))
				selectedPhotoIds.add(photoId);
		}
		else
			selectedPhotoIds.remove(photoId);
	}

	public boolean isAnyPhotoSelected() {
		return selectedPhotoIds.size() > 0;
	}

	/**
	 * If an element fails to parse, the loop stops there. Photos selected before it stay selected,
	 * and the grid is still refreshed.
	 */
	public void selectPhotos(JSONArray photos) {
		try {
			for (int i = 0; i < photos.length(); i++) {
				Photo photo = new Photo((JSONObject) photos.get(i));
				selectItem(photo.photo_id, true);
			}
		} catch (JSONException e) {
			ExceptionReport.log(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public Photo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so the views cannot use item ids to tell photos apart.
		return 0;
	}
	
	@Override
	public int getItemCount( ) { 
		return mList.size( );
	} 

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// When no view was passed in, the new cell is returned with only its padding set. The
		// photo, movie badge and selection are bound only on reused views or on views that replace
		// a non-grid view.
		Boolean isFirstView = (convertView == null);

		ViewHolder holder;
		if ((convertView != null) && (convertView instanceof SelectAlbumPhotoGridItemView)) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = new SelectAlbumPhotoGridItemView(mContext, mListener);
			holder = new ViewHolder();
			holder.viewThumbnail = (ImageView) convertView.findViewById(R.id.thumbImageView);
			holder.viewThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.viewThumbnail.setPadding(5, 5, 5, 5);

			holder.overlayButton = (ImageView) convertView.findViewById(R.id.thumbImageButton);
			
			holder.imgPlayMovie = (ImageView) convertView.findViewById(R.id.imgPlayMovie);
			
			int paddingSize = WNCommonUtil.convertDpToPixel((Activity) mContext, 4);
			int paddingSideSize = paddingSize;
			int paddingLeft = paddingSideSize;
			// Edge columns get 6dp on the outer side and 4dp elsewhere. With 3 columns, position 0
			// gives (0+1)%3=1 and a 6dp left, position 2 gives 3%3=0 and a 6dp right, and position
			// 1 keeps 4dp on both sides.
			if ((position + 1) % mNumColumns == 1) {
				paddingLeft = WNCommonUtil.convertDpToPixel((Activity) mContext, 6);
			}
			int paddingRight = paddingSideSize;
			if ((position + 1) % mNumColumns == 0) {
				paddingRight = WNCommonUtil.convertDpToPixel((Activity) mContext, 6);
			}

			convertView.setPadding(
				paddingLeft,
				paddingSize,
				paddingRight,
				paddingSize
			);

			convertView.setTag(holder);
			if(isFirstView) {
				return convertView;
			}
		}

		Photo thisPhoto = getItem(position);
		if (thisPhoto != null && thisPhoto.s3filename != null) {
			String url = "";
			// An empty URL skips the Picasso load, leaving whatever image the view already holds.
			// RGB_565 uses 2 bytes per pixel instead of 4, and noFade turns off Picasso's fade-in.
			if (thisPhoto.hasS3headpath()) {
				url = thisPhoto.getUrlConsideringOtherFamily();
			} else {
				url = thisPhoto.getThumbUrl();
			}

			if (!url.equals("")) {
				PicassoBuilder.with(mContext)
					.load(url)
					.noFade()
					.config(Bitmap.Config.RGB_565)
					.into(holder.viewThumbnail);
			}
		}
		
		if (thisPhoto != null && thisPhoto.isMovie()) {
			holder.imgPlayMovie.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the play badge but keeps its space in the layout.
			holder.imgPlayMovie.setVisibility(View.INVISIBLE);
		}

		if (thisPhoto != null) {
			((SelectAlbumPhotoGridItemView)convertView).setPhotoId(thisPhoto.photo_id);
			((SelectAlbumPhotoGridItemView)convertView).setSelected(isSelected(thisPhoto.photo_id));
		}

		return convertView;
	}

}
