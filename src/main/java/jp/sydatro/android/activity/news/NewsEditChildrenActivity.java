/*
 * Lets the user choose which children are linked to news. On create it fetches every family with
 * its children and the ids already selected, then fills a list through NewsEditChildrenAdapter
 * under a header row. The add button in a family row opens a child form for that family. The
 * returned child is added to the adapter already selected. Finish posts the selected ids, raises
 * the "profile_modified" flag and returns RESULT_OK. Back asks for confirmation when the adapter
 * reports changes.
 */
package jp.sydatro.android.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.NewsEditChildrenAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.FamilyWithChildren;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.struct.NewsChild;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.news.NewsTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsEditChildrenActivity extends NewsWithBarActivity implements View.OnClickListener {

    private static final String TAG = "NewsEditChildrenActivity";

    @InjectView(R.id.news_edit_children_list)
    @Optional
    ListView mListView;

    /**
     * Stays null until the fetch succeeds and setListView runs, which is why onBackPressed and
     * backPressed check it.
     */
    NewsEditChildrenAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_news_edit_children);
        // This is the second injection. When super.onCreate injected, this layout was not yet
        // added, so mListView came back null. It is found now.
        ButterKnife.inject(this);

        setTitleLabel(getString(R.string.news_config_item_edit_children));

        getChildren();
    }

    private void getChildren() {
        showLoader(true);
        // No query parameters are sent. Success builds the list, and any error toasts and closes
        // the screen.
        SydatroNetworkRequest.getInstance().get(this, "getChildrenForNews",
                new HashMap<String, String>(), new WNEventListener(this, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        // parse can itself finish the activity on bad JSON, yet the list is still
                        // built from whatever it returned.
                        setListView(parse((JSONObject) response));
                        hideLoader();
                    }

                    @Override
                    public void onError(String errorCode, Object response) {
                        hideLoader();
                        toastFailureToLoad();
                        finish();
                    }
                }));
    }

    /**
     * Collects data.child_user_ids_for_news into one id list and passes that same list to each
     * FamilyWithChildren built from data.families. For example, ids [3, 7] with two families give
     * two entries, both checking membership against [3, 7]. On a JSONException the error is
     * logged, a toast is shown and the activity finishes. Entries built so far are still returned,
     * so the list is empty if the id array was missing.
     */
    private List<FamilyWithChildren> parse(final JSONObject response) {
        List<FamilyWithChildren> list = new ArrayList<FamilyWithChildren>();
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray children = data.getJSONArray("child_user_ids_for_news");
            List<Integer> childrenSelected = new ArrayList<Integer>();
            for (int i = 0, length = children.length(); i < length; i++) {
                childrenSelected.add(children.getInt(i));
            }
            JSONArray families = data.getJSONArray("families");
            for (int i = 0, length = families.length(); i < length; i++) {
                list.add(new FamilyWithChildren(families.getJSONObject(i), childrenSelected));
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
            toastFailureToLoad();
            finish();
        }
        return list;
    }

    private void toastFailureToLoad() {
        Toast.makeText(this, getString(R.string.news_edit_children_failure_to_load), Toast.LENGTH_SHORT).show();
    }

    private void setListView(List<FamilyWithChildren> usersWithChildren) {
        mAdapter = new NewsEditChildrenAdapter(this, usersWithChildren, getClickListener());

        // The header is added before setAdapter, which older platform versions require. Passing
        // false makes the header row unselectable.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.row_news_edit_children_header, null), null, false);
        mListView.setAdapter(mAdapter);
    }

    /**
     * One listener is shared by all rows through the adapter. Clicks on any view other than the
     * add button are ignored.
     */
    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.news_edit_children_add) {
                    NewsTracker.INSTANCE.trackTapNewsEditChildrenAdd();
                    // The family is stored as the tag of the sibling family name view.
                    startCreateChild((Family) ((View) v.getParent()).findViewById(R.id.news_edit_children_family_name).getTag());
                }
            }
        };
    }

    /**
     * The form gets the family's id and name. Its result comes back to onActivityResult under
     * REQUEST_CODE.
     */
    private void startCreateChild(Family family) {
        Intent intent = new Intent(this, NewsEditChildFormActivity.class);
        intent.putExtra("family_id", family.getFamilyId());
        intent.putExtra("family_name", family.getFamilyName());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @OnClick(R.id.naviFinishButton)
    @Optional
    void onSaveClick() {
        // An empty selection is stopped with an alert before any request is sent.
        if (mAdapter.getSelectedChildIds().size() == 0) {
            WNAlertDialog.show(this, null, getString(R.string.news_edit_children_empty_alert));
            return;
        }
        NewsTracker.INSTANCE.trackSaveNewsEditChildren();
        showLoader(false);
        final Context self = this;
        SydatroNetworkRequest.getInstance().post(this, "updateChildrenRelateToNews", getRequestParams(),
                new WNEventListener(this, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoader();
                        // Raises the "profile_modified" shared-preferences flag before closing
                        // with RESULT_OK.
                        WNSharedPreferences.INSTANCE.flagUp(self, "profile_modified");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, Object response) {
                        hideLoader();
                        // On failure the screen stays open with the selection intact, so the user
                        // can tap finish again.
                        ToastOnError.show(NewsEditChildrenActivity.this, null);
                    }
                }));
    }

    /**
     * Ids are sent as indexed keys. For example, selected ids [5, 9] become child_user_ids[0]=5
     * and child_user_ids[1]=9.
     */
    private Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        List<Integer> selectedChildIds = mAdapter.getSelectedChildIds();
        for (int i = 0, length = selectedChildIds.size(); i < length; i++) {
            params.put("child_user_ids[" + String.valueOf(i) + "]", String.valueOf(selectedChildIds.get(i)));
        }
        if (selectedChildIds.size() == 0) {
            params.put("child_user_ids[0]", "");
        }
        return params;
    }

    /**
     * Marks the child-form launch so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE = 340;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any result from the form that carries data is treated as a
        // new child. Its "child" extra must hold a User.
        if (requestCode == REQUEST_CODE && data != null) {
            NewsChild child = new NewsChild((User) data.getExtras().get("child"));
            // The new child is marked selected so the next save includes it.
            child.setSelected(true);
            mAdapter.addChild(child);
        }
    }

    @Override
    public void onBackPressed() {
        NewsTracker.INSTANCE.trackBackNewsEditChildren();
        // The confirm dialog's success callback leaves through backPressed. Its error callback
        // only records the cancel, and the screen stays open.
        if (mAdapter != null && mAdapter.isModified()) {
            WNConfirmDialog.show(this, getString(R.string.confirm_modified_title), getString(R.string.confirm_modified_message),
                    new WNEventListener(this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(Object response) {
                            NewsTracker.INSTANCE.trackTapNewsEditChildrenAlertOk();
                            backPressed();
                        }

                        @Override
                        public void onError(String errorCode, Object response) {
                            NewsTracker.INSTANCE.trackTapNewsEditChildrenAlertCancel();
                        }
                    }));
        } else {
            backPressed();
        }
    }

    private void backPressed() {
        // Returns RESULT_OK whenever the adapter reports an added child, even if the selection was
        // never saved, so the caller still learns about the new children.
        if (mAdapter != null && mAdapter.isAdded()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Setting this to true makes setNavigationButtons inflate the finish button, which the
     * injector wires to onSaveClick.
     */
    @Override
    boolean hasFinishButton() {
        return true;
    }
}
