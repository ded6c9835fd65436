/*
 * Reuses the family list from FamilyBasicListActivity to choose which family to rename, and passes
 * the tapped family's id and current name to EditFamilyNameActivity.
 */
package jp.sydatro.android.activity.family;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.WNTracker;

public class EditFamilyNameListActivity extends FamilyBasicListActivity {

	@Override
	protected String getTitleLabel() {
		return getString(R.string.edit_family_title);
	}

	@Override
	protected void onClickFamilyList(AdapterView<?> parent, View view, int position, long id) {
		WNTracker.sendTapEvent("SelectFamilyForEditFamilyName");
		
		// インテント作成
        Intent intent = new Intent(this, EditFamilyNameActivity.class);
        Family family = getFamily(position);
    	// These keys must match the extras EditFamilyNameActivity reads: familyId for the request
    	// and local lookup, familyName to pre-fill the field.
    	intent.putExtra("familyId", family.getFamilyId());
    	intent.putExtra("familyName", family.getFamilyName());
        startActivity(intent);
	}

}
