/*
 * Holds one child's profile for news screens, filled from a User model, a JSON object or Intent
 * extras, and edited through setters before canSave checks it. Gender is kept internally as "M" or
 * "F", while callers exchange the sex id "1" or "2". convertSexToGender and getSexId translate
 * between the two forms, and any value that is not male maps to female.
 */
package jp.sydatro.android.struct;

import android.content.Intent;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NewsChild {
    private String mUserId;
    private String mFamilyId;
    private String mName;
    private String mGender;
    private String mBirth;
    private String mFaceImageUrl;

    /**
     * Selection flag starts false and changes only through setSelected; no constructor sets it.
     */
    private boolean mSelected = false;

    public static final String MALE_SEX_ID = "1";
    public static final String FEMALE_SEX_ID = "2";

    private static final String MALE = "M";
    private static final String FEMALE = "F";


    public NewsChild() {
    }

    public NewsChild(User child) {
        mUserId = child.getUserId();
        mFamilyId = child.getFamilyId();
        mName = child.getName();
        mGender = child.isMale() ? MALE: FEMALE;
        mBirth = Moment.concatDateString(child.birth_y, child.birth_m, child.birth_d);
        mFaceImageUrl = child.getFaceUrl();
    }

    public NewsChild(JSONObject jsonObject, String familyId) {
        // optString returns an empty string for a missing key, so every field read from JSON is
        // non-null. The gender string is stored exactly as received, without checking it.
        mUserId = jsonObject.optString("user_id");
        mFamilyId = familyId;
        mName = jsonObject.optString("name_screen");
        mGender = jsonObject.optString("gender");
        mBirth = jsonObject.optString("birth");
        mFaceImageUrl = jsonObject.optString("face_image_url");
    }

    /**
     * Only name, birthday and gender come from the extras; user id, family id and face URL stay
     * null. A missing or unknown sex_id becomes "F".
     */
    public NewsChild(Intent intent) {
        mName = intent.getStringExtra("child_name");
        mBirth = intent.getStringExtra("birthday");
        mGender = convertSexToGender(intent.getStringExtra("sex_id"));
    }

    private String createFaceImageUrl(String s3headpath, String s3FileName) {
        if (StringUtils.isEmpty(s3headpath) || StringUtils.isEmpty(s3FileName)) {
            return StringUtils.EMPTY;
        }
        return String.format("https://%s/%s/face/160/%s", GlobalVars.s3photoHost, s3headpath, s3FileName);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getFamilyId() {
        return mFamilyId;
    }

    public String getName() {
        return mName;
    }

    public String getBirthday() {
        return mBirth;
    }

    public String getFaceImageUrl() {
        return mFaceImageUrl;
    }

    public int getGenderStringId() {
        // Any gender other than "M", including an empty JSON value, picks the female string.
        return MALE.equals(mGender)? R.string.text_age_male : R.string.text_age_female;
    }

    public String getSexId() {
        return MALE.equals(mGender)? MALE_SEX_ID : FEMALE_SEX_ID;
    }

    public String convertSexToGender(String sexId) {
        return MALE_SEX_ID.equals(sexId)? MALE : FEMALE;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBirthday(String birthday) {
        mBirth = birthday;
    }

    public void setSexId(String sexId) {
        mGender = convertSexToGender(sexId);
    }

    public boolean canSave() {
        // Stricter than the getters: gender must be exactly "M" or "F". An object built from JSON
        // with an empty gender cannot be saved, even though getSexId reports female for it.
        if (StringUtils.isEmpty(mName) || StringUtils.isEmpty(mBirth) || (!MALE.equals(mGender) && !FEMALE.equals(mGender))) {
            return false;
        }
        return true;
    }
}
