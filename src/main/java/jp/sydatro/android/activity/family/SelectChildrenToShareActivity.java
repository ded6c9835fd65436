/*
 * Lets the user pick which of their own children to share with a family being created, then hands
 * the picked user ids back to the calling activity. The ids passed in under "children" are kept in
 * mChildren, and render uses them to pre-check rows once the "getAllOwnChildren" response arrives.
 * Row taps toggle both the switch and the adapter's SelectableChild. The finish button, the close
 * button and the back key all leave through backToCreateFamilyActivity, which returns the current
 * selection with RESULT_OK only for the finish button.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.ChildCheckListAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.family.SelectableChild;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildrenToShareActivity extends WithBarActivity implements View.OnClickListener {

    private static final String TAG = "SelectChildrenToShareActivity";

    /**
     * User ids that start out selected; replaced in loadChildren by the caller's "children" extra,
     * and returned unchanged if the screen closes before the list has loaded.
     */
    private ArrayList<String>   mChildren = new ArrayList<>();
    /**
     * Null until the child list arrives in render, which getChildrenIdList checks for.
     */
    private ChildCheckListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLabel(getString(R.string.create_family_title));
        setContent(R.layout.activity_select_children_to_share);
        // The navigation buttons are placed before the click listener is attached, since
        // setOnClickListener finds the close button by its id.
        setNavigationButtons();
        setOnClickListener();
        loadChildren();
    }

    private void setNavigationButtons() {
        WNImageButton closeButton = (WNImageButton)getLayoutInflater()
            .inflate(R.layout.parts_button_navi_close, null);
        // The close button is the only navigation button; the other two arguments are passed as
        // null.
        super.setNaviButtons(new WNImageButton[] {closeButton}, null, null);
    }

    private void setOnClickListener() {
        this.findViewById(R.id.naviCloseButton).setOnClickListener(this);
    }

    private void loadChildren() {
        mChildren = getIntent().getStringArrayListExtra("children");
        // The request sends no parameters; on error only a toast is shown, leaving the list empty
        // and mAdapter null.
        SydatroNetworkRequest.getInstance().post(
            this,
            "getAllOwnChildren",
            new HashMap<String, String>(),
            new WNEventListener(this, new WNEventListenerInterface() {
                @Override
                public void onSuccess(Object params) {
                    render((JSONObject)params);
                }

                @Override
                public void onError(String aErrorCode, Object params) {
                    ToastOnError.show(SelectChildrenToShareActivity.this, params);
                }
            })
        );
    }

    private void render(JSONObject response) {
        try {
            // Expects the shape {"data": {"children": [...]}}; a missing key throws JSONException,
            // which is logged and leaves the screen without a list.
            JSONArray jsonChildren =
                response.getJSONObject("data")
                        .getJSONArray("children");
            List<SelectableChild> children = new ArrayList<>();
            for (int listIndex = 0, listCount = jsonChildren.length(); listIndex < listCount; listIndex++) {
                JSONObject jsonChild = (JSONObject)jsonChildren.get(listIndex);
                String userId = jsonChild.getString("user_id");
                // isNull guards a JSON null, because getString on it would give the text "null"
                // instead of a Java null.
                String faceImageS3FileName = null;
                if (!jsonChild.isNull("face_image_s3filename")) {
                    faceImageS3FileName = jsonChild.getString("face_image_s3filename");
                }
                children.add(new SelectableChild(userId,
                    jsonChild.getString("name_screen"),
                    jsonChild.getString("s3headpath"),
                    faceImageS3FileName,
                    mChildren.contains(userId)));
            }
            ListView listView = (ListView)this.findViewById(R.id.child_list);
            // The header and footer are added as non-selectable rows; the header takes list
            // position 0, which is why the item click listener subtracts one.
            listView.addHeaderView(getLayoutInflater()
                    .inflate(R.layout.row_child_list_to_share_header, null),
                null, false);
            listView.addFooterView(getLayoutInflater()
                    .inflate(R.layout.row_child_list_to_share_footer, null),
                null, false);
            mAdapter = new ChildCheckListAdapter(this, children);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(getItemClickListener());
            // The finish button gets its listener only after loading succeeds, so before then only
            // close and back can leave the screen.
            findViewById(R.id.finish_selecting_child_button).setOnClickListener(this);
            setComponent();
        }
        catch (JSONException je) {
            ExceptionReport.log(je);
        }
    }

    private AdapterView.OnItemClickListener getItemClickListener() {
        return (AdapterView<?> parent, View v, int position, long id) -> {
            SwitchCompat checkbox = v.findViewById(R.id.child_checkbox);
            // Flips the row's switch and then mirrors it in the adapter; position - 1 skips the
            // header, so position 1 updates adapter item 0.
            boolean isSelected = !checkbox.isChecked();
            checkbox.setChecked(isSelected);
            mAdapter.setChildSelected(position - 1, isSelected);
        };
    }

    private void setComponent() {
        String familyName = getIntent().getStringExtra("familyName");
        ((TextView)findViewById(R.id.share_children_with_create_family_text))
            .setText(
                getString(R.string.share_children_with_create_family_text, familyName));
        ((TextView)findViewById(R.id.creating_family_name))
            .setText(familyName);
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; only the finish and close buttons are acted on
        // here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.finish_selecting_child_button ||
            id == R.id.naviCloseButton) {
            // Finish returns RESULT_OK and close returns RESULT_CANCELED; both carry the current
            // selection.
            backToCreateFamilyActivity(id == R.id.finish_selecting_child_button
                ? Activity.RESULT_OK
                : Activity.RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled like close: the selection is returned with RESULT_CANCELED.
            backToCreateFamilyActivity(Activity.RESULT_CANCELED);
        }
        // Returns false for every key, back included, so the event is reported as not handled.
        return (false);
    }

    public void backToCreateFamilyActivity(int result) {
        // The "children" list is attached even on cancel; the caller decides whether to use it.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("children", getChildrenIdList());
        setResult(result, intent);
        finish();
    }

    /**
     * Collects the selected user ids in adapter order, using the adapter built by render(). Before
     * the children have loaded, the selection is the one passed in.
     */
    private ArrayList<String> getChildrenIdList() {
        if (mAdapter == null) return mChildren;
        ArrayList<String> children = new ArrayList<>();
        // Walks only the adapter's items, so header and footer rows are never counted; e.g. three
        // children with the first and third selected give those two ids.
        for (int listIndex = 0, listCount = mAdapter.getCount(); listIndex < listCount; listIndex++) {
            SelectableChild child = mAdapter.getItem(listIndex);
            if (child.isSelected()) {
                children.add(child.getUserId());
            }
        }
        return (children);
    }

    @Override
    protected boolean withFamilyBar() {
        return (false);
    }
}
