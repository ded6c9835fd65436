/*
 * Lists school feed items, each drawn by a SchoolFeedBaseView that the item itself creates. View
 * types are the ordinals of SchoolFeed.ViewType, so a row is only recycled into an item of the
 * same type, and a recycled view is reset before render. setList replaces the contents while
 * appendToList adds to them, and both notify once all items are in; one-type mode hides the action
 * bottom of every row.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.view.school.SchoolFeedBaseView;

public class SchoolFeedsAdapter extends ArrayAdapter<SchoolFeed> {

    private static final String TAG = SchoolFeedsAdapter.class.getSimpleName();

    private Context mContext;
    private Boolean mIsOneType = false;

    public SchoolFeedsAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    public void setOneType() {
        // Applies to every row drawn afterwards; there is no way to switch it off.
        mIsOneType = true;
    }

    /**
     * Adapterが今まで表示していたデータを消し、新しいデータ一覧を更新して表示
     *
     * @param feeds 新しく表示したいSchoolFeedsのリスト
     */
    public void setList(ArrayList<SchoolFeed> feeds) {
        // Clearing first makes this a full replacement of the shown items.
        clear();
        addToListAndNotify(feeds);
    }

    /**
     * 既にAdapterがもっているデータに追加して表示
     *
     * @param feeds 追加するデータ一覧
     */
    public void appendToList(ArrayList<SchoolFeed> feeds) {
        addToListAndNotify(feeds);
    }

    /**
     * リストのアイテムを追加して画面の表示を更新
     *
     * @param feeds 追加するデータ一覧
     */
    private void addToListAndNotify(ArrayList<SchoolFeed> feeds) {
        // The whole batch is added before the single notify at the end.
        for (SchoolFeed feed : feeds) {
            add(feed);
        }
        notifyDataSetChanged();
    }

    /**
     * 表示するデータをなにも無い状態にして表示を更新
     */
    public void resetDisplay() {
        clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Adding a ViewType value raises this count; getItemViewType must stay below it.
        return SchoolFeed.ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        SchoolFeed feed = getItem(position);
        // The ordinal keeps each type id in range from zero to the count minus one.
        return feed.getViewType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolFeed feed = getItem(position);

        SchoolFeedBaseView itemView;
        if (convertView == null) {
            // The item chooses its own view class, matching its view type.
            itemView = feed.getContentView(mContext);
        }
        // 一度表示されたviewはリセット
        else {
            itemView = (SchoolFeedBaseView) convertView;
            // reset clears what the recycled view showed for its previous item.
            itemView.reset();
        }

        // 内容を表示
        itemView.render(mContext, feed);

        // 一種類のみ表示する場合はアクションボタンを非表示
        if (mIsOneType) {
            // Applied after render on every bind, so recycled rows are hidden as well.
            itemView.hideActionBottom();
        }

        return itemView;
    }

}
