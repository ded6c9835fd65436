/*
 * Spinner built on FamilyBasicListAdapter. The closed spinner uses the base getView with the
 * row_family_spinner_selected layout. Drop-down rows use row_family_spinner and their own holder,
 * and they show a check mark only at mSelectedItem. The caller keeps mSelectedItem current through
 * setSelectedItem; it starts at 0.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;

public class FamilySpinnerAdapter extends FamilyBasicListAdapter {
    private int mSelectedItem;

    public FamilySpinnerAdapter(Context context, List<Family> items) {
        super(context, items);
        mSelectedItem = 0;
    }

    protected int getListLayout(){
        return R.layout.row_family_spinner_selected;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_family_spinner, null);
            convertView.setTag(getSpinnerHolder(convertView));
        }

        setFamilySpinnerRow(convertView, position);
        return convertView;
    }

    /**
     * Reuses icon and familyName from FamilyHolder; badge is never looked up here and stays null.
     */
    private class FamilySpinnerHolder extends FamilyHolder{
        ImageView check;
    }


    private FamilySpinnerHolder getSpinnerHolder(View view) {
        FamilySpinnerHolder holder = new FamilySpinnerHolder();
        holder.icon = (ImageView) view.findViewById(R.id.family_icon);
        holder.familyName = (TextView) view.findViewById(R.id.family_name);
        holder.check = (ImageView) view.findViewById(R.id.family_spinner_check);
        return holder;
    }

    private void setFamilySpinnerRow(View view, int position) {
        Family family = getItem(position);
        FamilySpinnerHolder holder = (FamilySpinnerHolder) view.getTag();
        // Calls the base class's icon mapping explicitly for drop-down rows.
        holder.icon.setBackgroundResource(super.getIcon(family.getColor()));
        String familyName = family.getFamilyNameOnDisplay(mContext);
        holder.familyName.setText(familyName);
        // Hiding the mark on every other row matters because drop-down rows are recycled.
        holder.check.setVisibility((position == mSelectedItem) ? View.VISIBLE : View.GONE);
    }

    public void setSelectedItem(int selected) {
        // notifyDataSetChanged is not called here, so drop-down rows that are already bound keep
        // the old mark until they are rebound.
        mSelectedItem = selected;
    }

}
