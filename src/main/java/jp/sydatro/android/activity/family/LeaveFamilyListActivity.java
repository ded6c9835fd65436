/*
 * Lists the families that can be left. Tapping one opens the leave confirmation screen with its
 * id, display name and color, and a successful leave closes this list as well.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.WNTracker;

public class LeaveFamilyListActivity extends FamilyBasicListActivity {
    @Override
    protected String getTitleLabel() {
        return getString(R.string.leave_family_title);
    }

    @Override
    protected void onClickFamilyList(AdapterView<?> adapterView, View view, int position, long id) {
        WNTracker.sendTapEvent("SelectFamilyForLeaveFamily");
        Family family = getFamily(position);
        Intent intent = new Intent(this, LeaveFamilyActivity.class);
        intent.putExtra("familyId", family.getFamilyId());
        // getFamilyNameOnDisplay is passed as familyName, so the leave screen's title, checks and
        // toasts use that form of the name.
        intent.putExtra("familyName", family.getFamilyNameOnDisplay(this));
        intent.putExtra("color", family.getColor());
        // The request code lets onActivityResult tell this result apart from the results of other
        // screens.
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_LEAVE_FAMILY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This matches the request code above. After a successful leave this list closes too,
        // without setting its own result.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_LEAVE_FAMILY && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
