/*
 * Pairs a Family with two flags: whether a child is shared with it and whether it is the main
 * family. Id, colour and display name are read straight from the Family. Only the shared flag can
 * change after construction.
 */
package jp.sydatro.android.util.family;

import android.content.Context;

import jp.sydatro.android.model.Family;

/**
 * 家族情報のステータス管理クラス
 */
public class FamilyStatus {
    
    /**
     * Dereferenced by the id, colour and name getters, so it must be non-null for those calls.
     */
    private Family mFamily;
    private boolean mIsChildShared;
    private boolean mIsMainFamily;

    public FamilyStatus(Family family, boolean isChildShared, boolean isMainFamily) {
        mFamily = family;
        mIsChildShared = isChildShared;
        mIsMainFamily = isMainFamily;
    }
    
    public String getFamilyId() {
        return mFamily.getFamilyId();
    }
    public int getColor() {
        return mFamily.getColor();
    }
    public String getFamilyName(Context context) {
        return mFamily.getFamilyNameOnDisplay(context);
    }
    public boolean isChildShared() {
        return mIsChildShared;
    }
    public boolean isMainFamily() {
        return mIsMainFamily;
    }
    public void setIsChildShared(boolean isChildShared) {
        mIsChildShared = isChildShared;
    }

}
