/*
 * Receives a photo id's new selection state together with its item view.
 */
package jp.sydatro.android.adapter;

import android.view.View;

public interface AlbumSelectPhotoInterface {

	void onChangeItemSelection(String photoId, boolean selected, View itemView);
	
}
