/*
 * Shows the family settings screen: a back button and buttons that open screens to edit family
 * names, create a family, leave a family, and set print selection or print candidates. On each
 * resume, Family.hasMultiFamily and Album.isWpps decide whether the leave button and the print
 * section are shown. A one-time tutorial overlay, driven by a shared-preferences flag, is added
 * over the content on resume and removed on pause. Tapping the overlay starts the same
 * create-family flow as the button.
 */
package jp.sydatro.android.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.album.SelectPrintPhotoActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;

/**
 * Family settings screen. Each button opens a child screen. When a new family is created through
 * ACTIVITY_RESULT_CREATE_FAMILY, this screen closes with RESULT_OK.
 */
public class FamilyConfigActivity extends WithBarActivity implements View.OnClickListener {
    private static final String TAG = "FamilyConfigActivity";
    /**
     * Tutorial overlay attached to the content view; it is null whenever no overlay is showing,
     * and onPause relies on that to skip removal.
     */
    private ImageView familyAddTutorialIV;

    // ----- Activityライフサイクル ----------------------------------------------------------------------------------------------

    @Override
    protected boolean withFamilyBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_family_config);
        setTitleLabel(getString(R.string.family_config_title));
        setNavigationButtons();
        setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so visibility follows family changes made in child screens,
        // and the tutorial check sees the flag's current value.
        setVisibility();
        setTutorial();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause can run with no overlay ever shown, or after the overlay was already detached;
        // both cases return early.
        if (familyAddTutorialIV == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) familyAddTutorialIV.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(familyAddTutorialIV);
        // After the reference is cleared, a later onPause does nothing. Because
        // startFamilyAddTutorial already cleared the preference flag, the next onResume does not
        // add the overlay again.
        familyAddTutorialIV = null;
    }

    // ----- イベントリスナ --------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case maps a view id registered in setOnClickListener to one screen. Only
        // create-family is started with a request code, so only it reports back through
        // onActivityResult.
        switch (v.getId()) {
            case R.id.naviBackButton:
                finish();
                break;

            case R.id.config_edit_family_button:
                startEditFamilyActivity();
                break;

            case R.id.config_create_new_family_button:
                openCreateNewFamily();
                break;

            case R.id.config_leave_family_button:
                startActivity(new Intent(this, LeaveFamilyListActivity.class));
                break;

            case R.id.config_print_selection_button:
                startActivity(new Intent(this, SettingPrintAutoSelectionActivity.class));
                break;

            case R.id.config_print_candidates_button:
                startActivity(new Intent(this, SelectPrintPhotoActivity.class));
                break;

            default:
                break;
        }
    }

    // ----- 内部処理 ------------------------------------------------------------------------------------------------------------

     public void setNavigationButtons() {
         // Only the left slot gets a button, a back button; the other two slots are null.
         super.setNaviButtons(new WNImageButton[]{ (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null)}, null, null);
     }

    /**
     * 家族編集アクティビティへの遷移
     */
    private void startEditFamilyActivity() {
        Intent intent;
        // With several families the user first picks one from a list. With one family, the edit
        // screen opens directly for the current family, which is passed as id and name extras.
        if (Family.hasMultiFamily()) {
            intent = new Intent(this, EditFamilyNameListActivity.class);
        } else {
            intent = new Intent(this, EditFamilyNameActivity.class);
            Family family = Family.getCurrentFamily();
            intent.putExtra("familyId", family.getFamilyId());
            intent.putExtra("familyName", family.getFamilyName());
        }
        startActivity(intent);
    }



    /**
     * リスナ設定
     */
    private void setOnClickListener() {
        findViewById(R.id.naviBackButton).setOnClickListener(this);
        findViewById(R.id.config_create_new_family_button).setOnClickListener(this);
        findViewById(R.id.config_edit_family_button).setOnClickListener(this);
        findViewById(R.id.config_leave_family_button).setOnClickListener(this);
        findViewById(R.id.config_print_selection_button).setOnClickListener(this);
        findViewById(R.id.config_print_candidates_button).setOnClickListener(this);
    }

	/**
	 * 複数家族持ちのみに表示するコンポーネントのVisibility設定
	 */
	private void setVisibility() {
		// With a single family there is nothing to choose from for leaving, so the leave button is
		// hidden.
		if (!Family.hasMultiFamily()) {
            findViewById(R.id.config_leave_family_button).setVisibility(View.GONE);
		}
		// The print section shows only when both conditions hold, e.g. isWpps true with two
		// families; isWpps false, or a single family, hides it.
		if (Album.isWpps() && Family.hasMultiFamily()) {
			findViewById(R.id.config_category_print).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.config_category_print).setVisibility(View.GONE);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ACTIVITY_RESULT_CREATE_FAMILY is the request code from openCreateNewFamily. A successful
        // creation is passed up as RESULT_OK and this screen closes.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void openCreateNewFamily() {
        startActivityForResult(new Intent(this, CreateFamilyActivity.class), GlobalVars.ACTIVITY_RESULT_CREATE_FAMILY);
    }

    /**
     * 家族追加遷移前のチュートリアル表示に関する処理
     */
    private void setTutorial() {
        WNSharedPreferences prefs = WNSharedPreferences.INSTANCE;
        // The flag is set outside this screen; when it is raised, the overlay is shown.
        if (prefs.isFlagUp(this, "duringFamilyAddTutorial")) {
            startFamilyAddTutorial();
        }
    }

    private void startFamilyAddTutorial() {
        familyAddTutorialIV = createFamilyAddTutorialIV();
        familyAddTutorialIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the overlay starts the same create flow with the same request code, so
                // onActivityResult handles it the same way.
                openCreateNewFamily();
                WNTracker.sendRawEvent("Popup", "FamilyAddPopup", "tap3rdTutorial");
            }
        });
        // The overlay is added to the window's content view, so it sits on top of this screen's
        // layout.
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        parent.addView(familyAddTutorialIV);
        // Removing the flag right after adding the overlay means the tutorial appears on one
        // resume only.
        WNSharedPreferences.INSTANCE.remove(this, "duringFamilyAddTutorial");
    }

    private ImageView createFamilyAddTutorialIV() {
        ImageView tutorialIV = new ImageView(this);
        tutorialIV.setImageResource(R.drawable.img_tutorial_family_add03);
        // FrameLayout params suit the content view that receives the overlay. It keeps its image's
        // own size, 140 dp below the top and centred horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = WNCommonUtil.convertDpToPixel(this, 140);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        tutorialIV.setLayoutParams(params);
        tutorialIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return tutorialIV;
    }
}
