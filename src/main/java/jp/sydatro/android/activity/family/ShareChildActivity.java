/*
 * Shows every local family with a switch telling whether one child, given by the "userId" extra,
 * is shared with it, and shares or unshares that child on tap. setListData fetches the child's
 * sharing statuses, and createStatusList joins them with Family.getFamilies() through StatusMap.
 * render then installs the adapter and opens the list to taps by clearing mIsProcessing. A share
 * is sent at once, while a removal first asks for confirmation. Both go through
 * getSharingCallback, which flips the switch and the FamilyStatus only on success, with
 * mIsProcessing blocking a second request while one is pending.
 */
package jp.sydatro.android.activity.family;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.FamilyShareChildAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.family.FamilyStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharing some child with families
 */
public class ShareChildActivity extends FamilyListActivity {

    private FamilyShareChildAdapter     mAdapter;
    /**
     * Starts true so that taps are ignored until render has built the adapter; it is also set
     * while a share or remove request is pending.
     */
    private boolean                     mIsProcessing = true;

    @Override
    protected void setComponents() {
        super.setComponents();
        ((TextView)findViewById(R.id.family_list_header_text)).setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.share_children_title);
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.share_children_text);
    }

    @Override
    protected void setListData() {
        // Loads the sharing statuses of the child named by the "userId" extra.
        SydatroNetworkRequest.getInstance().get(
            this,
            "getChildSharingStatus",
            getLoadingParams(),
            new WNEventListener(this, getLoadingCallback())
        );
    }

    private Map<String, String> getLoadingParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id",
            getIntent().getStringExtra("userId"));
        return (params);
    }

    private WNEventListenerInterface getLoadingCallback() {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // Expects {"data": {"statuses": [...]}}; a parse failure is logged and leaves
                    // the list without an adapter, so taps stay blocked.
                    render(((JSONObject)object)
                        .getJSONObject("data")
                        .getJSONArray("statuses"));
                }
                catch (JSONException je) {
                    ExceptionReport.log(je);
                }
            }

            @Override
            public void onError(String code, Object response) {
                ToastOnError.show(ShareChildActivity.this, response);
            }
        };
    }

    private void render(JSONArray jsonStatuses) throws JSONException {
        mAdapter = new FamilyShareChildAdapter(this, createStatusList(jsonStatuses));
        mFamilyListView.setAdapter(mAdapter);
        mFamilyListView.setOnItemClickListener(getListener());
        // Only from here on can taps reach the adapter.
        mIsProcessing = false;
    }

    /**
     * Stash the way the families are shared to the child, then setup statuses for rendering list
     * @param jsonStatuses list of statuses each is a family
     * @return whether the families are shared and main currently
     * @throws JSONException parsing JSON data
     */
    private List<FamilyStatus> createStatusList(JSONArray jsonStatuses) throws JSONException {
        StatusMap statusMap = new StatusMap(jsonStatuses);
        List<FamilyStatus> statusList = new ArrayList<>();
        // Row order follows Family.getFamilies(), not the response; a family absent from the
        // response is shown as unshared and not main.
        for (Family family : Family.getFamilies()) {
            String familyId = family.getFamilyId();
            statusList.add(
                new FamilyStatus(family, statusMap.shared(familyId), statusMap.isMain(familyId))
            );
        }
        return (statusList);
    }

    /**
     * @return item click listener to the family list
     */
    private AdapterView.OnItemClickListener getListener() {
        return (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsProcessing) {
                    return;
                }
                // position - 1 gives the adapter index; index 0, the first family, is never
                // changed here and only shows an alert.
                int index = position - 1;
                if (index == 0) {
                    WNAlertDialog.show(
                        ShareChildActivity.this,
                        "",
                        getString(R.string.alert_removing_current_family));
                    return;
                }
                FamilyStatus status = mAdapter.getItem(index);
                // The child's main family cannot be unshared, so an alert is shown instead.
                if (status.isMainFamily()) {
                    WNAlertDialog.show(
                        ShareChildActivity.this,
                        "",
                        getString(R.string.alert_removing_main_family));
                    return;
                }
                CompoundButton checkbox = view.findViewById(R.id.family_check);
                // A checked switch means the child is shared now, so a tap asks for removal;
                // otherwise the child is shared straight away.
                if (checkbox.isChecked()) {
                    removeAfterConfirmation(index, checkbox);
                }
                else {
                    shareChild(index, checkbox);
                }
            }
        });
    }

    private void shareChild(final int index, final CompoundButton checkBox) {
        // Taps are locked before the request; getSharingCallback releases the lock on success or
        // error.
        mIsProcessing = true;
        WNTracker.sendTapEvent("ShareChildSwitchOn");
        SydatroNetworkRequest.getInstance().post(
            this,
            "shareChild",
            getSharingParams(index),
            new WNEventListener(this, getSharingCallback(index, checkBox))
        );
    }

    private void removeAfterConfirmation(final int index, final CompoundButton checkBox) {
        WNTracker.sendTapEvent("ShareChildSwitchOff");
        // The lock is not taken while the dialog is open; removeChild sets it only once the user
        // confirms.
        WNConfirmDialog.show(
            this,
            "",
            getStringFormattedName(R.string.confirm_remove_child, index),
            new WNEventListener(this, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object object) {
                    removeChild(index, checkBox);
                }

                @Override
                public void onError(String code, Object response) {
                    // Do nothing
                }
            })
        );
    }

    private void removeChild(final int index, final CompoundButton checkBox) {
        mIsProcessing = true;
        WNTracker.sendTapEvent("ShareChildSwitchOffOk");
        // Uses the same parameters and callback as shareChild; only the endpoint differs.
        SydatroNetworkRequest.getInstance().post(
                this,
                "removeChild",
                getSharingParams(index),
                new WNEventListener(this, getSharingCallback(index, checkBox))
        );
    }

    private Map<String, String> getSharingParams(int index) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id",
            getIntent().getStringExtra("userId"));
        // The family id is read from the adapter item at index, so index must be valid for the
        // current adapter.
        params.put("family_id",
            mAdapter.getItem(index).getFamilyId());
        return (params);
    }

    private WNEventListenerInterface getSharingCallback(final int index, final CompoundButton checkBox) {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                // Before the flip, an unchecked switch means this was a share request, so the
                // message is shown only for sharing and never for removal.
                if (!checkBox.isChecked()) {
                    WNAlertDialog.show(
                        ShareChildActivity.this,
                        "",
                        getStringFormattedName(R.string.message_share_child, index));
                }
                doAfterProcessing(index, checkBox);
            }

            @Override
            public void onError(String code, Object response) {
                ToastOnError.show(ShareChildActivity.this, response);
                // On error the switch stays as it was and taps are allowed again.
                mIsProcessing = false;
            }
        };
    }

    private String getStringFormattedName(int resId, int index) {
        // The format arguments are the family's display name first and the child's name from the
        // "userName" extra second.
        return getString(
            resId,
            mAdapter.getItem(index).getFamilyName(this),
            getIntent().getStringExtra("userName"));
    }

    private void doAfterProcessing(int index, CompoundButton checkBox) {
        mIsProcessing = false;
        // Flips the switch and copies its new state into the FamilyStatus, so the adapter item
        // matches what is shown.
        checkBox.setChecked(!checkBox.isChecked());
        mAdapter.getItem(index).setIsChildShared(checkBox.isChecked());
    }

    /**
     * Facade of the map to figure out if family is shared or set is main family
     */
    private class StatusMap extends HashMap<String, Boolean> {
        /**
         * Maps family_id to whether the entry has an is_main_family key; the key's presence
         * decides, not its value. A repeated family_id keeps the last entry.
         */
        private StatusMap(JSONArray jsonStatuses) throws JSONException {
            for (int index = 0, count = jsonStatuses.length(); index < count; index++) {
                JSONObject jsonStatus = jsonStatuses.getJSONObject(index);
                put(
                    jsonStatus.getString("family_id"),
                    jsonStatus.has("is_main_family")
                );
            }
        }

        private boolean shared(String familyId) {
            // Any entry in the response means the child is shared with that family.
            return (containsKey(familyId));
        }

        private boolean isMain(String familyId) {
            // containsKey is checked first because get returns null for an absent id, which would
            // throw when unboxed to boolean.
            return (containsKey(familyId) && get(familyId));
        }
    }
}
