/*
 * Collects first-time news settings: sex id, birth string, whether a child exists, whether
 * children should be filled in, and the children list. Sex is valid only as "1" (male) or "2"
 * (female), and birth is valid once it is non-null.
 */
package jp.sydatro.android.object;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.struct.NewsChild;

public class NewsFirstSettingData {

    /**
     * These start as false and true, so a fresh object means no existing child and children still
     * to be filled in.
     */
    private Boolean mHasExistingChild = false;
    private Boolean mIsFillInChildren = true;
    private String mSexId;
    private String mBirth;
    private List<NewsChild> mChildren = new ArrayList<>();

    private static final String MALE_SEX_ID = "1";
    private static final String FEMALE_SEX_ID = "2";

    public String getSexId() {
        return mSexId;
    }

    public String getBirth() {
        return mBirth;
    }

    public Boolean hasExistingChild() {
        return mHasExistingChild;
    }

    public Boolean isFillInChildren() {
        return mIsFillInChildren;
    }

    /**
     * Returns the live list rather than a copy, so callers add children to it directly.
     */
    public List<NewsChild> getChildren() {
        return mChildren;
    }

    public boolean isValidSexId()
    {
        return isMale() || isFemale();
    }

    public boolean isMale() {
        return MALE_SEX_ID.equals(mSexId);
    }

    public boolean isFemale() {
        return FEMALE_SEX_ID.equals(mSexId);
    }

    public boolean isValidBirth() {
        return mBirth != null;
    }

    /**
     * Stores any string. isValidSexId tells whether it is one of the two known ids.
     */
    public void setSexId(String sex_id)
    {
        mSexId = sex_id;
    }

    public void setMale()
    {
        setSexId(MALE_SEX_ID);

    }

    public void setFemale()
    {
        setSexId(FEMALE_SEX_ID);
    }

    public void setBirth(String birth)
    {
        mBirth = birth;
    }

    public void setChildrenExistance(boolean hasExistingChild) { mHasExistingChild = hasExistingChild; }

    /**
     * One-way switch: nothing in the class sets the flag back to true.
     */
    public void cancelFillInChildren() { mIsFillInChildren = false; }
}
