/*
 * Lists families, each with a check box that is checked exactly when the family's id is in
 * mValidFamilyIdList. getView inflates a row once, caches its views in a FamilyHolder, and
 * setFamilyRow rebinds the icon, name and check state on every call. setChecked adds ids to or
 * removes them from that id list. The list is the same object the caller passed in, so the caller
 * sees the current selection through its own reference.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.family.FamilyColor;

public class FamilySettingPrintAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Family> mFamilyList;
    /**
     * Ids of the checked families; it is the only place check state is kept, so recycled rows
     * rebind correctly from it.
     */
    private List<String> mValidFamilyIdList;

    public FamilySettingPrintAdapter(Context context, List<Family> items, List<String> validFamilyIdList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFamilyList = items;
        mValidFamilyIdList = validFamilyIdList;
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
            convertView = mInflater.inflate(R.layout.row_family_print_setting, null);
            // The holder is attached only for new rows; reused rows already carry it.
            convertView.setTag(getHolder(convertView));
        }

        setFamilyRow(convertView, position);
        return convertView;
    }

    private class FamilyHolder {
        ImageView icon;
        TextView familyName;
        CheckBox checkBox;
    }

    private FamilyHolder getHolder(View view) {
        FamilyHolder holder = new FamilyHolder();
        holder.icon = (ImageView) view.findViewById(R.id.family_icon);
        holder.familyName = (TextView) view.findViewById(R.id.family_name);
        holder.checkBox = (CheckBox) view.findViewById(R.id.family_check);

        return holder;
    }

    private void setFamilyRow(View view, int position) {
        Family family = getItem(position);
        FamilyHolder holder = (FamilyHolder) view.getTag();
        holder.icon.setBackgroundResource(FamilyColor.getListIcon(family.getColor()));
        final String familyName = family.getFamilyNameOnDisplay(mContext);
        holder.familyName.setText(familyName);
        // contains is a linear scan of the id list, done once per bind.
        holder.checkBox.setChecked(mValidFamilyIdList.contains(family.getFamilyId()));
        // Each rebind overwrites the tag, so a recycled check box always carries the family id of
        // the row it currently shows.
        holder.checkBox.setTag(family.getFamilyId());
    }

    /**
     * Example: with list [a] and family b, setChecked(pos of b, true) gives [a, b]; calling it
     * again leaves [a, b], because of the contains guard; setChecked(pos of a, false) gives [b].
     * notifyDataSetChanged is not called.
     */
    public void setChecked(int position, boolean isChecked) {
        String familyId = mFamilyList.get(position).getFamilyId();
        if (isChecked) {
            if (!mValidFamilyIdList.contains(familyId)) {
                mValidFamilyIdList.add(familyId);
            }
        } else {
            mValidFamilyIdList.remove(familyId);
        }
    }
}
