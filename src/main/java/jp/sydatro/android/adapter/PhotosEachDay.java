/*
 * Holds the photos for one calendar day along with an optional top photo, and offers a check on
 * whether that day lies in the future and a filter that drops movies from a photo list.
 */
package jp.sydatro.android.adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.sydatro.android.model.Photo;

public class PhotosEachDay {
	private final static String TAG = PhotosEachDay.class.getSimpleName();
	
	public List<Photo> photos;
	public Photo top_photo;
	public Calendar date;
	
	public PhotosEachDay(Calendar date) {
		this.photos = new ArrayList<Photo>();
		this.top_photo = null;
		this.date = date;
	}

	public PhotosEachDay(List<Photo> photos, Photo top_photo, Calendar date) {
		this.photos = photos;
		this.top_photo = top_photo;
		this.date = date;
	}

	/**
	 * 該当日時が現在より後かどうかを判定する
	 */
	public Boolean isAfterToday() {
		// compareTo compares full instants including time of day, so a date that is equal to now
		// or earlier returns false.
		Calendar today = Calendar.getInstance();
		// 等しい場合はfalseを返す
		int diff = this.date.compareTo(today);
		if ( diff > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Always returns a new list, empty for null or empty input, that keeps only the entries whose
	 * isMovie is false.
	 */
	public static List<Photo> selectPhotoOnly(List<Photo> srcPhotos) {
		List<Photo> results = new ArrayList<Photo>();
		if (srcPhotos == null || srcPhotos.size()== 0)
			return results;
		
		for( Photo p  : srcPhotos) {
			if ( !p.isMovie() ) {
				results.add(p);
			}
		}
		return results;
	}	
}
