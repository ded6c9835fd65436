/*
 * Form for creating or editing a child, prefilled from intent extras: family name, child name, sex
 * id, birthday and family id. Edits to the name, sex radios, birthday picker or face photo set
 * isModified and re-run reflectButtonEnabled, which enables save only when name, birthday and a
 * sex are all present. Saving sends the form fields and an optional cropped face file through
 * Auth.registChild. On success it returns the resulting User to the caller and finishes. Backing
 * out after any change asks for confirmation first, and storage permission is checked through a
 * lazily built PermissionHandler before the photo picker opens.
 */
package jp.sydatro.android.activity.news;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNBirthDatePicker;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.news.NewsTracker;

import org.apache.commons.lang3.StringUtils;

public class NewsEditChildFormActivity extends NewsWithBarActivity {
    private static final String TAG = NewsConfigActivity.class.getSimpleName();

    @InjectView(R.id.news_edit_child_form_face_image)
    @Optional
    public WNCircleFaceImageView mChildFace;

    @InjectView(R.id.news_edit_child_form_family)
    @Optional
    public TextView mFamilyName;

    @InjectView(R.id.child_name_screen)
    @Optional
    public TextView mChildName;

    @InjectView(R.id.date_picker_edit)
    @Optional
    public TextView mBirthday;

    @InjectView(R.id.radio_child_male)
    @Optional
    public CompoundButton mMale;

    @InjectView(R.id.radio_child_female)
    @Optional
    public CompoundButton mFemale;

    @InjectView(R.id.news_edit_child_form_save)
    @Optional
    TextView mSave;

    /**
     * Null until a cropped photo comes back. getFiles then sends it with the save request.
     */
    private File mFaceFile;
    private PermissionHandler mPermHandler;

    WNDatePicker mDatePicker;

    /**
     * Set by the name watcher, radio taps, date selection and photo pick. It is never reset, and
     * is read only by onBackPressed.
     */
    private boolean isModified = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_news_edit_child_form);
        setTitleLabel(getString(R.string.news_edit_child_form_title));

        // Injection must precede setContents, which dereferences these fields directly.
        ButterKnife.inject(this);

        setContents();
    }

    /**
     * The name is filled before the watcher is attached, so prefilling does not count as a user
     * change. A sex id other than "1" or "2", or none, leaves both radios unchecked, which keeps
     * save disabled.
     */
    private void setContents() {
        final String family = getIntent().getStringExtra("family_name");
        if (StringUtils.isEmpty(family)) {
            mFamilyName.setVisibility(View.GONE);
        } else {
            mFamilyName.setText(family);
        }

        final String name = getIntent().getStringExtra("child_name");
        if (StringUtils.isNotEmpty(name)) {
            mChildName.setText(name);
        }

        mChildName.addTextChangedListener(onTextChange());

        final String sex = getIntent().getStringExtra("sex_id");
        if ("1".equals(sex)) {
            mMale.setChecked(true);
        } else if ("2".equals(sex)) {
            mFemale.setChecked(true);
        }

        setDatePicker();

        // Sets the save button's initial state from the prefilled values.
        reflectButtonEnabled();
    }

    private void setDatePicker() {
        mDatePicker = new WNBirthDatePicker(this);
        // Without a birthday extra the picker starts at today's date, so the birthday field is
        // filled either way.
        final String birthday = getIntent().getStringExtra("birthday");
        if (StringUtils.isNotEmpty(birthday)) {
            mDatePicker.initDate(birthday);
        } else {
            mDatePicker.initDate(new Date());
        }
        setDateToEdit();
    }

    private TextWatcher onTextChange() {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                isModified = true;
                reflectButtonEnabled();
            }
        };
    }

    private void onSelectRadio() {
        isModified = true;
        reflectButtonEnabled();
    }

    /**
     * Save is enabled only if all three hold. For example, with name "Taro", a birthday shown and
     * no sex chosen, the third test fails and save stays disabled.
     */
    private void reflectButtonEnabled() {
        mSave.setEnabled(mChildName.getText().length() > 0
                && mBirthday.getText().length() > 0
                && (mMale.isChecked() || mFemale.isChecked()));
    }

    @Optional
    @OnClick(R.id.date_picker_edit)
    void onEditClick() {
        showDatePicker();
    }

    @Optional
    @OnClick(R.id.date_picker_image)
    void onEditImageClick() {
        showDatePicker();
    }

    @Optional
    @OnClick(R.id.news_edit_child_form_face)
    void onFaceClick() {
        selectFace();
    }

    @Optional
    @OnClick(R.id.radio_child_male)
    void onMaleClick() {
        onSelectRadio();
    }

    @Optional
    @OnClick(R.id.radio_child_female)
    void onFemaleClick() {
        onSelectRadio();
    }

    void selectFace() {
        if (mPermHandler == null) {
            // Created once and reused. Write storage permission is requested before the photo
            // picker opens. The photo request code is matched in onActivityResult.
            mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
                @Override
                protected void process() {
                    final Intent intent = new Intent(NewsEditChildFormActivity.this, SelectBucketActivity.class);
                    intent.putExtra("select_mode", SelectBucketActivity.SELECT_MODE_SINGLE_PHOTO);
                    intent.putExtra("with_crop", true);
                    NewsEditChildFormActivity.this.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
                }
            }.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE).deniedMessageId(R.string.message_deny_storage_access);
        }
        mPermHandler.exec();
    }

    @Optional
    @OnClick(R.id.news_edit_child_form_save)
    void onSaveClick() {
        save();
    }

    /**
     * The loader stays visible until one of the callbacks hides it. On success the caller receives
     * the returned User under "child", and the "profile_modified" preference flag is raised before
     * finishing.
     */
    void save() {
        NewsTracker.INSTANCE.trackSaveNewsEditChildForm();

        showLoader(false);

        // Captured because inside the anonymous listener, `this` refers to the listener rather
        // than the activity.
        final NewsEditChildFormActivity self = this;
        Auth.registChild(this, getFiles(), getRequestParams(), new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(final Object obj) {
                final Intent intent = new Intent();
                intent.putExtra("child", (User) obj);
                setResult(RESULT_OK, intent);
                hideLoader();
                WNSharedPreferences.INSTANCE.flagUp(self, "profile_modified");
                finish();
            }

            @Override
            public void onError(final String errorMessage, final Object obj) {
                hideLoader();
                ToastOnError.show(NewsEditChildFormActivity.this, null);
            }
        }));

    }

    Map<String, String> getRequestParams() {
        final Map<String, String> params = new HashMap<>();
        // The date comes from the picker's selection, not from the text in mBirthday.
        final Calendar calendar = Moment.calendarFromDate(mDatePicker.getSelectedDate());
        params.put("birth_y", String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, hence the +1. For example, March gives 2, which is sent as
        // "3".
        params.put("birth_m", String.valueOf(calendar.get(Calendar.MONTH) + 1));
        params.put("birth_d", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        params.put("name_screen", mChildName.getText().toString());
        params.put("sex_id", getSexId());
        // This is passed through from the launching intent unchanged, and is null if the extra is
        // absent.
        params.put("family_id", getIntent().getStringExtra("family_id"));

        return params;
    }

    String getSexId() {
        // Any state with male unchecked maps to "2". Save can only be tapped when one radio is
        // checked, so "2" then means female.
        return mMale.isChecked() ? "1" : "2";
    }

    File[] getFiles() {
        if (mFaceFile != null) {
            return new File[]{
                    mFaceFile
            };
        }

        // An empty array, not null, when no photo was picked.
        return new File[0];
    }

    private void setDateToEdit() {
        mBirthday.setText(mDatePicker.getSelectedDateJString());
    }

    /**
     * Only a successful pick updates the text and the modified flag. Dismissing the picker through
     * onError changes nothing.
     */
    private void showDatePicker() {
        mDatePicker.show("", new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(final Object obj) {
                setDateToEdit();
                isModified = true;
                reflectButtonEnabled();
            }

            @Override
            public void onError(final String errorMessage, final Object obj) {
            }
        }));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo request is handled. A null data intent, as when nothing is returned,
        // leaves the face and isModified untouched. The same path feeds both the preview and the
        // file uploaded on save, and the button state is not re-checked because a photo is not
        // required.
        switch (requestCode) {
            case GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO:
                if (data != null) {
                    final String path = data.getStringExtra("croppedImgPath");
                    mChildFace.setCircleImage(path);
                    isModified = true;
                    mFaceFile = new File(path);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        NewsTracker.INSTANCE.trackBackNewsEditChildForm();

        // Tracking fires on every back press, even when the user then cancels the dialog.
        if (isModified) {
            WNConfirmDialog.show(NewsEditChildFormActivity.this,
                    getString(R.string.confirm_modified_title),
                    getString(R.string.confirm_modified_message),
                    new WNEventListener(this, new WNEventListenerInterface() {
                        @Override
                        public void onSuccess(final Object obj) {
                            // The qualified super call skips this override. Calling onBackPressed
                            // here would show the dialog again.
                            NewsEditChildFormActivity.super.onBackPressed();
                        }

                        @Override
                        public void onError(final String errorMessage, final Object obj) {

                        }
                    }));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The handler exists only after selectFace has run at least once. Before that, permission
        // results are ignored here.
        if (mPermHandler != null) {
            mPermHandler.onRequestPermissionResult(requestCode, grantResults);
        }
    }
}
