/*
 * Shows up to five post photos in a prebuilt layout that is chosen by photo count. It fills tiles
 * named by index and shows a more label when there are extra photos. render clears old children,
 * inflates the layout, gives each tile the listener, its position and its image, and then adds the
 * inflated view.
 */
package jp.sydatro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.util.List;

import jp.sydatro.android.R;

/**
 * 投稿の画像のタイル表示に使う
 */
public class TilePhotosView extends FrameLayout {
  private static final String IMAGE_ID_PREFIX = "tile_photo_";
  private static final String LAYOUT_ID_PREFIX = "view_tile_photos_";

  private static final int MAX_PHOTO_SIZE = 5;

  public TilePhotosView(@NonNull Context context) {
    super(context);
  }

  public TilePhotosView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public TilePhotosView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TilePhotosView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void render(Context context, List<String> urls, final OnClickListener listener) {
    // Cleared first so that rendering again never stacks layouts; a null context or an empty list
    // leaves the view empty.
    removeAllViews();
    if(context == null || urls.isEmpty()) {
      return;
    }
    View view = inflate(context, urls.size());
    // Photos past the fifth are not rendered. Each tile's position lets the shared listener know
    // which photo was tapped.
    for(int i = 0, c = urls.size(); i < Math.min(c, MAX_PHOTO_SIZE); i++) {
      TilePhotoView photo = view.findViewById(getPhotoId(context, i));
      photo.setOnClickListener(listener);
      photo.setPosition(i);
      photo.render(context, urls.get(i));
    }
    mayShowMore(context, urls.size(), view);
    addView(view);
  }

  private View inflate(Context c, int size) {
    LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(getLayoutId(c, size), null);
  }
  private int getLayoutId(Context c, int size) {
    // The count is capped at five, so 8 photos use view_tile_photos_5.
    return c.getResources().getIdentifier(LAYOUT_ID_PREFIX + String.valueOf(Math.min(size, MAX_PHOTO_SIZE)), "layout", c.getPackageName());
  }
  private int getPhotoId(Context c, int i) {
    return c.getResources().getIdentifier(IMAGE_ID_PREFIX + String.valueOf(i), "id", c.getPackageName());
  }

  private void mayShowMore(Context c, int size, View view) {
    if(size > MAX_PHOTO_SIZE) {
      TextView more = view.findViewById(R.id.tile_more);
      more.setVisibility(VISIBLE);
      // The label count is size - 5 + 1, so 7 photos show 3.
      more.setText(c.getString(R.string.show_more, size-MAX_PHOTO_SIZE+1));
    }
  }
}
