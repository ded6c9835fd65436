/*
 * Feeds a RecyclerView grid of school album photos topped by one header view supplied by the
 * caller. Adapter position 0 is the header and position n shows photo n-1, so the item count is
 * the photo count plus one. Each photo cell is a square one third of the screen width, computed
 * once in the constructor, and Picasso loads each image scaled to that size. The photo's list
 * index goes in the view's tag for the shared click listener.
 */
package jp.sydatro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.school.SchoolPhoto;
import jp.sydatro.android.util.FileSystem;

// アルバムの写真をグリッド表示する
public class SchoolAlbumPhotoGridAdapter extends RecyclerView.Adapter<SchoolAlbumPhotoGridAdapter.SchoolAlbumPhotoViewHolder> {

    /**
     * Must be an Activity, since calcThumbSize casts it to read the display size.
     */
    private Context mContext;

    // 写真一覧
    private List<SchoolPhoto> mPhotoList;

    // onClickのリスナー
    private WNOnClickListener mListener;

    /**
     * A single view instance, wrapped by the one header holder.
     */
    private View mHeader;

    // 定数
    private static final int TYPE_HEADER = 0;
    /**
     * Header and photo cells use these ids, so RecyclerView never recycles one kind into the
     * other.
     */
    private static final int TYPE_ITEM = 1;

    // 表示カラム数
    private static final int COLUMN_SIZE = 3;

    // 写真のサイズ
    private int mThumbSize;

    public SchoolAlbumPhotoGridAdapter(Context context, List<SchoolPhoto> photoList, View header, WNOnClickListener listener) {
        mContext = context;
        mPhotoList = photoList;
        mHeader = header;

        mListener = listener;
        // Computed once here, so later changes to the display width do not resize the cells.
        mThumbSize = this.calcThumbSize();
    }

    /**
     * RecyclerViewに表示される写真のSizeを計算
     * 画面の横幅をCOLUMN_SIZEで割った数値を縦横にする
     */
    private int calcThumbSize() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // 横幅をCOLUMN_SIZEで割ったものが表示するサイズ
        return size.x / COLUMN_SIZE;
    }

    @Override
    public SchoolAlbumPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header's holder looks up a photo view too, but bind returns for the header
            // before touching it.
            return new SchoolAlbumPhotoViewHolder(mHeader);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_school_photo, viewGroup, false);
            SchoolAlbumPhotoViewHolder holder = new SchoolAlbumPhotoViewHolder(itemView);
            // Listener and size are set once at creation and carry over when the holder is
            // rebound.
            holder.photo.setOnClickListener(mListener);
            holder.photo.setLayoutParams(new FrameLayout.LayoutParams(mThumbSize, mThumbSize));
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(SchoolAlbumPhotoViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }

        // Skips the header slot: adapter position 4 shows photo 3.
        int _position = position - 1;

        Picasso.get().load(mPhotoList.get(_position).image_url).transform(new FileSystem.BitmapTransform(mThumbSize, mThumbSize)).into(holder.photo);
        // The index is set on every bind, so a reused cell reports the photo it now shows.
        holder.photo.setTag(_position);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header.
        return mPhotoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    class SchoolAlbumPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;

        public SchoolAlbumPhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.school_photo);
        }
    }
}
