/*
 * Holds a child's user id, name and the two S3 path parts for its image, plus a selected flag.
 * Only the flag has a setter, so a list of these can be toggled in place while the identity fields
 * stay fixed.
 */
package jp.sydatro.android.util.family;

/**
 * 選択可能な子情報
 */
public class SelectableChild {

    private String mUserId;
    private String mChildName;
    private String mChildS3headpath;
    private String mChildS3filename;
    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean mSelected = false;

    public SelectableChild(String userId, String childName, String s3headpath, String s3filename, boolean selected) {
        mUserId = userId;
        mChildName = childName;
        mChildS3headpath = s3headpath;
        mChildS3filename = s3filename;
        mSelected = selected;
    }

    public String getUserId() {
        return mUserId;
    }
    
    public String getChildName() {
        return mChildName;
    }
    
    public String getS3headpath() {
        return mChildS3headpath;
    }
    
    public String getS3filename() {
        return mChildS3filename;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
