/*
 * Chooses the image, layout, title and sub text for a birthday post from a post type and the
 * user's relationship. Babies, brothers and sisters count as children, and grandparents get their
 * own images. Everyone else uses the parents or adult resources. Type 2 picks the 30-days-before
 * variants, and any other value is treated as the birthday itself.
 */
package jp.sydatro.android.util

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import jp.sydatro.android.R
import jp.sydatro.android.model.User

/**
 * 誕生日投稿の画像・文言類を提供します。
 */
object BirthdayContents {

    // 30日前のタイプ
    private const val TYPE_30_DAYS_BEFORE = 2

    // 誕生日当日のタイプ
    private const val TYPE_BIRTHDAY = 1

    @DrawableRes
    fun getImageId(type: Int, user: User): Int {
        // The child check runs first, so a user matching both the child and the grand checks gets
        // child images.
        return when {
            isChild(user) -> {
                if (type == TYPE_30_DAYS_BEFORE) R.drawable.img_suggest_child_01 else R.drawable.img_suggest_child_02
            }
            isGrand(user) -> {
                if (type == TYPE_30_DAYS_BEFORE) R.drawable.img_suggest_grand_01 else R.drawable.img_suggest_grand_02
            }
            else -> {
                if (type == TYPE_30_DAYS_BEFORE) R.drawable.img_suggest_parents_01 else R.drawable.img_suggest_parents_02
            }
        }
    }

    /**
     * Only two layouts exist, so grandparents share the adult layout.
     */
    @LayoutRes
    fun getLayoutId(user: User): Int {
        return if (isChild(user)) {
            R.layout.view_living_birthday_child

        } else {
            R.layout.view_living_birthday_adult
        }
    }

    fun getTitleText(context: Context, type: Int, user: User): String {
        // The screen name is first formatted into the honorific string, and that result becomes
        // the argument of the title string. For example, type 2 for a boy gives the 30-days-before
        // title wrapping the boy-honorific name.
        return context.getString(getTitleId(type), context.getString(getHonorificId(user), user.name_screen))
    }

    @StringRes
    fun getTitleId(type: Int): Int {
        return if (type == TYPE_30_DAYS_BEFORE) {
            R.string.text_birthday_title_30_days_before
        } else {
            R.string.text_birthday_title
        }
    }

    /**
     * Only children are split by gender; every adult gets the same honorific.
     */
    @StringRes
    private fun getHonorificId(user: User): Int {
        return if (isChild(user)) {
            if (user.isMale()) {
                R.string.text_honorific_boy
            } else {
                R.string.text_honorific_girl
            }
        } else {
            R.string.text_honorific_adult
        }
    }

    fun getSubText(context: Context, type: Int, user: User): String {
        return context.getString(getSubId(type, user))
    }

    @StringRes
    private fun getSubId(type: Int, user: User): Int {
        return if (type == TYPE_30_DAYS_BEFORE) {
            if (isChild(user)) {
                R.string.text_birthday_sub_child_30_days_before
            } else {
                R.string.text_birthday_sub_adult_30_days_before
            }
        } else {
            if (isChild(user)) {
                R.string.text_birthday_sub_child
            } else {
                R.string.text_birthday_sub_adult
            }
        }
    }

    private fun isChild(user: User): Boolean {
        return user.isAkachan() || user.isBrother() || user.isSister()
    }

    private fun isGrand(user: User): Boolean {
        return user.isGrandFather() || user.isGrandMother()
    }
}
