/*
 * Base list adapter over stamp groups: it serves the given list by position and recycles rows,
 * while subclasses supply the row layout, the holder for a new row and the binding of a StampGroup
 * to that row. getView calls getHolder once per newly inflated row and stores it as the tag, so
 * setStampRow can read it back; setStampImage helps subclasses show a group's main stamp.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.stamp.StampUtils;

/**
 * スタンプ一覧のベースとなるクラス
 * <p/>
 * スタンプの行に依存する部分を子クラスに委譲しているが、そもそもこれを継承して子クラスを作る
 *
 */
public abstract class StampListAdapter extends BaseAdapter {

    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, so count and items always reflect its current contents.
     */
    private List<StampGroup> mStampGroupList;

    public StampListAdapter(Context context, List<StampGroup> stampGroupList) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStampGroupList = stampGroupList;
    }

    @Override
    public int getCount() {
        return mStampGroupList.size();
    }

    @Override
    public StampGroup getItem(int position) {
        return mStampGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; recycled rows keep theirs.
        if (convertView == null) {
            convertView = mInflater.inflate(getRowLayout(), null);
            convertView.setTag(getHolder(convertView));
        }
        setStampRow(convertView, getItem(position));
        return convertView;
    }

    /** 各行のレイアウトを返す */
    protected abstract int getRowLayout();

    /** StampGroupに応じて各行をセットする */
    protected abstract void setStampRow(View convertView, StampGroup stampGroup);

    /** 各行の表現を表すholderクラスを返す */
    protected abstract StampViewHolder getHolder(View convertView);

    /** StampGroupのメインスタンプの画像を引数のimageViewにセットする */
    protected void setStampImage(ImageView imageView, String groupName, String originalDirectory) {
        // Each group's main image is the stamp keyed "mainStamp" in that group.
        Stamp stamp = Stamp.getInstance(groupName, "mainStamp", originalDirectory);
        StampUtils.setImage(mContext, imageView, stamp);
    }

    class StampViewHolder {
        ImageView image;
        TextView name;
    }

}
