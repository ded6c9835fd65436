/*
 * Turns one feed item from JSON into a model with its photos, movies and optional album, and picks
 * one of four view types from that content. The constructor builds SchoolPhoto, SchoolMovie and
 * SchoolAlbum children from nested arrays and objects. getViewType drives getContentView, and the
 * URL, item-code and thumbnail helpers read the parsed photos and movies. Static helpers read an
 * id at one end of a list for paging, and store an unread count as text in Status under one key.
 */
package jp.sydatro.android.model.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.view.school.SchoolFeedAlbumView;
import jp.sydatro.android.view.school.SchoolFeedBaseView;
import jp.sydatro.android.view.school.SchoolFeedMessageView;
import jp.sydatro.android.view.school.SchoolFeedMovieView;
import jp.sydatro.android.view.school.SchoolFeedPhotosView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFeed {
	public int id;
	public String title;
	public int cls_id;
	public int contributor_id;
	public String content;
	public String profileicon_url;
	public ArrayList<SchoolPhoto> photos = new ArrayList<SchoolPhoto>();
	public ArrayList<SchoolMovie> movies = new ArrayList<SchoolMovie>();
	public SchoolAlbum album;
	public boolean is_buyable;
	public Date expire_on;
	public Date created_at;
	public Date updated_at;

	private final static String TAG = SchoolFeed.class.getSimpleName();

	/**
	 * Status key for the unread count, which getBadgeNum and setBadgeNum read and write as decimal
	 * text.
	 */
	private static String KEY_NEW_COUNT = "n_new_school_count";


	public SchoolFeed(JSONObject json) {
		// Required keys use get*, so a missing one throws and every field after it keeps its
		// default: without "content", for example, the dates stay null and photos stays empty.
		try {
			this.id = json.getInt("id");
			this.title = json.getString("title");
			this.cls_id = json.getInt("cls_id");
			this.content = json.getString("content");
			this.profileicon_url = json.getString("profileicon_url");
			this.created_at = Moment.dateFromStringForRails(json.getString("created_at"));
			this.updated_at = Moment.dateFromStringForRails(json.getString("updated_at"));
			this.is_buyable = json.optBoolean("is_buyable", false);
			this.expire_on = Moment.dateFromStringForRails(json.optString("expire_on"));

			// photo
			JSONArray jsonPhotos = json.getJSONArray("photos");
			for(int i = 0; i < jsonPhotos.length(); i++){
				SchoolPhoto photo = new SchoolPhoto(jsonPhotos.getJSONObject(i));
				this.photos.add(photo);
			}

			// movie
			JSONArray jsonMovies = json.getJSONArray("movies");
			for(int i = 0; i < jsonMovies.length(); i++){
				SchoolMovie movie = new SchoolMovie(jsonMovies.getJSONObject(i));
				this.movies.add(movie);
			}

			// album
			JSONObject jsonAlbum = json.optJSONObject("album");
			if (jsonAlbum != null) {
				album = new SchoolAlbum(jsonAlbum);
			}
		}
		catch (JSONException e) {
			ExceptionReport.log(e);
		}
	}

	public static int getBadgeNum() {
		String str = Status.getVal(KEY_NEW_COUNT);
		// An unset key or an empty string counts as zero; any other stored text must be a decimal
		// integer, or Integer.valueOf throws NumberFormatException.
		if(str == null || str.equals("")){
			return 0;
		}
		else{
			return Integer.valueOf(str);
		}
	}

	public static void setBadgeNum(int num) {
		Status.setVal(KEY_NEW_COUNT, "" + num);
	}

	public static ArrayList<SchoolFeed> newFromJsonArray(JSONArray jsonFeeds) {
		ArrayList<SchoolFeed> feeds = new ArrayList<SchoolFeed>();
		for (int i=0; i<jsonFeeds.length(); i++) {
			JSONObject jFeed = null;
			try {
				jFeed = jsonFeeds.getJSONObject(i);
			} catch (JSONException e) {
				ExceptionReport.log(e);
			}
			SchoolFeed feed = new SchoolFeed(jFeed);
			feeds.add(feed);
		}
		return feeds;
	}

	public SchoolFeedBaseView getContentView(Context context) {
		ViewType viewType = getViewType();
		SchoolFeedBaseView contentView;
		switch (viewType) {
		case Photos :
			contentView = new SchoolFeedPhotosView(context);
			break;
		case Movie :
			contentView = new SchoolFeedMovieView(context);
			break;
		case Album :
			contentView = new SchoolFeedAlbumView(context);
			break;
		default :
			contentView = new SchoolFeedMessageView(context);
			break;
		}

		return contentView;
	}

	/**
	 * Fixed priority: any photo wins, then exactly one movie, then an album, else Message. Two
	 * movies with no photo and no album give Message; a photo plus a movie gives Photos.
	 */
	public ViewType getViewType() {
		if (photos.size() > 0) {
			return ViewType.Photos;
		}
		else if (movies.size() == 1) {
			return ViewType.Movie;
		}
		else if (album != null) {
			return ViewType.Album;
		}
		else {
			return ViewType.Message;
		}
	}

	public SchoolMovie getFirstMovie() {
		return movies.isEmpty() ? null : movies.get(0);
	}

	public ArrayList<String> getPhotoUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		for (SchoolPhoto sp : photos) {
			urls.add(sp.image_url);
		}
		return urls;
	}

	/**
	 * One code per photo in photo order, so index i matches index i of getPhotoUrls.
	 */
	public ArrayList<String> getItemCodes() {
		ArrayList<String> itemCodes = new ArrayList<String>();
		for (SchoolPhoto sp : photos) {
			itemCodes.add(sp.item_code);
		}
		return itemCodes;
	}

	/**
	 * Takes the last element in list order, not the smallest id; an empty list gives
	 * Integer.MAX_VALUE.
	 */
	public static Integer getLastFeedId(ArrayList<SchoolFeed> feeds) {
		if (feeds.size() == 0) {
			return Integer.MAX_VALUE;
		}
		return feeds.get(feeds.size()-1).id;
	}

	public static String getLatestFeedIdString(ArrayList<SchoolFeed> feeds) {
		return String.valueOf(feeds.get(0).id);
	}

	/**
	 * Prefers the first photo's URL, then the first movie's thumbnail, and returns null when the
	 * feed has neither.
	 */
	public String getOneThumbnail() {
		if (!photos.isEmpty()) {
			return photos.get(0).image_url;
		}
		if (!movies.isEmpty()) {
			return getFirstMovie().thumb_url;
		}
		return null;
	}

	public enum ViewType
	{
		Message,
		Photos,
		Movie,
		Album
	}

}
