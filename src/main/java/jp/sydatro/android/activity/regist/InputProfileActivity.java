/*
 * Collects the registering user's name and relationship, with a terms and privacy notice built
 * from clickable links. The next button is enabled only while RegistrationProfile.isValid() holds.
 * When the intent carries "invitationMap", the screen also shows a login button, and next
 * registers at once and opens the main screen with that map. Without it, next passes the profile
 * on to RegistrationChildrenActivity in an intent.
 */
package jp.sydatro.android.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import jp.sydatro.android.AdjustManager;
import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.lib.Registration;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.Relationship;
import jp.sydatro.android.struct.RegistrationProfile;
import jp.sydatro.android.util.LoginStarter;
import jp.sydatro.android.util.TextClickable;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNRelationshipPicker;
import jp.sydatro.android.util.tracker.RegistrationTracker;

/**
 * プロフィール入力画面
 * <p>
 * inetent 引数
 * "invitationMap" => 招待時ログイン用のパラメータ
 * 存在しなければ親登録
 * 存在すれば招待でのログイン
 */
public class InputProfileActivity extends RegistrationBaseActivity {

    @InjectView(R.id.registration_name_edit)
    TextView              mNameEdit;
    @InjectView(R.id.registration_relation_select)
    TextView              mRelationSelect;
    @InjectView(R.id.registration_permission_text)
    TextView              mPermissionText;
    @InjectView(R.id.registration_next_button)
    View                  mNextButton;
    @InjectView(R.id.outer_content)
    ViewGroup             mOuterContent;

    /**
     * Filled by the name watcher and the relationship picker; its isValid result drives the next
     * button.
     */
    private RegistrationProfile mProfile    = new RegistrationProfile();
    /**
     * Set only by name edits; choosing a relationship does not change it.
     */
    private boolean             isModified   = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_input_profile);
        ButterKnife.inject(this);
        setComponent();
    }

    /**
     * reflectEnabled runs last, so the next button starts disabled unless an empty profile already
     * counts as valid.
     */
    private void setComponent() {
        setTitleLabel(getString(R.string.registration_title));
        setNameEdit();
        createPermissionLink();
        setLoginButton();
        reflectEnabled();
    }

    private void setNameEdit() {
        mNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mProfile.setName(s.toString());
                isModified = true;
                reflectEnabled();
            }
        });
    }

    private void setLoginButton() {
        if (!isInvitation()) return;

        // layoutinflaterで作成
        View loginButton = getLayoutInflater().inflate(R.layout.view_component_login_button, mOuterContent);
        // クリックリスナーをセット
        loginButton.findViewById(R.id.registered_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginStarter.exec(InputProfileActivity.this);
            }
        });
    }

    private boolean isInvitation() {
        // Only the presence of the key matters here, not its value.
        return getIntent().hasExtra("invitationMap");
    }

    private void createPermissionLink() {

        TextClickable.Params[] params = new TextClickable.Params[] {
            new TextClickable.Params(
                getString(R.string.text_permission_terms),
                GlobalVars.protocol + "://" + GlobalVars.host + "/terms/"),

            new TextClickable.Params(
                getString(R.string.text_permission_privacy),
                GlobalVars.protocol + "://" + GlobalVars.host + "/privacy/")
        };

        TextClickable.exec(this, mPermissionText, getString(R.string.text_permission), params);
    }

    @OnClick(R.id.registration_relation_select)
    void showRelationshipPicker() {

        // The keyboard is closed first so it does not cover the picker.
        hideKeyBoard(mRelationSelect);

        // The callback gets the chosen value as a string; it fills the label with
        // Relationship.getName(val), stores the id parsed by WNCommonUtil.parseInt with 1 as the
        // fallback argument, and then rechecks the button.
        WNRelationshipPicker picker = new WNRelationshipPicker(this,
            val -> {
                mRelationSelect.setText(Relationship.getName(val));
                mProfile.setRelationshipId(WNCommonUtil.parseInt(val, 1));
                reflectEnabled();
            });

        picker.show();
    }

    @OnClick(R.id.registration_next_button)
    void onClickNext() {

        if (isInvitation()) {
            // The invitation data is copied from this activity's intent into the profile before
            // registering, and an empty child list is sent because invited users skip the children
            // step.
            mProfile.setInvHashFrom(getIntent());
            register();
        } else {
            startRegistrationChildren();
        }
        // isInvitation is read again here, so the tracker gets the same branch flag that was used
        // above.
        RegistrationTracker.trackNextButtonOnInputProfileTap(isInvitation());
    }

    private void startRegistrationChildren() {
        // The profile travels as intent extras, and the target class is set on that same intent;
        // this activity is not finished, so back returns here.
        Intent intent = mProfile.toIntent();
        intent.setClassName(this, RegistrationChildrenActivity.class.getName());
        startActivity(intent);
    }

    private void register() {
        Registration.register(this, mProfile, new ArrayList<>(), new WNSimpleListener() {

            @Override
            public void exec() {
                @SuppressWarnings("unchecked")
                HashMap<String, String> invMap = (HashMap<String, String>)InputProfileActivity.this.getIntent().getSerializableExtra("invitationMap");
                invMap.put("invResult", "");

                new StartupHandler().openSydatroActivity(InputProfileActivity.this, invMap);
                // adjust.com log (Signup)
                AdjustManager.postEvent(AdjustManager.Key.SignUp);
            }
        });
    }

    private void reflectEnabled() {
        mNextButton.setEnabled(mProfile.isValid());
    }

    @Override
    boolean isModified() {
        return isModified;
    }

}
