/*
 * Shows the user's families, each with a switch, and saves one tap at a time whether a family is
 * auto-selected for printing. FamilyListActivity drives the screen through the overridden hooks.
 * setListData fetches the currently selected family ids, and render joins them with the locally
 * known families in FamilySettingPrintAdapter. A row tap sends the opposite of the switch's state
 * to the server. Only the success callback flips the switch and the adapter, and isProcessing
 * blocks further taps until that callback runs.
 */
package jp.sydatro.android.activity.family;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.FamilySettingPrintAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting of families auto-selected for printing
 */
public class SettingPrintAutoSelectionActivity extends FamilyListActivity {

    /**
     * Created in render once the selected ids arrive; the save callback updates its checked state
     * by index.
     */
    private FamilySettingPrintAdapter mAdapter;
    /**
     * True while a save request is in flight; set on tap and cleared only on save success.
     */
    private boolean isProcessing = false;

    @Override
    protected void setComponents() {
        super.setComponents();
        ((ViewGroup)findViewById(R.id.family_list_header))
                .addView(getLayoutInflater().inflate(R.layout.view_component_auto_selection_text, null));
        // The default header text is hidden in favour of the auto-selection text view added just
        // above.
        findViewById(R.id.family_list_header_text).setVisibility(View.GONE);
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.select_auto_print_family);
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.family_print_selection_header);
    }

    @Override
    protected void setListData() {
        List<Family> families = Family.getFamilies();
        // With no local families there is nothing to choose, so a toast is shown and the activity
        // is finished.
        if (families.size() == 0) {
            Toast.makeText(this, getString(R.string.alert_found_no_family), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        SydatroNetworkRequest.getInstance().get(
                this,
                "getPrintAutoSelectableFamily",
                new HashMap<String, String>(),
                new WNEventListener(this, getCallback(families))
        );
    }

    /**
     * Wraps render so that a malformed response is logged instead of thrown; on a request error
     * only a toast appears and no adapter is set.
     */
    private WNEventListenerInterface getCallback(final List<Family> families) {
        return (new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                try {
                    render((JSONObject)object, families);
                }
                catch (JSONException je) {
                    ExceptionReport.log(je);
                }
            }

            @Override
            public void onError(String code, Object response) {
                ToastOnError.show(SettingPrintAutoSelectionActivity.this, response);
            }
        });
    }

    private void render(JSONObject response, List<Family> families) throws JSONException {
        // data.printAutoSelectableFamily is an array of family id strings, handed to the adapter
        // as the families that start out selected.
        JSONArray jsonSelectedIds =
                response.getJSONObject("data")
                        .getJSONArray("printAutoSelectableFamily");
        List<String> selectedIds = new ArrayList<>();
        for (int i = 0, len = jsonSelectedIds.length(); i < len; i++) {
            selectedIds.add(jsonSelectedIds.getString(i));
        }
        mAdapter = new FamilySettingPrintAdapter(this, families, selectedIds);
        mFamilyListView.setAdapter(mAdapter);
        mFamilyListView.setOnItemClickListener(getItemClickListener());
    }

    private AdapterView.OnItemClickListener getItemClickListener() {
        return (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while a save is pending, so at most one save request runs at a
                // time.
                if (isProcessing) {
                    return;
                }
                isProcessing = true;
                // The adapter index is one less than the list position; e.g. position 2 is adapter
                // item 1.
                int index = position - 1;
                CompoundButton checkbox = view.findViewById(R.id.family_check);
                // The family id is taken from the switch's tag rather than from the adapter item.
                String familyId = String.valueOf(checkbox.getTag());
                SydatroNetworkRequest.getInstance().post(
                        SettingPrintAutoSelectionActivity.this,
                        "savePrintAutoSelectionStatus",
                        getSaveParams(familyId, !checkbox.isChecked()),
                        new WNEventListener(SettingPrintAutoSelectionActivity.this, getSaveCallback(index, checkbox))
                );
            }
        });
    }

    private Map<String, String> getSaveParams(String familyId, boolean selected) {
        Map<String, String> params = new HashMap<>();
        params.put("family_id", familyId);
        // The server receives the flag as the string "1" or "0".
        params.put("status", selected ? "1" : "0");
        return (params);
    }

    private WNEventListenerInterface getSaveCallback(final int index, final CompoundButton checkBox) {
        return (new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                // Flips the switch only after the server has accepted the change, keeps the
                // adapter in step, and then releases the tap lock.
                boolean isChecked = !checkBox.isChecked();
                checkBox.setChecked(isChecked);
                mAdapter.setChecked(index, isChecked);
                isProcessing = false;
                WNTracker.sendTapEvent(isChecked
                        ? "AutoSelectionFamilyOn"
                        : "AutoSelectionFamilyOff");
            }

            @Override
            public void onError(String code, Object response) {
                // On failure a toast is shown and the screen closes, with isProcessing left set.
                ToastOnError.show(SettingPrintAutoSelectionActivity.this, response);
                SettingPrintAutoSelectionActivity.this.finish();
            }
        });
    }
}
