/*
 * Opens the shop app's photo list screen through an explicit Intent whose package and activity
 * names come from string resources. When a logged-in user exists, the Intent is pre-filled with
 * that user's login ID and password. Callers chain newInstance, then the optional putItemCode and
 * putAlbumId, then start. start adds the album ID at launch time and, if no activity handles the
 * Intent, asks before opening the store listing. If no store app exists either, a toast is shown
 * instead.
 */
package jp.sydatro.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Sydatro Shop に連携するクラスです。
 */
public class SydatroShop {
    /**
     * Extra key for the item code; the value is put only when putItemCode is called.
     */
    private static final String NAME_ITEM_CODE = "item_code";

    private static final String NAME_ALBUM_ID = "album_id";

    /**
     * Album ID sent when putAlbumId was never called or only received null or empty values.
     */
    private static final String DEFAULT_ALBUM_ID = "-1";
    /** Sydatro のログインIDとパスワードを渡すときのキー */
    private static final String SYDATRO_ID = "user_login_id";
    private static final String SYDATRO_PW = "password";

    /**
     * A market scheme URI, resolved by whichever store app handles ACTION_VIEW for it.
     */
    private static final String STORE_URL = "market://details?id=jp.sydatro.shop.android";

    private Context mContext;
    private Intent mIntent;

    /**
     * Held here rather than in the Intent so a later putAlbumId call overrides an earlier one; it
     * is written into the Intent only in start.
     */
    private String mAlbumId = DEFAULT_ALBUM_ID;

    private SydatroShop(Context context) {
        mContext = context;
        mIntent = new Intent();
        mIntent.setClassName(context.getString(R.string.shop_package),
                context.getString(R.string.shop_photo_list_activity));
        final User me = User.me();
        // With no logged-in user the credential extras are absent and the shop screen opens
        // without them.
        if (me != null) {
            mIntent.putExtra(SYDATRO_ID, me.user_login_id);
            mIntent.putExtra(SYDATRO_PW, me.user_login_pw);
        }
    }

    /**
     * インスタンスを生成します。
     * @param context コンテキスト
     * @return インスタンス
     */
    public static SydatroShop newInstance(Context context) {
        return new SydatroShop(context);
    }

    /**
     * シェアしたい場合に商品コードを渡します。
     * @param itemCd 商品コード
     * @return ネストしたこのインスタンス
     */
    public SydatroShop putItemCode(String itemCd) {
        mIntent.putExtra(NAME_ITEM_CODE, itemCd);
        return this;
    }

    /**
     * シェアしたいアルバムIDを指定します。空の場合は既定値のままです。
     * @param albumId アルバムID
     * @return　ネストしたこのインスタンス
     */
    public SydatroShop putAlbumId(String albumId) {
        // isNotEmpty is false for both null and "", so those inputs keep the previous value, which
        // is "-1" if nothing was set.
        if (StringUtils.isNotEmpty(albumId)) {
            mAlbumId = albumId;
        }

        return this;
    }

    /**
     * ショップの写真一覧画面を表示します。
     */
    public void start() {
        // Re-putting the same key on a repeated start just overwrites it, so start may be called
        // again safely.
        mIntent.putExtra(NAME_ALBUM_ID, mAlbumId);
        try {
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            // ショップアプリがインストールされていないのでストアへ誘導
            WNConfirmDialog.show(mContext, "", mContext.getString(R.string.confirm_open_play_store),
                    new WNEventListener(mContext, new WNEventListenerInterface() {

                        @Override
                        public void onSuccess(Object object) {
                            // Only the confirm path opens the store; onError below is empty, so
                            // declining the dialog simply ends the flow.
                            launchStore();
                        }

                        @Override
                        public void onError(String message, Object errorArg) {
                        }

                    }));
        }
    }

    /**
     * ストアのショップアプリのページを開きます。
     */
    private void launchStore() {
        Uri uri = Uri.parse(STORE_URL);
        try {
            // Without an app that handles market URIs, this throws ActivityNotFoundException,
            // which is caught and reported by toast.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getString(R.string.alert_no_play_store), Toast.LENGTH_LONG).show();
        }

    }

}
