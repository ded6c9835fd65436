/*
 * Settings screen for the school feature, built from the class list in
 * GlobalVars.currentSchoolClses and the currently selected class passed as "selectedCls". When
 * more than one class exists, it lists them in a fixed-height ListView and returns the tapped
 * class to the caller with RESULT_OK. Buttons bound by ButterKnife open attendance, share history,
 * notification, movie-plus and web pages. The add-school path starts registration for a result,
 * and an OK result closes this screen with RESULT_OK. A local "SCHOOL_REGISTER_FINISH" broadcast
 * also closes it.
 */
package jp.sydatro.android.activity.school;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.Serializable;
import java.util.ArrayList;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNSchoolCommon;

public class SchoolSettingActivity extends WithBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "SchoolSettingActivity";

    @InjectView(R.id.listClses)          ListView  mClsList;
    @InjectView(R.id.layoutMultiClses)   LinearLayout  mLayoutMultiClses;
    @InjectView(R.id.btnMoviePlus)       TextView mBtnMoviePlus;

    ArrayList<SchoolCls> mClses;
    SchoolCls mSelectedCls;
    ClsListAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSchoolBar();

        setTitleLabel("スクールの設定");
        setContent(R.layout.activity_school_setting);
        // Must follow setContent so the injector can find the views, and must precede layoutClses
        // and visibleMoviePlusButton, which use the injected fields.
        ButterKnife.inject(this);
        setSchoolBackButton();
        // Fills mClses before layoutClses, visibleMoviePlusButton and onClickAttend read it.
        treatIntent();
        layoutClses();
        visibleMoviePlusButton();
        visibleAttendButton();
        setSchoolRegisterFinishReceiver();
    }

    /**
     * Only ever turns the button on. When no class is editable for movie plus, the button keeps
     * the visibility set in the layout.
     */
    private void visibleMoviePlusButton(){

        final ArrayList<SchoolCls> moviePlusAdminedClses = SchoolCls.filterForEditableMoviePlus(mClses);
        if(!moviePlusAdminedClses.isEmpty()){
            mBtnMoviePlus.setVisibility(View.VISIBLE);
        }

    }

    private void visibleAttendButton() {
        this.findViewById(R.id.btnAttend).setVisibility(this.attendable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the global list rather than mClses, so the entry added by addDefaultSchoolToTop is
     * never checked. An empty list yields false and the button is hidden.
     */
    private Boolean attendable() {
        for (SchoolCls cls : GlobalVars.currentSchoolClses) {
            if (cls.hasAttendsOption()) { return true; }
        }
        return false;
    }

    private void treatIntent(){
        mSelectedCls = (SchoolCls) getIntent().getSerializableExtra("selectedCls");
        mClses = GlobalVars.currentSchoolClses;
    }

    /**
     * With zero or one class the list area is hidden and mAdapter stays null, so setListViewHeight
     * and onItemClick are never reached in that case.
     */
    private void layoutClses(){
        if(mClses.size() <= 1){
            mLayoutMultiClses.setVisibility(View.GONE);
            return;
        }
        mClses = SchoolCls.addDefaultSchoolToTop(mClses);
        setAdapter();
        mLayoutMultiClses.setVisibility(View.VISIBLE);
        setListViewHeight();
    }

    /**
     * Sizes the ListView to show every row without scrolling. For example, 3 rows at a density of
     * 2 give 110 px × 3 = 330 px, plus 2 dividers.
     */
    private void setListViewHeight(){
        final int pixel = WNCommonUtil.convertDpToPixel(this, 55);
        final int itemsHeight = pixel * mAdapter.getCount();
        ViewGroup.LayoutParams layoutParams = mClsList.getLayoutParams();
        layoutParams.height = itemsHeight + (mClsList.getDividerHeight() * (mAdapter.getCount() - 1));
        mClsList.setLayoutParams(layoutParams);
    }

    private void setAdapter(){
        mAdapter = new ClsListAdapter(this, mClses);
        mClsList.setAdapter(mAdapter);
        mClsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes mClses, the same list given to the adapter, so position 0 is the entry
        // put on top by addDefaultSchoolToTop.
        final SchoolCls cls = mClses.get(position);
        final Intent intent = new Intent( this, SchoolFeedsActivity.class );
        intent.putExtra("cls", cls);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The request code is also sent as "requestCode". The confirm screen then returns
     * RESULT_OK, which onActivityResult handles.
     */
    @OnClick(R.id.btnAddSchool) void onClickAddSchool(){
        final Intent intent = new Intent( getApplicationContext(), SchoolRegisterActivity.class );
        intent.putExtra("requestCode", GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING);
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING);
    }

    @OnClick(R.id.btnAttend) void onClickAttend(){
        Intent intent;
        // Exactly one attendable class goes straight to the form with that class; zero or several
        // go to the class selection screen. This counts over mClses, which may include the top
        // entry.
        if (SchoolCls.attendableClses(mClses).size() == 1) {
            intent = new Intent(getApplicationContext(), SchoolAttendFormActivity.class);
            intent.putExtra("cls", (Serializable) SchoolCls.attendableClses(mClses).get(0));
        } else {
            intent = new Intent(getApplicationContext(), SchoolAttendSelectClsActivity.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.btnHistoryHomeShare) void onClickHomeShare(){
        startActivity( new Intent( getApplicationContext(), SchoolShareHistoryActivity.class));
    }

    @OnClick(R.id.btnPushNotification) void onClickPushNotification(){
        startActivity(new Intent(getApplicationContext(), SchoolNoticeSettingActivity.class));
    }

    @OnClick(R.id.btnMoviePlus) void onClickMoviePlus(){
        startActivity(new Intent(getApplicationContext(), SchoolMoviePlusSettingActivity.class));
    }

    @OnClick(R.id.btnHowToUse) void onClickHowToUser(){
        openWebView("how_to_use", "使い方");
    }

    @OnClick(R.id.btnPrivacyPolicy) void onClickPrivacyPolicy(){
        openWebView("privacy", "プライバシーポリシー");
    }

    @OnClick(R.id.btnUsePolicy) void onClickUsePolicy(){
        openWebView("terms", getString(R.string.term_of_service));
    }

    /**
     * Builds the page URL with WNSchoolCommon.webUrl from a page key and opens it in
     * WebViewActivity with titleStr as the screen title.
     */
    void openWebView(String pageName, String titleStr){
        final String url = WNSchoolCommon.webUrl(pageName);
        final Intent intent = WebViewActivity.Companion.createIntent(getApplicationContext(), titleStr, url, true);
        startActivity(intent);
    }


    @Override
    public void onDestroy(){

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * Same finish-on-broadcast pattern as the confirm screen: the receiver unregisters itself and
     * finishes, and onDestroy unregisters it again.
     */
    private void setSchoolRegisterFinishReceiver(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.SCHOOL_REGISTER_FINISH");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                finish();
            }
        };

        if(mReceiver != null){
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
        }
    }

    class ClsListAdapter extends ArrayAdapter<SchoolCls> {
        Context mContext;
        public ClsListAdapter(Context context, ArrayList<SchoolCls> clses) {
            // Layout resource 0 is passed because getView inflates row_school_setting_cls itself
            // and never uses ArrayAdapter's default row.
            super(context, 0, 0, clses);
            mContext = context;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final SchoolCls cls = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_school_setting_cls, null);
            }

            final TextView mTextView = (TextView)convertView.findViewById(R.id.txtClsName);
            mTextView.setText(cls.nameWithCompanyName());

            // Both branches reset the typeface and drawable, because a recycled convertView may
            // still carry the bold text and check icon of an earlier row.
            if(isSelected(cls)){
                mTextView.setTypeface(Typeface.DEFAULT_BOLD);
                Drawable image = getResources().getDrawable(R.drawable.school_cls_icon_check2);
                image.setBounds( 0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight() );
                mTextView.setCompoundDrawables( null, null, image, null );
            }else{
                mTextView.setTypeface(Typeface.DEFAULT);
                mTextView.setCompoundDrawables(null, null, null, null);
            }

            return convertView;
        }


        /**
         * Matches by id when both ids are non-null, or when both entries are flagged is_all.
         * mSelectedCls must be non-null whenever the list is shown.
         */
        private Boolean isSelected(SchoolCls cls){
            return (cls.id != null && mSelectedCls.id != null && cls.id.equals(mSelectedCls.id)) ||
            ( cls.is_all && mSelectedCls.is_all);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the add-school path is handled: an OK result from registration is passed up with
        // RESULT_OK and this screen finishes.
        if(requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_CLS_FROM_SETTING && resultCode == RESULT_OK){
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

}
