/*
 * Shows health records grouped by date. Each item is a map from a data type id to UserData, and
 * the items are kept in UserDatas keyed by date. getView inflates a new row each time and shows
 * either the date or, for an akachan user, age and month plus the date. setData then picks which
 * type ids fill the two value columns according to mCurrentTab. setUser must be called before rows
 * are drawn because getView dereferences mUser. setTab must also be called, because mCurrentTab
 * starts at 0, which matches no case in setData.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import jp.sydatro.android.R;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.UserDatas;
import jp.sydatro.android.util.Moment;

public class HealthDataListAdapter extends BaseAdapter {
    private static final String TAG = HealthDataListAdapter.class.getSimpleName();

    /**
     * Placeholder shown in a value column when the record for that type is missing, on tabs 1 to
     * 4.
     */
    private static String EMPTY_TEXT = "--";

    private Context mContext;
    private UserDatas mItems = new UserDatas();
    private int mCurrentTab;
    private User mUser;

    public HealthDataListAdapter (Context context, UserDatas items) {
        mContext = context;
        mItems = items;
    }

    static class ViewHolder {
        TextView data_date;
        TextView data_date_sub;
        TextView data1;
        TextView data2;
        TextView unit1;
        TextView unit2;
        ImageView arrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem walks the key set, so each row costs time proportional to its position.
        HashMap<String, UserData> mapData = getItem(position);
        // view holder
        int layoutResourceId = R.layout.row_health_data;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored; every call inflates and returns a new row.
        View viewRow = inflater.inflate(layoutResourceId, null);

        ViewHolder holder = new ViewHolder();
        holder.data_date = (TextView) viewRow.findViewById(R.id.data_date);
        holder.data_date_sub = (TextView) viewRow.findViewById(R.id.data_date_sub);

        holder.data1 = (TextView) viewRow.findViewById(R.id.data1);
        holder.data2 = (TextView) viewRow.findViewById(R.id.data2);

        holder.unit1 = (TextView) viewRow.findViewById(R.id.unit1);
        holder.unit2 = (TextView) viewRow.findViewById(R.id.unit2);

        holder.arrow = (ImageView) viewRow.findViewById(R.id.arrowRight);

        viewRow.setTag(holder);

        if (mUser.isAkachan()) {
            holder.data_date_sub.setVisibility(View.VISIBLE);

            // 表示している赤ちゃんのデータ日付時点での年齢と月齢を表示する。
            holder.data_date.setText(
                    Moment.ageAndMonth(
                            Moment.dateFromString(mapData.get(mapData.keySet().iterator().next()).data_date),
                            mUser.birthDate()
                    )
            );

            // Every "-" becomes "/", turning "YYYY-MM-DD" into "YYYY/MM/DD".
            holder.data_date_sub.setText(Pattern.compile("-").matcher(mapData.get(mapData.keySet().iterator().next()).data_date).replaceAll("/"));
        } else {
            holder.data_date_sub.setVisibility(View.GONE);
            // 日付を表示する。
            holder.data_date.setText(Pattern.compile("-").matcher(mapData.get(mapData.keySet().iterator().next()).data_date).replaceAll("/"));
        }

        // The arrow is hidden only for a non-akachan user who is not User.me(); otherwise the
        // layout's own visibility stays.
        if (!mUser.isAkachan() && !mUser.user_id.equals(User.me().user_id)) {
            holder.arrow.setVisibility(View.GONE);
        }

        setData(holder, mapData);

        return viewRow;
    }

    private void setData(ViewHolder holder, HashMap<String, UserData> mapData) {
        String dataTypeId1 = "";
        String dataTypeId2 = "";
        String dataTypeId3 = "";
        String dataTypeId4 = "";

        holder.data1.setText("");
        holder.data2.setText("");
        // Both units start visible; each tab case below then hides the ones it does not use.
        holder.unit1.setVisibility(View.VISIBLE);
        holder.unit2.setVisibility(View.VISIBLE);

        // Tabs 1 to 3 read ids 1, 2 and 17; tab 4 reads ids 2 and 7; tab 5 reads ids 11, 14, 12
        // and 15; tab 6 reads id 3 only.
        switch (mCurrentTab) {
            case 1:
            case 2:
            case 3:
                dataTypeId1 = "1";
                dataTypeId2 = "2";
                dataTypeId3 = "17";
                break;
            case 4:
                dataTypeId1 = "2";
                dataTypeId2 = "7";
                holder.unit2.setVisibility(View.GONE);
                break;
            case 5:
                dataTypeId1 = "11";
                dataTypeId2 = "14";
                dataTypeId3 = "12";
                dataTypeId4 = "15";
                holder.unit1.setVisibility(View.GONE);
                holder.unit2.setVisibility(View.GONE);
                break;
            case 6:
                dataTypeId1 = "3";
                holder.unit2.setVisibility(View.GONE);
                break;
        }

        UserData data1 = mapData.get(dataTypeId1);
        UserData data2 = mapData.get(dataTypeId2);
        UserData data3 = mapData.get(dataTypeId3);
        UserData data4 = mapData.get(dataTypeId4);

        // Only tabs 1 to 4 show EMPTY_TEXT for a missing value; on tabs 5 and 6 a missing value
        // leaves the cleared text.
        boolean containHeightWidth = (mCurrentTab == 1 || mCurrentTab == 2 || mCurrentTab == 3 || mCurrentTab == 4);

        if (data1 != null) {
            holder.data1.setText(data1.value);
            holder.unit1.setText(data1.unit);
        } else if (containHeightWidth){
            holder.data1.setText(EMPTY_TEXT);
            holder.unit1.setText("");
        }

        if (data2 != null) {
            holder.data2.setText(data2.value);
            holder.unit2.setText(data2.unit);
        } else if (containHeightWidth) {
            holder.data2.setText(EMPTY_TEXT);
            holder.unit2.setText("");
        }

        // On tabs 1 to 3, column 2 prefers id 17 over id 2. With both present, the value for 17
        // replaces the one for 2. With only 2 present, that value stays. With neither, the column
        // shows "--".
        if (mCurrentTab == 1 || mCurrentTab == 2 || mCurrentTab == 3) {
            if (data3 != null) {
                holder.data2.setText(data3.value);
                holder.unit2.setText(data3.unit);
            } else if (data2 == null) {
                holder.data2.setText(EMPTY_TEXT);
                holder.unit2.setText("");
            }
        }

        // Tab 5 appends a second value after "/". Example: id 11 with value 120 and id 12 with
        // value 80 give "120/80", and the unit becomes that of id 12. If id 11 is missing, the
        // text starts from empty and reads "/80".
        if (mCurrentTab == 5) {
            if (data3 != null) {
                holder.data1.setText(holder.data1.getText() + "/" + data3.value);
                holder.unit1.setText(data3.unit);
            }
            if (data4 != null) {
                holder.data2.setText(holder.data2.getText() + "/" + data4.value);
                holder.unit2.setText(data4.unit);
            }
        }

    }

    /**
     * put replaces any group already stored under the same date; the list is not refreshed.
     */
    public void addToList (String data_date, HashMap<String, UserData> o) {
        mItems.put(data_date, o);
    }

    public void removeFromList (UserData o) {
        mItems.remove(o);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public HashMap<String, UserData> getItem(int position) {
        Set<String> keySet = mItems.keySet();
        Iterator<String> keyIte = keySet.iterator();
        String key = "";
        // Advances the iterator position + 1 times. Example: position 2 returns the group for the
        // third key in UserDatas' iteration order.
        for (int i=0 ; i<=position ; i++) {
            key = keyIte.next();
        }

        return mItems.get(key);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    public void setList(UserDatas list) {
        this.mItems = list;
        // Replaces the whole data set and redraws.
        notifyDataSetChanged();
    }

    public void setUser(User user) {
        mUser = user;
    }


    public void setTab(int tab) {
        // Only stores the tab; rows already shown keep their old columns until they are redrawn.
        mCurrentTab = tab;
    }

    public void merge(HashMap<String, HashMap<String, UserData>> items) {
        // Entries whose date key already exists are overwritten and new dates are added; the view
        // is then refreshed once.
        for (String itemId : items.keySet()) {
            mItems.put(itemId, items.get(itemId));
        }
        notifyDataSetChanged();
    }

}
