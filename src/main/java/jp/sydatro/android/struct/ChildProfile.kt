/*
 * Holds one child's profile and carries it through Intent extras and multipart upload fields.
 * toIntent and fromIntent share the same keys and store the birth month 1-based. setProfileTo
 * writes the same data as child-numbered form fields, plus an optional face image part, but it
 * does not send the image path.
 */
package jp.sydatro.android.struct

import android.content.Intent
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import jp.sydatro.android.util.FileSystem
import jp.sydatro.android.util.Moment
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * sex holds MALE (1) or FEMALE (2); any other value, such as the 0 set by the no-argument
 * constructor, fails isValid.
 */
class ChildProfile(var childNumber: Int,
                   var name: String?,
                   var birthday: Date?,
                   var sex: Int,
                   var faceImagePath: String?) {

    constructor(): this(1, null, null, 0, null)

    fun isValid(): Boolean = name?.isNotBlank() ?: false && birthday != null && (isBoy() || isGirl())

    fun isBoy(): Boolean = sex == MALE

    fun isGirl(): Boolean = sex == FEMALE

    /**
     * The birthday is split into year, month and day extras, with Calendar.MONTH shifted by one so
     * that March is stored as 3.
     */
    fun toIntent(): Intent {
        val intent = Intent()
        intent.putExtra(KEY_CHILD_NUMBER, this.childNumber)

        intent.putExtra(KEY_NAME, this.name)

        val cal = Moment.calendarFromDate(this.birthday)
        intent.putExtra(KEY_BIRTH_Y, cal.get(Calendar.YEAR))
        intent.putExtra(KEY_BIRTH_M, cal.get(Calendar.MONTH) + 1)
        intent.putExtra(KEY_BIRTH_D, cal.get(Calendar.DATE))

        intent.putExtra(KEY_SEX, this.sex)

        intent.putExtra(KEY_PATH, this.faceImagePath)

        return intent
    }

    /**
     * Field names come from createKey, so child 2's name goes under child_2_name_screen; the image
     * part is added only for a non-blank path.
     */
    fun setProfileTo(files: ArrayList<MultipartBody.Part?>, childParams: HashMap<String, RequestBody?>) {
        faceImagePath?.run {
            if (this.isNotBlank()) files.add(FileSystem.createImagePart(KEY_ASSET + childNumber, File(this)))
        }

        childParams.put(createKey(KEY_NAME), createBody(name))

        val cal = Moment.calendarFromDate(birthday)
        childParams.put(createKey(KEY_BIRTH_Y), createBody(cal.get(Calendar.YEAR).toString()))
        childParams.put(createKey(KEY_BIRTH_M), createBody((cal.get(Calendar.MONTH) + 1).toString()))
        childParams.put(createKey(KEY_BIRTH_D), createBody(cal.get(Calendar.DATE).toString()))

        childParams.put(createKey(KEY_SEX), createBody(sex.toString()))
    }

    private fun createKey(name: String): String {
        return String.format(KEY_FORMAT, childNumber, name)
    }

    /**
     * A null value gives a null body, which is still put into the map under its key.
     */
    private fun createBody(value: String?): RequestBody? {
        return value?.run {
            RequestBody.create(MultipartBody.FORM, this)
        }
    }

    companion object {
        const val MALE  = 1
        const val FEMALE = 2

        const val KEY_CHILD_NUMBER = "child_number"

        private val KEY_FORMAT = "child_%d_%s"
        private val KEY_NAME = "name_screen"
        private val KEY_BIRTH_Y = "birth_y"
        private val KEY_BIRTH_M = "birth_m"
        private val KEY_BIRTH_D = "birth_d"
        private val KEY_SEX = "sex_id"
        private val KEY_PATH = "path"

        private val KEY_ASSET = "uploaded_child_asset_"

        @JvmStatic
        fun fromIntent(intent: Intent): ChildProfile =
                intent.run {
                    // Missing extras fall back to child number 1, sex MALE, and year, month and
                    // day 0 for the birthday.
                    ChildProfile(getIntExtra(KEY_CHILD_NUMBER, 1),
                                getStringExtra(KEY_NAME),
                                Moment.createDate(getIntExtra(KEY_BIRTH_Y, 0),
                                                getIntExtra(KEY_BIRTH_M, 0),
                                                getIntExtra(KEY_BIRTH_D, 0)),
                                getIntExtra(KEY_SEX, MALE),
                                getStringExtra(KEY_PATH))
                }
    }
}
