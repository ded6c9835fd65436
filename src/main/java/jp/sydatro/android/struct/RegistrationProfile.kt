/*
 * Holds the input for profile registration, moves it between screens as Intent extras and turns it
 * into OkHttp multipart pieces for upload. toIntent and fromIntent carry only the name,
 * relationship and image path across. invHash is read separately from a serialized map stored
 * under KEY_INV_MAP, through setInvHashFrom. The request getters return null for null or empty
 * strings, so absent fields produce no body.
 */
package jp.sydatro.android.struct

import android.content.Intent
import java.io.File
import jp.sydatro.android.util.FileSystem
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.apache.commons.lang3.StringUtils

/** プロフィール登録に必要な情報。 **/
class RegistrationProfile {

    /** ステータスとなるアカウント名。 **/
    var name: String? = null

    /** 続柄。 **/
    var relationshipId: Int = 0

    /** 添付画像のファイルパス。 **/
    var imagePath: String? = null

    /** 招待転送で取得した invHash 。 **/
    var invHash: String? = null

    /** よみうりIDで取得した ID。 **/
    var yomiuriId: String? = null

    // インテントに情報を含める場合のキーたち。
    private val KEY_NAME = "name_screen"
    private val KEY_RELATIONSHIP_ID = "relationship_id"
    private val KEY_PATH = "path"
    /**
     * Looked up as a key inside the map stored under KEY_INV_MAP, not as a direct extra.
     */
    private val KEY_INV_HASH = "invHash"

    // MultipartBody の Part に含めるキー。
    val KEY_ASSET = "uploaded_asset_1"

    /** 正常に情報が取得できたどうか。 **/
    fun isValid() = StringUtils.isNotEmpty(name) && relationshipId in 1..8

    /** ステータスとなるアカウント名をリクエスト情報へ変換して取得。 **/
    fun getRequestName() = createRequest(name)

    /** invHash をリクエスト情報へ変換して取得。 **/
    fun getRequestInvHash() = createRequest(invHash)

    /** よみうりID をリクエスト情報へ変換して取得。 **/
    fun getRequestYomiuriId() = createRequest(yomiuriId)

    /** invHash をセット。 **/
    fun setInvHashFrom(intent: Intent) = getInvHashFrom(intent)?.let { invHash = it }

    /** 他画面へ情報を渡すためのインテントへ変換。 **/
    fun toIntent() = Intent().apply {
        // invHash and yomiuriId are not written, so a profile rebuilt with fromIntent has them
        // null.
        putExtra(KEY_NAME, name)
        putExtra(KEY_RELATIONSHIP_ID, relationshipId)
        putExtra(KEY_PATH, imagePath)
    }

    /** 招待転送で取得した invHash を取得。 **/
    private fun getInvHashFrom(intent: Intent) = if (!intent.hasExtra(KEY_INV_MAP)) {
        // A missing map yields null, and setInvHashFrom then leaves the current invHash unchanged.
        null
    } else {
        (intent.getSerializableExtra(KEY_INV_MAP) as HashMap<String, String>?)?.let {
            // A blank value also becomes null, so a value of "  " never overwrites invHash.
            it[KEY_INV_HASH]?.ifBlank { null }
        }
    }

    /** 添付画像を MultipartBody の Part を保有するリストへ変換。 **/
    fun createFileParts(): ArrayList<MultipartBody.Part> {
        val list = arrayListOf<MultipartBody.Part>()
        // Null, empty or whitespace-only paths add no part, so the returned list may be empty.
        if (imagePath?.isNotBlank() == true) {
            list.add(FileSystem.createImagePart(KEY_ASSET, File(imagePath)))
        }
        return list
    }

    /** 文字列を MultipartBody の Part へ変換。 **/
    private fun createRequest(value: String?) = value?.takeIf { it.isNotEmpty() }?.run {
        // Only empty strings are dropped here, so a whitespace-only value is still sent.
        RequestBody.create(MultipartBody.FORM, this)
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    companion object {

        /** 招待情報をインテントから取得する際のキー。 **/
        const val KEY_INV_MAP = "invitationMap"

        /** 新規登録のfragmentを呼び出す時に招待コードまたはよみうりIDを使用しない場合 **/
        const val DO_REGIST_BY_UUID = 1

        /////////////////////////////////////////////////////////////////////////////////////////

        /** インテントに含まれる情報から新しいインスタンスを生成。 **/
        @JvmStatic
        fun fromIntent(intent: Intent) = RegistrationProfile().apply {
            name = intent.getStringExtra(KEY_NAME)
            // A missing extra gives 1, which passes the 1..8 check in isValid, while a new
            // instance starts at 0.
            relationshipId = intent.getIntExtra(KEY_RELATIONSHIP_ID, 1)
            imagePath = intent.getStringExtra(KEY_PATH)
        }
    }
}
