/*
 * Runs a child-registration form with a name, a birth date, a sex choice and a face photo,
 * optionally prefilled from a TmpUser passed in the launching intent. onCreate caches the fields
 * in a ViewHolder, sets the date picker to today and then applies any prefill. The register button
 * runs validation, then a photo check that may cover the form with a warning overlay, then
 * registChild, which sends the form values and at most one image file through Auth.registChild. On
 * success the screen either opens the initial-input screen and passes its result back to its own
 * caller, or sends broadcasts and closes.
 */
package jp.sydatro.android.activity.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.post.SelectBucketActivity;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNBirthDatePicker;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNSharedPreferences;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthCreateChildActivity extends WithBarActivity {

    private static final String TAG = HealthCreateChildActivity.class.getSimpleName();
    /**
     * Built on the first photo pick and reused afterwards; onRequestPermissionsResult forwards
     * permission results to it.
     */
    private PermissionHandler mPermHandler;

    /**
     * Cropped image path returned by the photo picker; when non-null it takes priority over the
     * prefilled face in both checkPhoto and registChild.
     */
    private String mFacePhotoPath = null;

    /**
     * Set as soon as the TmpUser has a face URL, before the image has loaded, so checkPhoto skips
     * the warning even if loading later fails.
     */
    protected boolean existsTmpUserFaceImage = false;
    /**
     * Holds the chosen birth date; registChild reads the date from here, not from the birth text
     * field.
     */
    protected WNDatePicker datepicker;
    /**
     * Set only at the end of a successful prefill; its tmp_user_id is sent with the registration.
     */
    private TmpUser mTmpUser = null;
    private ViewHolder mHolder;

    /**
     * The order matters: the view holder must exist before treatIntent writes into the fields, and
     * the picker starts at today so a prefilled birth date can replace it.
     */
    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitleLabel("こどもの登録");
        setContent(R.layout.view_health_create_child);
        setViewHolder();

        datepicker = new WNBirthDatePicker(this);
        // Only the picker is set to today; the birth text stays empty, so formValidation still
        // asks for a birth date until one is picked or prefilled.
        initBirthAsCurrentDate();

        treatIntent();

        setNaviButtons();
        setOnClickListener();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    private void treatIntent() {

        Intent intent = getIntent();
        // Without this extra the form starts blank and no tmp_user_id is sent.
        final TmpUser tmpUser = (TmpUser) intent.getSerializableExtra("tmpUser");
        if (tmpUser == null) {
            return;
        }

        // 顔写真
        if (tmpUser.getFaceUrl() != null) {
            existsTmpUserFaceImage = true;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                    // registChild later reads this drawable back as a BitmapDrawable to upload the
                    // prefilled face.
                    mHolder.faceImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {


                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {


                }
            };

            PicassoBuilder.with(this)
                    .load(tmpUser.getFaceUrl())
                    .into(target);

        }

        // name
        mHolder.name.setText(tmpUser.name_screen);

        // birth
        if (tmpUser.birthDate() != null) {
            // Moves the picker to the stored date so the displayed text and the uploaded
            // birth_y/m/d values agree.
            datepicker.initDate(tmpUser.birthDate());
            mHolder.birth.setText(datepicker.getSelectedDateJString());
        }

        // sex_male
        if (tmpUser.sex_id != null && "1".equals(tmpUser.sex_id)) {
            // sex_id "1" selects male and "2" female, matching what registChild sends; any other
            // value leaves both unselected, so validation asks for a choice.
            mHolder.sex_male.setSelected(true);
        }

        // sex_female
        if (tmpUser.sex_id != null && "2".equals(tmpUser.sex_id)) {
            mHolder.sex_female.setSelected(true);
        }

        // Kept so registChild can send tmp_user_id and the success handler can delete the local
        // temporary user.
        mTmpUser = tmpUser;
    }

    private void initBirthAsCurrentDate() {

        datepicker.initDateAsCurrentDate();
    }

    /**
     * On confirmation the birth field shows the picker's date text; the error callback leaves the
     * field unchanged.
     */
    private void showDatePicker() {

        datepicker.show(
                "誕生日",
                new WNEventListener(this, new WNEventListenerInterface() {
                    @Override
                    public void onSuccess (Object event)
                    {
                        mHolder.birth.setText(datepicker.getSelectedDateJString());
                    }

                    @Override
                    public void onError (String errorString, Object event)
                    {
                    }
                })
        );
    }

    private void setNaviButtons()
    {
        WNImageButton naviBackButtons[] = new WNImageButton[]{ (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null) };
        setNaviButtons(naviBackButtons, null, null);
    }

    /**
     * The warning overlay's two buttons are not registered here; showNoPhotoWarning wires them
     * when it adds the overlay.
     */
    private void setOnClickListener()
    {
        findViewById(R.id.naviBackButton).setOnClickListener(this);
        findViewById(R.id.healthRegistChildButton).setOnClickListener(this);
        findViewById(R.id.birthEditText).setOnClickListener(this);
        findViewById(R.id.sexMaleButton).setOnClickListener(this);
        findViewById(R.id.sexFemaleButton).setOnClickListener(this);
        findViewById(R.id.child_face_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        if (view.getId() == R.id.naviBackButton) {

            finish();

        } else if (view.getId() == R.id.healthRegistChildButton) {

            // Validation runs before the photo check, so the no-photo overlay appears only once
            // every field is filled.
            if (!formValidation()) {
                return;
            }

            if (!checkPhoto()) {
                return;
            }

            registChild();


        } else if (view.getId() == R.id.birthEditText) {

            showDatePicker();

        } else if (view.getId() == R.id.sexMaleButton) {

            // The two sex buttons act as a pair: tapping one flips it and sets the other to the
            // opposite state. Example: neither selected, tap male, so male is selected and female
            // is not; tap male again, so female becomes selected.
            view.setSelected(! view.isSelected());
            findViewById(R.id.sexFemaleButton).setSelected(! view.isSelected());

        } else if (view.getId() == R.id.sexFemaleButton) {

            view.setSelected(! view.isSelected());
            findViewById(R.id.sexMaleButton).setSelected(! view.isSelected());
        } else if (view.getId() == R.id.child_face_wrapper) {

            startSelectBucketActivity();

        } else if (view.getId() == R.id.addChildPhotoButton) {

            // 写真を選択させる
            removeNoPhotoWarning();
            // The overlay is removed before leaving so the form is visible again on return.
            startSelectBucketActivity();

        } else if (view.getId() == R.id.registChildPhotoSkip) {

            // 写真なしで登録する
            removeNoPhotoWarning();
            // Reached only after the warning, when there is neither a new photo nor a prefilled
            // face, so no file is sent.
            registChild();
        }

    }

    private void startSelectBucketActivity() {

        // The handler is created once; later photo picks reuse it.
        if (mPermHandler == null) {
            final Activity activity = this;
            mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
                @Override
                protected void process() {
                    Intent intent = new Intent(activity, SelectBucketActivity.class);
                    intent.putExtra("select_mode", SelectBucketActivity.SELECT_MODE_SINGLE_PHOTO);
                    // Asks the picker to crop; the cropped path comes back as the croppedImgPath
                    // extra.
                    intent.putExtra("with_crop", true);
                    // The request code is matched in onActivityResult to read the cropped image
                    // path.
                    HealthCreateChildActivity.this.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO);
                }
            }.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE")
                    .deniedMessageId(R.string.message_select_photo_permission_denied);
        }
        // Hands control to the permission handler, whose process() starts the picker.
        mPermHandler.exec();
    }


    /**
     * The overlay warning about a missing photo; it is null while no overlay is shown.
     */
    private View noPhotoWarningView = null;

    /**
     * Returns true when a new photo was chosen or a prefilled face exists; otherwise it shows the
     * overlay and returns false, which stops the register click.
     */
    private boolean checkPhoto() {

        if (mFacePhotoPath != null) {
            return true;
        }

        if (!existsTmpUserFaceImage) {
            showNoPhotoWarning();
            return false;
        }

        return true;
    }


    private void showNoPhotoWarning() {

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated fresh on each call and added to the activity's content frame so that it covers
        // the form.
        noPhotoWarningView = inflater.inflate(R.layout.view_health_guidance_02, null);

        ViewGroup rootView = (ViewGroup)findViewById(android.R.id.content);

        rootView.addView(noPhotoWarningView);

        // These buttons exist only once the overlay is added, so their listeners are set here.
        rootView.findViewById(R.id.addChildPhotoButton).setOnClickListener(this);
        rootView.findViewById(R.id.registChildPhotoSkip).setOnClickListener(this);
    }


    private void removeNoPhotoWarning() {

        ViewGroup parent = (ViewGroup)findViewById(android.R.id.content);
        // Clearing the reference lets the overlay be inflated and shown again on a later attempt.
        parent.removeView(noPhotoWarningView);
        noPhotoWarningView = null;
    }




    /**
     * Collects every missing-field message and shows them together in one dialog, one per line.
     * Example: an empty name and no sex choice give two lines, and the method returns false.
     */
    protected boolean formValidation() {

        String name = mHolder.name.getText().toString();
        String birth = mHolder.birth.getText().toString();
        boolean sex_male = mHolder.sex_male.isSelected();
        boolean sex_female = mHolder.sex_female.isSelected();

        List<String> errorList = new ArrayList<>();
        if (name.equals("")) {
            errorList.add("お名前を入力してください。");
        }

        if (birth.equals("")) {
            errorList.add("生年月日を選択してください。");
        }

        if (!sex_male && !sex_female) {
            errorList.add("性別を選択してください。");
        }

        if (!errorList.isEmpty()) {
            WNAlertDialog.show(this, "入力エラー", StringUtils.join(errorList, "\n"));
            return false;
        } else {
            return true;
        }
    }

    public void registChild() {

        Date selectedDate = datepicker.getSelectedDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);

        Map<String, String> params = new HashMap<>();
        // Calendar.MONTH is zero-based, hence the +1. Example: 5 March 2020 gives birth_y "2020",
        // birth_m "03" and birth_d "05".
        params.put("birth_y", String.format(Locale.JAPAN, "%d", cal.get(Calendar.YEAR)));
        params.put("birth_m", String.format(Locale.JAPAN, "%02d", cal.get(Calendar.MONTH) + 1));
        params.put("birth_d", String.format(Locale.JAPAN, "%02d", cal.get(Calendar.DAY_OF_MONTH)));
        params.put("name_screen", mHolder.name.getText().toString());
        // "2" is sent whenever male is not selected; validation has already ensured one button is
        // selected.
        params.put("sex_id", mHolder.sex_male.isSelected() ? "1" : "2");

        if (mTmpUser != null) {
            params.put("tmp_user_id", mTmpUser.tmp_user_id);
        }

        // An empty array means the registration is sent without a photo.
        File files[] = new File[]{};
        if (mFacePhotoPath != null) {

            // トリミング済みの顔写真
            files = new File[]{new File(mFacePhotoPath)};

        } else if (existsTmpUserFaceImage && mHolder.faceImageView.getDrawable() instanceof BitmapDrawable) {

            // 仮ユーザーに登録済みの顔写真

            BitmapDrawable drawable = (BitmapDrawable) mHolder.faceImageView.getDrawable();
            // The prefilled face is uploaded only if the face view holds a BitmapDrawable;
            // otherwise no file is sent.
            Bitmap faceImage = drawable.getBitmap();

            // If writing the temporary JPEG fails, files stays empty and registration goes ahead
            // without a photo.
            try {
                // Imageからファイルを作成してAPIに渡す
                String saveFilePath = FileSystem.saveTemporaryJpg(this, faceImage);
                files = new File[]{new File(saveFilePath)};

            } catch (Exception e) {
            }
        }


        final Activity activity = this;
        Auth.registChild(this, files, params, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object event) {

                // On success the event is the newly created User.
                User user = (User)event;

                // Deletes the locally stored temporary user once the returned user carries a
                // tmp_user_id.
                if (user.tmp_user_id != null) {
                    TmpUser.deleteLocalTmpUser(mTmpUser.tmp_user_id);
                }

                WNSharedPreferences.INSTANCE.flagUp(activity, "profile_modified");

                // This request code chains to the initial-input screen; this screen closes when
                // that one returns.
                if (activity.getIntent().getIntExtra("requestCode", -1) == GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD) {

                    Intent intent = new Intent(activity, HealthChildInitialInputActivity.class);
                    intent.putExtra("userId", user.user_id);
                    intent.putExtra("requestCode", GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD);
                    activity.startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD);

                } else {

                    // 子ども登録完了のBroadcast送信
                    Intent intent = new Intent();
                    // A local broadcast carries the new user's id; the family refresh below goes
                    // through the inherited sendBroadcast helper.
                    intent.putExtra("userId", user.user_id);
                    intent.setAction("jp.sydatro.android.CREATE_CHILD_DONE");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    // 家族メンバー再読み込みのBroadcast送信
                    sendBroadcast("jp.sydatro.android.REFRESH_FAMILY_MEMBER");

                    // 画面を閉じる
                    finish();
                }
            }

            @Override
            public void onError(String errorString, Object event) {

                // This default stays when the event is not a JSONObject or has no errorMessage
                // key; in the latter case the JSONException is logged.
                String errorMessage = "登録に失敗しました。時間をおいて再度お試しください。";

                if (event instanceof JSONObject) {

                    try {
                        JSONObject errorJsonObject = (JSONObject) event;
                        errorMessage = errorJsonObject.getString("errorMessage");
                    } catch (JSONException e) {
                        ExceptionReport.log(e);
                    }
                }

                WNAlertDialog.show(activity, "登録エラー", errorMessage);
            }
        }));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A picker result without an intent leaves the current photo unchanged.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_SELECT_PHOTO && intent != null) {

            // - 写真選択画面からの戻り -

            mFacePhotoPath = intent.getStringExtra("croppedImgPath");
            // The cropped file replaces any prefilled face in the view; registChild then uploads
            // this file instead.
            mHolder.faceImageView.setCircleImage(mFacePhotoPath);

        } else if (requestCode == GlobalVars.ACTIVITY_RESULT_HEALTH_CREATE_CHILD) {

            // - 初期入力画面からの戻り -

            Intent returnIntent = new Intent();
            // Passes the initial-input screen's values through to this screen's caller; missing
            // numbers default to 0.
            returnIntent.putExtra("userId", intent.getStringExtra("userId"));
            returnIntent.putExtra("height",intent.getDoubleExtra("height",0D));
            returnIntent.putExtra("weight",intent.getDoubleExtra("weight",0D));
            returnIntent.putExtra("cloth",intent.getDoubleExtra("cloth",0D));
            returnIntent.putExtra("shoe",intent.getDoubleExtra("shoe",0D));

            // Reuses the chained screen's resultCode so this screen's caller sees the same
            // outcome, then closes.
            setResult(resultCode, returnIntent);
            finish();
        }
    }

    /**
     * Must run after setContent, since it looks the views up in the inflated layout.
     */
    private void setViewHolder() {

        mHolder = new ViewHolder();
        mHolder.name = (EditText)findViewById(R.id.nameEditText);
        mHolder.birth = (EditText)findViewById(R.id.birthEditText);
        mHolder.sex_male = (CompoundButton)findViewById(R.id.sexMaleButton);
        mHolder.sex_female = (CompoundButton)findViewById(R.id.sexFemaleButton);
        mHolder.faceImageView = (WNCircleFaceImageView)findViewById(R.id.faceImageView);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermHandler != null) {
            mPermHandler.onRequestPermissionResult(requestCode, grantResults);
        }
    }

    /**
     * Cached form views, looked up once in setViewHolder and read by the prefill, validation and
     * registration steps.
     */
    static class ViewHolder {
        EditText name;
        EditText birth;
        CompoundButton sex_male;
        CompoundButton sex_female;
        WNCircleFaceImageView faceImageView;
    }
}
