/*
 * Shows the classes that can be attended, drawn from the current school's class list, as a
 * fixed-height list. Tapping one opens the attendance form for that class, and once the form
 * reports success this screen closes as well. onCreate builds the bar and layout, injects views
 * and filters the classes. It then attaches the adapter before sizing the list, because the height
 * is computed from the adapter's item count.
 */
package jp.sydatro.android.activity.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.util.WNCommonUtil;

public class SchoolAttendSelectClsActivity extends WithBarActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = SchoolAttendSelectClsActivity.class.getSimpleName();

    @InjectView(R.id.listClses)
    ListView mClsList;

    ArrayList<SchoolCls> mClses;
    ClsListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel(getString(R.string.school_attend_title_label));
        setContent(R.layout.activity_school_attend_select_cls);
        ButterKnife.inject(this);
        setSchoolBackButton();

        // mClses is shared by the adapter and onItemClick, so list positions map directly to
        // indexes in this list.
        mClses = SchoolCls.attendableClses(GlobalVars.currentSchoolClses);

        setAdapter();

        setListViewHeight();

    }

    private void setAdapter(){
        mAdapter = new ClsListAdapter(this, mClses);
        mClsList.setAdapter(mAdapter);
        mClsList.setOnItemClickListener(this);
    }

    private void setListViewHeight(){
        int row_height = WNCommonUtil.convertDpToPixel(this, 55);
        int listview_height = row_height * mAdapter.getCount();

        ViewGroup.LayoutParams params = mClsList.getLayoutParams();
        // Height is the row count times the 55 dp row height, plus one divider between each pair
        // of rows. For example, 3 rows of 110 px with a 2 px divider give 330 + 2 * 2 = 334 px, so
        // the list shows all rows without scrolling inside its parent.
        params.height = listview_height + (mClsList.getDividerHeight() * (mAdapter.getCount() - 1));

        mClsList.setLayoutParams(params);
    }




    class ClsListAdapter extends ArrayAdapter<SchoolCls> {
        Context mContext;

        public ClsListAdapter(Context context, ArrayList<SchoolCls> clses) {
            super(context, 0, 0, clses);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolCls cls = getItem(position);

            // A recycled row is reused when the list offers one, and a new row layout is inflated
            // only otherwise; the text is set every time because a reused row still shows an
            // earlier item.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_school_setting_cls, null);
            }

            TextView mTextView = (TextView) convertView.findViewById(R.id.txtClsName);
            mTextView.setText(cls.nameWithCompanyName());

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SchoolCls cls = mClses.get(i);
        Intent intent = new Intent(this, SchoolAttendFormActivity.class);
        intent.putExtra("cls", cls);
        // This request code is matched in onActivityResult below.
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SEND_ATTEND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled form, or a result for another request, leaves the
        // user on this list.
        if(resultCode == RESULT_OK && requestCode == GlobalVars.ACTIVITY_RESULT_SEND_ATTEND){
            finish();
        }
    }
}
