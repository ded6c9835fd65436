/*
 * Lists FamilyStatus items with an icon, a name and a switch that shows whether the child is
 * shared with that family. getView inflates a row only when there is no view to reuse, caches its
 * views in a FamilyHolder, and setFamilyRow rebinds all of them for the position. The fields, the
 * holder class and getIcon are protected so that a subclass can reuse them.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.util.family.FamilyColor;
import jp.sydatro.android.util.family.FamilyStatus;

/**
 * 子どもの共有設定用の家族一覧のアダプタ
 */
public class FamilyShareChildAdapter extends BaseAdapter {
    /**
     * Held by reference; changes to it appear on screen only after the adapter is told to refresh.
     */
    protected List<FamilyStatus> mFamilyStatusList;
    protected LayoutInflater mInflater;
    protected Context mContext;

    public FamilyShareChildAdapter(Context context, List<FamilyStatus> items) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFamilyStatusList = items;
    }

    @Override
    public int getCount() {
        return mFamilyStatusList.size();
    }

    @Override
    public FamilyStatus getItem(int position) {
        return mFamilyStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_family_with_check, null);
            // The holder is created only for new rows; recycled rows reuse theirs.
            convertView.setTag(getHolder(convertView));
        }

        setFamilyRow(convertView, position);
        return convertView;
    }

    protected class FamilyHolder {
        ImageView icon;
        TextView familyName;
        SwitchCompat familyCheck;
    }

    private FamilyHolder getHolder(View view) {
        FamilyHolder holder = new FamilyHolder();
        holder.icon = (ImageView) view.findViewById(R.id.family_icon);
        holder.familyName = (TextView) view.findViewById(R.id.family_name);
        holder.familyCheck = (SwitchCompat) view.findViewById(R.id.family_check);

        return holder;
    }

    private void setFamilyRow(View view, int position) {
        FamilyStatus family = getItem(position);
        FamilyHolder holder = (FamilyHolder) view.getTag();
        holder.icon.setBackgroundResource(getIcon(family.getColor()));
        holder.familyName.setText(family.getFamilyName(mContext));
        // The switch state is set from the model on each bind, never taken from the reused view.
        holder.familyCheck.setChecked(family.isChildShared());
        // The switch is disabled for the first row and for any main family. Example: position 0 is
        // disabled even when it is not the main family, and position 2 is disabled only if
        // isMainFamily is true. A disabled switch still shows its checked state.
        holder.familyCheck.setEnabled(position != 0 && !family.isMainFamily());
    }

    /**
     * Hook for the icon set; the default is the list icon for the color.
     */
    protected int getIcon(int color) {
        return FamilyColor.getListIcon(color);
    }
}
