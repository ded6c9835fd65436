/*
 * Base for screens that list the user's families from Family.getFamilies() and let each subclass
 * decide what a tap does. It fills FamilyListActivity's hooks. setFamilyList attaches a listener
 * that forwards taps to the abstract onClickFamilyList, setListData fills the adapter, and a local
 * receiver runs setListData again on the refresh-basic-list broadcast. Subclasses read the tapped
 * row with getFamily.
 */
package jp.sydatro.android.activity.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.FamilyBasicListAdapter;
import jp.sydatro.android.model.Family;

/**
 * ファミリー一覧のベースとなるActivity
 */
public abstract class FamilyBasicListActivity extends FamilyListActivity {

    private static final String TAG = FamilyBasicListActivity.class.getSimpleName();
    /**
     * Registered in onCreate through setReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, so setListData from a broadcast only runs once the base
		// setup has built the list.
		setReceiver();
	}

    /**
     * ファミリー一覧の設定
     */
	@Override
    protected void setFamilyList() {
        super.setFamilyList();
        // Set after the base setup, so taps go to onClickFamilyList.
        mFamilyListView.setOnItemClickListener(getOnFamilyListClickListener());
   }

    // Listenerの設定
    private AdapterView.OnItemClickListener getOnFamilyListClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onClickFamilyList(parent, view, position, id);
            }
        };
    }

	/**
	 * ヘッダーテキストの設定
	 */
	@Override
	protected String getHeaderText() {
		return getString(R.string.family_list_text);
	}

	/**
	 * リストにデータをセットする
	 */
	@Override
	protected void setListData() {
        final List<Family> families = Family.getFamilies();
		// With no families, a toast is shown and the activity is asked to finish.
		if (families.size() == 0) {
			Toast.makeText(this, getString(R.string.alert_found_no_family), Toast.LENGTH_SHORT).show();
			finish();
		}
        mFamilyListView.setAdapter(new FamilyBasicListAdapter(FamilyBasicListActivity.this, families));
    }

    private void setReceiver() {
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.REFRESH_FAMILY_BASIC_LIST");
    	mReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
        		// Reloads the list from Family.getFamilies() each time this action arrives.
        		if ("jp.sydatro.android.REFRESH_FAMILY_BASIC_LIST".equals(intent.getAction())) {
        			setListData();
        		}
        	}
    	};
    	LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
    	// Unregisters before the base teardown so no refresh arrives during destruction.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

	/**
	 * ファミリーをクリックした時のアクション
	 */
	protected abstract void onClickFamilyList(AdapterView<?> parent, View view, int position, long id);

	/**
	 * ファミリーを取得する
	 */
    protected Family getFamily(int position) {
        // position is the one handed to onClickFamilyList, so it already counts any header rows
        // the list has.
        return (Family) mFamilyListView.getItemAtPosition(position);
    }
}
