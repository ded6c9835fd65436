/*
 * Lets the user enter or edit one child's face photo, name, birthday and sex, and returns the
 * result to the calling screen. onCreate loads the layout, binds views, builds mProfile from the
 * intent (edit) or as a new profile with a child number (register), and then fills the widgets.
 * Each input listener writes into mProfile, sets isModified and calls reflectEnabled, so the
 * register button is enabled exactly when mProfile.isValid() holds. The register button returns
 * RESULT_OK with the profile, while the link either returns RESULT_OK with a "click_link" flag or
 * leaves via back(). Photo selection goes through a lazily built PermissionHandler, then
 * SelectBucketActivity, and comes back in onActivityResult.
 */
package jp.sydatro.android.activity.regist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.struct.ChildProfile;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNBirthDatePicker;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.tracker.RegistrationTracker;

import org.apache.commons.lang3.StringUtils;

/**
 * 子供プロフィールの入力、変更
 * <p>
 * intent引数
 * "is_update" : 登録、変更フラグ(オプション)
 * 登録: false（デフォルト）/ 変更: true
 * リンクの表示有無などにかかわる
 * "child_number": 子供の登録順番号 (登録時は必須、変更時は不要)
 * "is_first": 最初の子供登録か否か(オプション)
 * リンク表示に影響
 * <p>
 * <p>
 * 戻り値
 * if(RESULT_OK) → 入力内容
 * else resultCodeが「リンクタップの場合はOK」「それ以外はキャンセル」。
 */
public class InputChildProfileActivity extends RegistrationBaseActivity {

    @InjectView(R.id.registration_child_face)
    WNCircleFaceImageView               mChildFace;
    @InjectView(R.id.registration_child_name)
    TextView                            mChildName;
    @InjectView(R.id.registration_child_birthday)
    TextView                            mBirthday;
    @InjectView(R.id.radio_child_male)
    CompoundButton                      mMale;
    @InjectView(R.id.radio_child_female)
    CompoundButton                      mFemale;
    @InjectView(R.id.registration_child_button)
    View                                mButton;
    @InjectView(R.id.registration_child_link)
    TextView                            mLink;

    /**
     * Starts as an empty profile; in edit mode createProfile replaces it with one rebuilt from the
     * intent.
     */
    private ChildProfile                mProfile     = new ChildProfile();
    private WNDatePicker                mDatePicker;
    /**
     * Set to true by user edits only; the initial values written in setComponent do not set it.
     */
    private boolean                     isModified   = false;
    private PermissionHandler           mPermHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_input_child_profile);
        ButterKnife.inject(this);
        createProfile();
        setComponent();
    }

    /**
     * The intent extra is read again on every call, and it is false when absent, so a caller that
     * omits it gets register mode.
     */
    private boolean isUpdate() {
        return getIntent().getBooleanExtra("is_update", false);
    }

    private boolean isFirst() {
        return getIntent().getBooleanExtra("is_first", false);
    }

    /**
     * In register mode the child number defaults to 1 when the caller does not pass
     * "child_number".
     */
    private void createProfile() {
        if (isUpdate()) {
            mProfile = ChildProfile.fromIntent(getIntent());
        } else {
            mProfile.setChildNumber(getIntent().getIntExtra("child_number", 1));
        }
    }

    /**
     * Must run after createProfile, because every step below reads mProfile; reflectEnabled comes
     * last so the button matches the filled-in values.
     */
    private void setComponent() {
        setTitleLabel(getString(R.string.registration_child_title));
        setChildFace();
        setNameEdit();
        setDatePicker();
        setCheckBox();
        setLink();
        reflectEnabled();
        // Keeps the soft keyboard closed when the screen opens, even though a text field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void setChildFace() {
        String path = mProfile.getFaceImagePath();
        // A null or empty path leaves the image view in its layout default.
        if (StringUtils.isNotEmpty(path)) {
            mChildFace.setCircleImage(path);
        }
    }

    private void setNameEdit() {
        // The text is set before the watcher is attached, so the initial name does not trigger
        // afterTextChanged or mark the screen as modified.
        mChildName.setText(mProfile.getName());
        mChildName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is copied on every change, so mProfile always holds
                // exactly what is shown.
                InputChildProfileActivity.this.mProfile.setName(s.toString());
                isModified = true;
                reflectEnabled();
            }
        });
    }

    private void setDatePicker() {
        mDatePicker = new WNBirthDatePicker(this);
        // The picker is seeded with the profile's birthday; only in edit mode is the picker's
        // selected date written back and shown, so a new child's birthday label stays blank until
        // the user picks a date.
        mDatePicker.initDate(mProfile.getBirthday());
        if (isUpdate()) {
            mProfile.setBirthday(mDatePicker.getSelectedDate());
            mBirthday.setText(mDatePicker.getSelectedDateJString());
        }
    }

    private void setCheckBox() {
        // Initial states are set before the listener is attached, so they do not count as a
        // modification.
        mMale.setChecked(mProfile.isBoy());
        mFemale.setChecked(mProfile.isGirl());
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyBoard(mMale);
                // 1: 男の子, 2: 女の子
                mProfile.setSex(mMale.isChecked() ? 1 : 2);
                isModified = true;
                reflectEnabled();
            }
        };
        mMale.setOnCheckedChangeListener(listener);
        mFemale.setOnCheckedChangeListener(listener);
    }

    private void setLink() {
        // isFirst takes priority over isUpdate: a first registration shows the skip text,
        // otherwise edit mode shows delete and register mode shows cancel.
        mLink.setText(getString(isFirst() ? R.string.registration_skip_link
            : (isUpdate() ? R.string.registration_delete_link : R.string.text_cancel)));
        // This replaces all existing paint flags with the underline flag only.
        mLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void reflectEnabled() {
        mButton.setEnabled(mProfile.isValid());
    }

    @OnClick(R.id.registration_child_image)
    void selectFace() {
        // The handler is built on the first tap and reused afterwards, and
        // onRequestPermissionsResult forwards its results to this same instance; its process()
        // opens the photo picker in single-photo mode with cropping.
        if (mPermHandler == null) {
            mPermHandler = new PermissionHandler(this, 100) {
                @Override
                protected void process() {
                    Intent intent = new Intent(InputChildProfileActivity.this, SelectBucketActivity.class);
                    intent.putExtra("select_mode", SelectBucketActivity.SELECT_MODE_SINGLE_PHOTO);
                    intent.putExtra("with_crop", true);
                    // This request code is the one matched in onActivityResult.
                    InputChildProfileActivity.this.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
                    RegistrationTracker.trackPhotoButtonOnInputChildProfileTap();
                }
            }.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE).deniedMessageId(R.string.message_deny_storage_access);
        }
        mPermHandler.exec();
    }

    @OnClick(R.id.registration_child_birthday)
    void onPickerClick() {
        showDatePicker();
    }

    @OnClick(R.id.registration_child_button)
    void register() {
        // The tracker call still runs after finish(), because finish() does not end the method; it
        // records whether a face photo was set.
        setResult(Activity.RESULT_OK, mProfile.toIntent());
        finish();
        RegistrationTracker.trackRegisterButtonOnInputChildProfileTap(StringUtils.isNotEmpty(mProfile.getFaceImagePath()));
    }

    @OnClick(R.id.registration_child_link)
    void onClickLink() {

        // In edit mode the result is returned only after the user confirms; onError is empty, so
        // rejecting the dialog leaves the screen as it is.
        if (isUpdate()) { // 変更の場合にはダイアログ
            WNConfirmDialog.show(this, "", getString(R.string.registration_confirmation_delete), new WNEventListener(this, new WNEventListenerInterface() {

                @Override
                public void onSuccess(Object args) {
                    returnOnTapLink();
                    RegistrationTracker.trackDeleteLinkOnInputChildProfileTap();
                }

                @Override
                public void onError(String message, Object errorId) {
                }
            }));

        } else if (isFirst()) { // 初回登録の場合には、次へ
            returnOnTapLink();
            RegistrationTracker.trackSkipLinkOnInputChildProfileTap();

        } else { // 追加登録の場合は、戻る
            // back() is the base-class handler, so no result intent is set here.
            back();
        }
    }

    private void showDatePicker() {
        mDatePicker.show("", new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object args) {
                // Runs only when the picker reports success; the birthday and its label are
                // updated together.
                mProfile.setBirthday(mDatePicker.getSelectedDate());
                mBirthday.setText(mDatePicker.getSelectedDateJString());
                isModified = true;
                reflectEnabled();
            }

            @Override
            public void onError(String message, Object errorId) {
            }
        }));
    }

    private void returnOnTapLink() {
        // In edit mode the result carries the full profile plus click_link=true, so the caller can
        // tell which child to delete; in other modes it carries only the flag. Either way the code
        // is RESULT_OK.
        Intent intent = isUpdate() ? mProfile.toIntent() : new Intent();
        intent.putExtra("click_link", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is matched against the one used in selectFace, and a null intent is
        // ignored; resultCode is not consulted.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO && intent != null) {

            String path = intent.getStringExtra("croppedImgPath");
            mChildFace.setCircleImage(path);
            mProfile.setFaceImagePath(path);
            isModified = true;
        }
    }

    @Override
    boolean isModified() {
        return isModified;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Until the photo button has been tapped no handler exists, and permission results are
        // then ignored.
        if (mPermHandler != null) {
            mPermHandler.onRequestPermissionResult(requestCode, grantResults);
        }
    }
}
