/*
 * Feeds a ViewPager with one PhotoInPhotos page per photo URL. Each page is created when the pager
 * asks for it and removed when the pager destroys it. Every page carries its position as its tag,
 * so the one shared click listener can tell which photo was tapped.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import jp.sydatro.android.view.living.PhotoInPhotos;

public class LivingPhotosAdapter extends PagerAdapter {

	private static final String TAG = LivingPhotosAdapter.class.getSimpleName();

	private Context mContext;

	private List<String> mPhotoUrls;

	private View.OnClickListener mListener;

	public LivingPhotosAdapter(Context context, List<String> photos, View.OnClickListener onClickListener) {
		mContext = context;
		mPhotoUrls = photos;
		mListener = onClickListener;
	}

	public int getCount() {
		return mPhotoUrls.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		String photo = getItem(position);
		PhotoInPhotos photoInPhotos = new PhotoInPhotos(mContext);
		photoInPhotos.render(photo);
		// The tag is a boxed Integer position, which the click listener can read back from the
		// tapped view.
		photoInPhotos.setTag(Integer.valueOf(position));
		photoInPhotos.setOnClickListener(mListener);
		container.addView(photoInPhotos);
		return photoInPhotos;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key object, so a view matches only
		// its own key.
		return view.equals(obj);
	}

	@Override
	public void destroyItem(ViewGroup container,int position,Object object) {
		container.removeView((View) object);
	}

	public String getItem(int position) {
		return mPhotoUrls.get(position);
	}
}
