/*
 * One media album: its name, id, the media id used as its cover, and its item count, which starts
 * at 1 rather than 0.
 */
package jp.sydatro.android.object;

import java.io.Serializable;

/**
 * メディアのバケット（アルバム）データ用オブジェクトです。
 */
public class MediaBucket implements Serializable {
    //serialVersionUID
    private static final long serialVersionUID = 1L;

    //ログ用
    private static final String TAG = MediaBucket.class.getSimpleName();

    public String name;     //バケット名（アルバム名）
    public String id;       //バケットID（アルバムID）
    public long coverID;    //カバーとなるメディアID
    public int count = 1;  //アルバム内の写真枚数
}
