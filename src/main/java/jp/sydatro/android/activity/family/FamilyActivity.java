/*
 * Shows the signed-in user's current family, with its members in a grid, and lists the user's
 * other families, where tapping one switches to it. onCreate builds the views once. loadFamilyList
 * and loadFamilyMember rebuild the list and the grid, and the local broadcast receiver runs them
 * again when user or family data changes. Tutorial state from TutorialHandler and
 * shared-preference flags decides which banners, overlays and click restrictions apply, and
 * onResume checks it again. Screens started for a result report back through onActivityResult,
 * where RESULT_OK from family creation or family config also closes this screen with RESULT_OK.
 */
package jp.sydatro.android.activity.family;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.FamilyListButtonAdapter;
import jp.sydatro.android.adapter.FamilyMemberAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.ExpandableHeightGridView;
import jp.sydatro.android.lib.FamilySwitch;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.RunOnAnotherThread;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.family.FamilyColor;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialContent;
import jp.sydatro.android.util.tutorial.TutorialHandler;
import jp.sydatro.android.util.tutorial.content.FirstUserTutorialContent;
import jp.sydatro.android.util.tutorial.content.SchoolInviteUserTutorialContent;
import jp.sydatro.android.view.family.PersonPopup;
import jp.sydatro.android.view.family.RelationshipAddPicker;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ファミリー一覧画面
 */
public class FamilyActivity extends WithBarActivity implements View.OnClickListener {

    private static final String TAG = FamilyActivity.class.getSimpleName();

    /**
     * Family whose id equals Me.getFamilyId(), set by extractCurrentFamily. It stays null when no
     * loaded family matches, in which case the header is not filled in. The edit-name and
     * change-color screens read its id, name and color.
     */
    private Family mCurrentFamily;
    private ListView mFamilyListView;
    /**
     * Grid data in order: me, then active family users, then temporary users, then a trailing null
     * that stands for the add cell.
     */
    private List<Person> mUsers;
    /**
     * Null until a member is first tapped; replaced by a new popup on each tap.
     */
    private PersonPopup mPersonPopup;

    /**
     * Created and registered in setReceiver, unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Overlay added by startFamilyAddTutorial; onPause detaches it and clears the field, so the
     * next showTutorial builds a fresh one.
     */
    private ImageView familyAddTutorialIV;

    /**
     * Content returned by TutorialHandler.show. isClickable and member taps compare its id with
     * the school-invitation tutorial layout.
     */
    private TutorialContent currentTutorial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no signed-in user, setup stops here; existMe has already shown a dialog whose
        // button finishes the activity.
        if (!existMe()) {
            return;
        }

        setTitleLabel(getString(R.string.text_family_list));
        // setContent must come before every findViewById below, and setFamilyList must run before
        // loadFamilyList because renderFamilyList uses mFamilyListView.
        setContent(R.layout.activity_family);
        setNaviButtons();
        setFamilyList();
        setFamilyInvitationBanner();
        loadFamilyList();
        loadFamilyMember();
        setOnClickListener();
        // Registered last, so the handlers, which reload the list and grid, only run once those
        // views exist.
        setReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!existMe()) {
            return;
        }

        // Tutorials are decided on every resume, so tutorial state changed while another screen
        // was on top is picked up when returning here.
        showTutorial();
    }

    /**
     * Returns whether User.me() is non-null; on false it has already shown the alert, so callers
     * only need to return.
     */
    private boolean existMe() {
        if (User.me() == null) {
            WNAlertDialog.show(
                    FamilyActivity.this,
                    getString(R.string.dialog_cannot_open_family_title),
                    getString(R.string.dialog_cannot_open_family_text),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (familyAddTutorialIV == null) {
            return;
        }
        // The overlay can exist without being attached, and removeView needs its parent.
        final ViewGroup parent = (ViewGroup) familyAddTutorialIV.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(familyAddTutorialIV);
        familyAddTutorialIV = null;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void setFamilyInvitationBanner() {
        // During the first-user tutorial, the invitation banner replaces the create-family button.
        if (TutorialHandler.currentTutorial() instanceof Tutorial.FirstUserTutorial) {
            findViewById(R.id.family_invitation_banner).setVisibility(View.VISIBLE);
            findViewById(R.id.createNewFamilyButton).setVisibility(View.GONE);
        }
    }

    private void showTutorial() {
        // While the member popup is in its invite step, no tutorial is drawn over it.
        if (isInviting()) {
            return;
        }

        // Once the tutorial sequence is finished, the "duringFamilyAddTutorial" flag selects the
        // family-add overlay. Otherwise TutorialHandler picks content for this screen by its
        // class's simple name.
        if (TutorialHandler.isFinished() && WNSharedPreferences.INSTANCE.isFlagUp(FamilyActivity.this, "duringFamilyAddTutorial")) {
            startFamilyAddTutorial();
        } else {
            currentTutorial = TutorialHandler.show(FamilyActivity.this, this.getClass().getSimpleName(), onClickTutorialListener());
        }

    }

    private boolean isInviting() {
        return mPersonPopup != null && mPersonPopup.isInviting();
    }

    /**
     * Runs loadFamilyMember from a RunOnAnotherThread instance's execute; used after a temp user
     * is added and on user-data updates.
     */
    private void loadAndRender() {
        new RunOnAnotherThread() {

            @Override
            public void execute() {
                loadFamilyMember();
            }
        };
    }

    /**
     * Navi部分における各ボタンの設定を行う
     */
    private void setNaviButtons() {
        // One close button and one gear button are inflated here; their ids are wired to this
        // activity in setOnClickListener.
        super.setNaviButtons(
                new WNImageButton[]{(WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_close, null)},
                new WNImageButton[]{(WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_config_gear, null)}, null);
    }

    /**
     * ボタンやタブなどに、リスナー/アダプター等をセットする
     */
    private void setOnClickListener() {
        findViewById(R.id.naviCloseButton).setOnClickListener(this);
        findViewById(R.id.naviConfigButton).setOnClickListener(this);
        findViewById(R.id.createNewFamilyButton).setOnClickListener(this);
        findViewById(R.id.family_setting_button).setOnClickListener(this);
        findViewById(R.id.current_family_home_button).setOnClickListener(this);
        findViewById(R.id.family_creation_top_button).setOnClickListener(this);
        findViewById(R.id.family_creation_top_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click before the ids handled here.
        super.onClick(view);

        switch(view.getId()) {
            case R.id.naviConfigButton:
                // isClickable blocks this while the school-invitation tutorial is on screen.
                if (isClickable()) {
                    WNTracker.sendTapEvent("FamilyConfigButton");
                    openFamilyConfig();
                }
                break;

            case R.id.current_family_home_button:
                if (isClickable()) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            // 閉じるボタン
            case R.id.naviCloseButton:
                // Closing is never gated by the tutorial.
                finish();
                break;

            // 家族新規登録ボタン
            case R.id.createNewFamilyButton:
            case R.id.family_creation_top_button:
                if (isClickable()) {
                    // This request code is handled in onActivityResult. A RESULT_OK from there
                    // closes this screen with RESULT_OK too.
                    startActivityForResult(new Intent(this, CreateFamilyActivity.class), GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY);
                }
                break;

            case R.id.family_setting_button:
                if (isClickable()) {
                    showFamilySettingDialog();
                }
                break;

            case R.id.family_creation_top_close: {
                findViewById(R.id.family_creation_top).setVisibility(View.GONE);
                // The flag is stored per user, so setFamilyCreationTop keeps the banner hidden for
                // this user from then on.
                WNSharedPreferences.INSTANCE.flagUpWithUserId(this, "hasFamilyCreationTpoClosed");
                break;
            }

            default:
                break;
        }
    }

    private TutorialClickListener onClickTutorialListener() {
        // A CLICK event only ends the tutorial. Any other event also raises "has_invited", which
        // makes mayShowFinishInvitationTutorial skip the WaitForFamily tutorial.
        return (view, event) -> {
            if (view == null) return;

            if (FirstUserTutorialContent.ClickEvent.CLICK.name().equals(event.getName())) {
                TutorialHandler.finish(this, TAG);
                return;
            } else {
                WNSharedPreferences.INSTANCE.flagUp(this, "has_invited");
                TutorialHandler.finish(this, TAG);
            }
        };
    }

    private boolean isClickable() {
        // False only while the current tutorial content is the school-invitation layout; every
        // other case, including no tutorial, allows clicks.
        return currentTutorial == null || currentTutorial.getId() != R.layout.view_tutorial_school_invitation_family;
    }

    private boolean isDuringTutorial() {
        Tutorial tutorial = TutorialHandler.currentTutorial();
        // True for the invited-user, school-invite and wait-for-invited tutorials;
        // setFamilyCreationTop uses it to keep the creation banner hidden.
        return tutorial instanceof Tutorial.InvitedUserTutorial || tutorial instanceof Tutorial.SchoolInviteUserTutorial || tutorial instanceof Tutorial.WaitForInvitedUserTutorial;
    }

    private void showFamilySettingDialog() {
        final String[] cmds = new String[]{
                getString(R.string.edit_family_title),
                getString(R.string.change_family_color_title),
                getString(R.string.text_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // which is the index into cmds. Index 2 (cancel) matches no case, so the dialog just
        // closes.
        builder.setItems(cmds, (dialog, which) -> {
            switch (which) {
                case 0:
                    startEditFamilyNameActivity();
                    break;
                case 1:
                    startChangeFamilyColorActivity();
                    break;
            }
        });
        builder.show();
    }

    private void startEditFamilyNameActivity() {
        WNTracker.sendTapEvent("FamilyNameEditButton");
        Intent intent = new Intent(FamilyActivity.this, EditFamilyNameActivity.class);
        // Reads mCurrentFamily, so it relies on extractCurrentFamily having found the current
        // family.
        intent.putExtra("familyId", mCurrentFamily.getFamilyId());
        intent.putExtra("familyName", mCurrentFamily.getFamilyName());
        startActivity(intent);
    }

    private void startChangeFamilyColorActivity() {
        WNTracker.sendTapEvent("FamilyColorEditButton");
        Intent intent = new Intent(FamilyActivity.this, ChangeFamilyColorActivity.class);
        intent.putExtra("familyId", mCurrentFamily.getFamilyId());
        intent.putExtra("color", mCurrentFamily.getColor());
        startActivity(intent);
    }



    // 所属家族の設定
    private void setFamilyList() {
        mFamilyListView = (ListView) findViewById(R.id.familyList);
        // The header and footer are added with no data. A tap on either makes getItemAtPosition
        // return null, and switchFamilies ignores it.
        mFamilyListView.addHeaderView(getLayoutInflater().inflate(R.layout.row_current_family, null));
        mFamilyListView.addFooterView(getLayoutInflater().inflate(R.layout.row_family_create_button, null));
        mFamilyListView.setOnItemClickListener(getOnFamilyListClickListener());
    }

    // 所属家族の取得・反映
    private void loadFamilyList() {
        // extractCurrentFamily removes the current family from this list, so the count and the
        // adapter below cover only the other families.
        final List<Family> families = Family.loadAll();
        extractCurrentFamily(families);
        // Example: a user in one family that is also the current one gets size 0 here, so the
        // creation banner may show.
        setFamilyCreationTop(families.size());
        renderFamilyList(families);
    }

    /**
     * 取得した家族から、現在のFamilyを抽出する
     */
    private void extractCurrentFamily(List<Family> families) {
        for (Family family : families) {
            // The break directly after remove ends the for-each before its iterator is used again.
            if (family.getFamilyId().equals(Me.getFamilyId())) {
                mCurrentFamily = family;
                families.remove(family);
                break;
            }
        }
    }

    private void setFamilyCreationTop(int familySize) {
        // All four must hold: no other families, none of the invite tutorials running, the banner
        // not closed by this user, and at least one active family member.
        if (familySize == 0
                && !isDuringTutorial()
                && !WNSharedPreferences.INSTANCE.isFlagUpWithUserId(this, "hasFamilyCreationTpoClosed")
                && Family.getActiveFamilyUsers().size() > 0) {
            findViewById(R.id.family_creation_top).setVisibility(View.VISIBLE);
        }
    }

    private void renderFamilyList(List<Family> families) {
        mFamilyListView.setAdapter(getFamilyListButtonAdapter(families));
        setCurrentFamilyHeader();
    }

    private FamilyListButtonAdapter getFamilyListButtonAdapter(List<Family> families) {
        return new FamilyListButtonAdapter(FamilyActivity.this, families);
    }

    private void setCurrentFamilyHeader() {
        // With no current family the header views keep their layout defaults.
        if (mCurrentFamily == null) return;

        findViewById(R.id.family_header).setVisibility(View.VISIBLE);

        View familyBorder = findViewById(R.id.family_border);
        familyBorder.setVisibility(View.VISIBLE);
        // One color value drives three things through FamilyColor: the border color, the home
        // button image and the setting button background.
        int backgroundColor = FamilyColor.getColor(this, mCurrentFamily.getColor());
        familyBorder.setBackgroundColor(backgroundColor);

        ImageView currentFamilyButton = (ImageView) findViewById(R.id.current_family_home_button);
        int currentFamilyButtonResId = FamilyColor.getCurrentButton(mCurrentFamily.getColor());
        currentFamilyButton.setImageResource(currentFamilyButtonResId);

        String familyNameOnDisplay = mCurrentFamily.getFamilyNameOnDisplay(this);
        TextView currentFamilyName = (TextView) findViewById(R.id.current_family_name);
        currentFamilyName.setText(familyNameOnDisplay);

        View familySettingButton = findViewById(R.id.family_setting_button);
        int settingButtonResId = FamilyColor.getSettingButton(mCurrentFamily.getColor());
        familySettingButton.setBackgroundResource(settingButtonResId);
    }

    // Listenerの設定
    private AdapterView.OnItemClickListener getOnFamilyListClickListener() {
        return (parent, view, position, id) -> {
            // position counts the header row, and getItemAtPosition accounts for it, so this casts
            // the family for that row or gets null.
            Family family = (Family) mFamilyListView.getItemAtPosition(position);
            switchFamilies(family);
        };
    }

    private void switchFamilies(Family family) {
        if (family == null) return;

        // ローダー設置
        WNModalLoader loader = new WNModalLoader(FamilyActivity.this);
        // The loader and the hidden list stay in place until the switch callback finishes the
        // activity.
        switchingViewBefore(family, loader);

        // WNTracker
        WNTracker.sendTapEvent("FamilySwitch");

        // familyの切替
        FamilySwitch.switchFamilies(this, family.getFamilyId(), new WNEventListener(this, getSwitchFamiliesCallback(loader)));
    }

    private void switchingViewBefore(Family family, WNModalLoader loader) {
        loader.show(getString(R.string.switch_loader, family.getFamilyNameOnDisplay(this)), false);
        mFamilyListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.family_switching_before));
        mFamilyListView.setVisibility(View.GONE);
    }

    private WNEventListenerInterface getSwitchFamiliesCallback(WNModalLoader loader) {
        return new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                // On success the living and album screens are told to refresh, then this screen
                // closes with RESULT_OK. On error it closes without setting a result.
                refreshLivingAndAlbum();
                loader.hide();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMessage, Object result) {
                loader.hide();
                finish();
            }
        };
    }

    private void refreshLivingAndAlbum() {
        // Uses the inherited sendBroadcast(String) helper with the action for refreshing the
        // living and album screens.
        sendBroadcast("jp.sydatro.android.REFRESH_LIVING_AND_ALBUM");
    }


    // 所属家族に属すメンバーの設定
    private void loadFamilyMember() {
        // Order matters: the add-cell sentinel goes after the real users and before the adapter is
        // built.
        mUsers = getUsers();
        addAddButton();
        renderMemberViews();
    }

    private List<Person> getUsers() {
        List<Person> users = new ArrayList<>();

        // The signed-in user is always the first grid cell.
        users.add(User.me());

        for (User user : Family.getActiveFamilyUsers())
            users.add(user);

        for (TmpUser user : Family.getTmpFamilyUsers())
            users.add(user);

        return users;
    }

    private void addAddButton() {
        // The null entry reaches the adapter callback as a null user, which opens the relationship
        // picker instead of a popup.
        mUsers.add(null);
    }

    private void renderMemberViews() {
        FamilyMemberAdapter adapter = new FamilyMemberAdapter(this, mUsers, new viewOnClickListener() {
            @Override
            public void onClick(Person user) {
                if (user != null) {
                    // Tapping a member ends the school-invitation tutorial before the popup opens.
                    if (currentTutorial != null && currentTutorial.getId() == R.layout.view_tutorial_school_invitation_family) {
                        TutorialHandler.finish(FamilyActivity.this, TAG);
                    }
                    openPersonPopup(user);
                } else {
                    showSelectRelationship();
                }

                // After either action, the tutorial ends if its next content equals the
                // SchoolInviteUserTutorialContent entry for that content's id.
                Tutorial tutorial = TutorialHandler.currentTutorial();
                if (tutorial == null) return;

                if (tutorial.nextContent() != null) {
                    Pair<Integer, TutorialContent> pairContent = tutorial.nextContent();
                    int id = pairContent.getFirst();
                    TutorialContent tutorialContent = pairContent.getSecond();
                    if (tutorialContent.equals(SchoolInviteUserTutorialContent.Default.INSTANCE.get(id))) {
                        TutorialHandler.finish(FamilyActivity.this, TAG);
                    }
                }
            }
        });

        ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.family_grid);
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);
    }

    /**
     * Callback given to FamilyMemberAdapter; a null user means the add cell was tapped.
     */
    public interface viewOnClickListener {
        void onClick(Person user);
    }


    // 所属家族メンバーの表示
    private void openPersonPopup(Person user) {
        // The popup is kept in a field because isInviting and the name-entry result both use it.
        mPersonPopup = new PersonPopup(this, user, getPersonPopupCallback());
        ((ViewGroup) findViewById(android.R.id.content)).addView(mPersonPopup);
    }

    private WNSimpleListener getPersonPopupCallback() {
        return () -> {
            // Without a current family id, the name-entry screen is not opened.
            String familyId = Me.getFamilyId();
            if (familyId == null) return;

            Intent nextIntent = new Intent(this, FamilyNameEntryActivity.class);
            nextIntent.putExtra("familyId", familyId);
            // This result reopens the popup's invite step whatever the resultCode is.
            startActivityForResult(nextIntent, GlobalVars.ACTIVITY_RESULT_ENTRY_FAMILY_NAME);
        };
    }

    // 家族の新規登録（登録タイプの選択）
    private void showSelectRelationship() {
        // The picked relationship string is sent to the server by addTmpUser.
        new RelationshipAddPicker(this, new RelationshipAddPicker.OnPickListener() {
            @Override
            public void onPick(String relationship) {
                addTmpUser(relationship);
            }
        }).show();
    }

    private void addTmpUser(final String relationship) {
        // On success the result is cast to the JSON response; on failure an error dialog is shown.
        TmpUser.addTmpUser(this, relationship, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject)result;
                onAddTmpUserSuccess(json);
            }

            @Override
            public void onError(String errorMessage, Object data) {
                onAddTmpUserError();
            }
        }));
    }

    private void onAddTmpUserSuccess(JSONObject json) {
        try {
            // Expects data.user in the response. A missing key throws JSONException, which is
            // logged, and then neither the save, the toast nor the reload happens.
            TmpUser mTmpUser = new TmpUser(json.getJSONObject("data").getJSONObject("user"));
            mTmpUser.save();
            Toast.makeText(FamilyActivity.this, getString(R.string.message_finish_creating_family), Toast.LENGTH_SHORT).show();
            // Reloads the grid so it includes the new temporary user.
            loadAndRender();
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    private void onAddTmpUserError() {
        // The dialog has no button callback, so the screen stays open.
        WNAlertDialog.show(
                FamilyActivity.this,
                getString(R.string.dialog_addition_family_error_title),
                getString(R.string.dialog_addition_family_error_text));
    }

    private void setReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.sydatro.android.USER_DATA_UPDATED");
        intentFilter.addAction("jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON");
        intentFilter.addAction("jp.sydatro.android.REFRESH_FAMILY_ALL");
        intentFilter.addAction("jp.sydatro.android.REFRESH_FAMILY_MEMBER");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Nulls GlobalVars.me before the grid is rebuilt from User.me() and family users.
                if ("jp.sydatro.android.USER_DATA_UPDATED".equals(intent.getAction())) {
                    GlobalVars.me = null;
                    loadAndRender();
                } else if ("jp.sydatro.android.REFRESH_FAMILY_LIST_BUTTON".equals(intent.getAction())) {
                    // Rebuilds only the family list and header, not the grid.
                    loadFamilyList();
                } else if ("jp.sydatro.android.REFRESH_FAMILY_ALL".equals(intent.getAction())) {
                    // Rebuilds both list and grid, then passes the refresh on to the living and
                    // album screens.
                    loadFamilyList();
                    loadFamilyMember();
                    refreshLivingAndAlbum();
                } else if ("jp.sydatro.android.REFRESH_FAMILY_MEMBER".equals(intent.getAction())) {
                    loadFamilyMember();
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent in this app's process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes not listed here are ignored.
        switch (requestCode) {
            case GlobalVars.ACTIVITY_RESULT_ENTRY_FAMILY_NAME:
                // mPersonPopup was set in openPersonPopup, whose callback started this request.
                mPersonPopup.openInvite();
                return;
            case GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY:
                // A created family closes this screen with RESULT_OK as well; any other result
                // keeps it open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                return;
            case GlobalVars.ACTIVITY_RESULT_FAMILY_CONFIG:
                // Same rule as family creation: only RESULT_OK from the config screen closes this
                // one.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                return;
            case GlobalVars.ACTIVITY_RESULT_SEND_INVITATION:
                // This case ignores resultCode.
                mayShowFinishInvitationTutorial();
                return;
        }
    }


    // 家族設定画面を開く
    private void openFamilyConfig() {
        // Also started by tapping the family-add tutorial overlay.
        startActivityForResult(new Intent(this, FamilyConfigActivity.class), GlobalVars.ACTIVITY_RESULT_FAMILY_CONFIG);
    }

    private void startFamilyAddTutorial() {
        // A new overlay is built on each call; onPause detaches the previous one.
        familyAddTutorialIV = createFamilyAddTutorialIV();
        // Tapping the overlay opens the family config screen under ACTIVITY_RESULT_FAMILY_CONFIG.
        familyAddTutorialIV.setOnClickListener(view -> {
            openFamilyConfig();
            WNTracker.sendRawEvent("Popup", "FamilyAddPopup", "tap2ndTutorial");
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(familyAddTutorialIV);
    }

    private void mayShowFinishInvitationTutorial() {
        // Runs only while "has_invited" is not raised. It starts the WaitForFamily tutorial and
        // shows it right away.
        if (!WNSharedPreferences.INSTANCE.isFlagUp(FamilyActivity.this, "has_invited")) {
            TutorialHandler.start(Tutorial.Id.WaitForFamily);
            showTutorial();
        }
    }

    private ImageView createFamilyAddTutorialIV() {
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.img_tutorial_family_add02);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A -16dp top margin lifts the image above the content top. It is anchored top-right with
        // a 2dp right margin inside android.R.id.content, which is a FrameLayout.
        layoutParams.topMargin = WNCommonUtil.convertDpToPixel(this, -16);
        layoutParams.rightMargin = WNCommonUtil.convertDpToPixel(this, 2);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    @Override
    protected boolean withFamilyBar() {
        // This screen is shown without the family bar.
        return false;
    }
}
