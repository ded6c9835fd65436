/*
 * Base adapter for lists of Family rows, showing a color icon, an optional badge and the display
 * name. getView inflates the layout returned by getListLayout, attaches a FamilyHolder through
 * setTag, and then setFamilyRow fills the row. getListLayout, getIcon and setBadge are the hooks
 * that subclasses override. In this base class, setBadge does nothing.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.family.FamilyColor;

/**
 * 家族を表すListView用アダプタ
 */
public class FamilyBasicListAdapter extends BaseAdapter {
    /**
     * Package-private so that subclasses in this package, such as FamilySpinnerAdapter, can
     * inflate their own extra layouts.
     */
    LayoutInflater mInflater;
    protected Context mContext;
    private List<Family> mFamilyList;

    public FamilyBasicListAdapter(Context context, List<Family> items) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFamilyList = items;
    }

    @Override
    public int getCount() {
        return mFamilyList.size();
    }

    @Override
    public Family getItem(int position) {
        return mFamilyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(getListLayout(), null);
            // The holder is attached only on first inflation; recycled rows keep theirs.
            setTag(convertView);
        }
        setFamilyRow(convertView, position);

        return convertView;
    }

    protected int getListLayout(){
        return R.layout.row_family_basic_list;
    }
    void setTag(@NonNull View convertView){
        FamilyHolder holder = new FamilyHolder();
        holder.init(convertView);
        convertView.setTag(holder);
    }
    void setFamilyRow(View convertView, int position){
        Family family = getItem(position);
        FamilyHolder holder = (FamilyHolder) convertView.getTag();
        // The icon resource comes from getIcon, so a subclass override changes the icon set
        // without touching this method.
        holder.icon.setBackgroundResource(getIcon(family.getColor()));
        // The badge view and family id are handed to the setBadge hook, which is a no-op here.
        setBadge(holder.badge, family.getFamilyId());
        holder.familyName.setText(family.getFamilyNameOnDisplay(mContext));
    }
    protected int getIcon(int color){
        return FamilyColor.getListIcon(color);
    }
    protected void setBadge(TextView badge, String familyId){
        // 継承先のFamilyListButtonAdapterの場合のみ、バッチ通知を表示する
    }

    class FamilyHolder {
        ImageView icon;
        TextView badge;
        TextView familyName;

        /**
         * Any of these ids missing from the inflated layout leaves its field null, which is why
         * the badge override checks for null.
         */
        public void init(View rowView){
            this.icon = (ImageView) rowView.findViewById(R.id.family_icon);
            this.badge = (TextView) rowView.findViewById(R.id.family_badge);
            this.familyName = (TextView) rowView.findViewById(R.id.family_name);
        }
    }
}
