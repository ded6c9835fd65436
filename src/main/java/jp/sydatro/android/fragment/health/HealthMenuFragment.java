/*
 * Shows the health menu as three lists: child users, other family users and one settings row. Each
 * onStart rebuilds the rows from User.loadAllWithProfile and rebinds the three ListViews, sizing
 * each one to its row count times 60dp. Tapping a user row posts EventHealthChangeUser with that
 * user's id, and tapping the settings row opens HealthConfigActivity. The add-child row starts
 * HealthCreateChildActivity, and its OK result posts the same event with the returned userId.
 */
package jp.sydatro.android.fragment.health;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.health.HealthConfigActivity;
import jp.sydatro.android.activity.health.HealthCreateChildActivity;
import jp.sydatro.android.adapter.HealthMenuListAdapter;
import jp.sydatro.android.event.EventHealthChangeUser;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.WNFragment;
import jp.sydatro.android.model.User;
import jp.sydatro.android.object.HealthMenuRow;
import jp.sydatro.android.util.WNCommonUtil;

public class HealthMenuFragment extends WNFragment implements AdapterView.OnItemClickListener {
    private final static String TAG = HealthMenuFragment.class.getSimpleName();

    private View mView;
    private HealthMenuListAdapter mChildrenAdapter;
    private HealthMenuListAdapter mFamilyAdapter;
    private HealthMenuListAdapter mOtherAdapter;
    /**
     * Label of the settings row. onItemClick also compares against it to recognise that row, so
     * both must come from this one string.
     */
    private String mMenuSetting;

    private List<HealthMenuRow> mChildrenList = new ArrayList<HealthMenuRow>();
    private List<HealthMenuRow> mFamilyList = new ArrayList<HealthMenuRow>();
    private List<HealthMenuRow> mOtherList = new ArrayList<HealthMenuRow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loads the label before onStart builds the rows, because setMenuItems adds a row with
        // this value.
        setMenuString();

        //xml読み込み Viewの作成時に一度だけ呼ばれる
        mView = inflater.inflate(R.layout.fragment_health_menu, container, false);
        //子供の追加
        mView.findViewById(R.id.addChildRow).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), HealthCreateChildActivity.class);
            // The request code goes both into the intent extra and into startActivityForResult.
            // onActivityResult matches it to tell this result apart.
            intent.putExtra("requestCode", GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD);
            startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD);

        });

        return mView;
    }

    private void setMenuString() {
        mMenuSetting = getString(R.string.health_share_config_title);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Rendering on every start refreshes the lists after returning from the create-child or
        // settings screens.
        render();
    }

    public void render() {
        new AsyncRenderTask(getActivity()).execute();
    }

    class AsyncRenderTask extends AsyncTask<Void, Void, Void> {
        Activity mActivity;

        public AsyncRenderTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The background thread only posts the work. setMenuItems and initListView both run on
            // the UI thread, which the list views require.
            mActivity.runOnUiThread(() -> {
                setMenuItems();
                initListView();
            });
            return null;
        }

        @Override
        protected void onPostExecute(final Void params) {
            // nop
        }
    }

    /**
     * ListViewのアイテムを作成
     */
    private void setMenuItems() {
        // Fresh lists each time, so rows from an earlier render are dropped. initListView then
        // builds new adapters around these lists.
        mChildrenList = new ArrayList<HealthMenuRow>();
        mFamilyList = new ArrayList<HealthMenuRow>();
        mOtherList = new ArrayList<HealthMenuRow>();

        List<User> users = User.loadAllWithProfile();
        for (User user : users) {
            // isAkachan users go to the children list and every other user to the family list.
            if (user.isAkachan()) {
                mChildrenList.add(new HealthMenuRow(user));
            } else {
                mFamilyList.add(new HealthMenuRow(user));
            }
        }

        mOtherList.add(new HealthMenuRow(mMenuSetting));
    }

    /**
     * ListViewのアイテムとリスナ登録
     */
    private void initListView() {
        mChildrenAdapter = new HealthMenuListAdapter(HealthMenuFragment.this.getActivity(), mChildrenList);
        mFamilyAdapter = new HealthMenuListAdapter(HealthMenuFragment.this.getActivity(), mFamilyList);
        mOtherAdapter = new HealthMenuListAdapter(HealthMenuFragment.this.getActivity(), mOtherList);

        ListView childrenListView = (ListView) mView.findViewById(R.id.healthMenuChildrenList);
        ListView familyListView = (ListView) mView.findViewById(R.id.healthMenuFamilyList);
        ListView otherListView = (ListView) mView.findViewById(R.id.healthMenuOtherList);

        childrenListView.setAdapter(mChildrenAdapter);
        familyListView.setAdapter(mFamilyAdapter);
        otherListView.setAdapter(mOtherAdapter);

        childrenListView.setOnItemClickListener(this);
        familyListView.setOnItemClickListener(this);
        otherListView.setOnItemClickListener(this);

        // Each list gets a fixed height of row count times 60dp; for example, 3 children give
        // 180dp and an empty list gets 0. That height matches the rows if each row is 60dp tall.
        int heightPx = WNCommonUtil.convertDpToPixel(getActivity(), 60);
        //ListViewの高さを指定する
        ViewGroup.LayoutParams lp = childrenListView.getLayoutParams();
        lp.height = mChildrenList.size() * heightPx;
        childrenListView.setLayoutParams(lp);

        lp = familyListView.getLayoutParams();
        lp.height = mFamilyList.size() * heightPx;
        familyListView.setLayoutParams(lp);

        lp = otherListView.getLayoutParams();
        lp.height = mOtherList.size() * heightPx;
        otherListView.setLayoutParams(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        // One listener serves all three lists, so the row is read from whichever list reported the
        // tap rather than from a single adapter.
        HealthMenuRow item = (HealthMenuRow) listView.getItemAtPosition(position);

        //子供たちのユーザIDを変更
        if (item.type == HealthMenuRow.TYPE_USER) {
            EventBusHolder.get().post(new EventHealthChangeUser(item.user_id));
        }

        //特殊なリスト内容
        //現在は共有設定のみ
        if (item.type == HealthMenuRow.TYPE_MENU) {
            if (mMenuSetting.equals(item.label)) {
                startActivity(new Intent(getActivity(), HealthConfigActivity.class));
            }
        }
    }

    /**
     * Only a RESULT_OK answer to the create-child request posts the event. The id comes from the
     * returned intent's "userId" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 家族追加メニューから戻ってきた
        //新しく家族追加をした→即選択状態にする処理
        if (requestCode == GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD
                && resultCode == Activity.RESULT_OK) {
            // イベント発行
            EventBusHolder.get().post(new EventHealthChangeUser(data.getStringExtra("userId")));
        }
    }
}
