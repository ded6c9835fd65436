/*
 * Renders a birthday suggestion card: render hides the whole suggestion block when there are no
 * users, otherwise it sets a header image and gives the user list to a ViewPager through
 * SuggestionBirthdayAdapter. render stores the post in suggestion, which getPost returns, so
 * render must run before getPost. Tapping does nothing, and deleting asks for confirmation first.
 */
package jp.sydatro.android.view.living

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import jp.sydatro.android.R
import jp.sydatro.android.adapter.SuggestionBirthdayAdapter
import jp.sydatro.android.model.post.Post
import jp.sydatro.android.model.post.SuggestionBirthday
import jp.sydatro.android.util.BirthdayContents
import jp.sydatro.android.util.WNConfirmDialog

class BirthdayView(context: Context) : PostSuggestionBaseView(context) {
    /**
     * Set only by render; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var suggestion: SuggestionBirthday

    init {
        LayoutInflater.from(context).inflate(R.layout.row_living_birthday, this)
    }

    override fun render(context: Context, post: Post?) {
        // Hard cast: a null post or any other Post subtype throws ClassCastException here.
        suggestion = post as SuggestionBirthday
        if (suggestion.users.isEmpty()) {
            findViewById<View>(R.id.birthday_suggestion)
                .visibility = View.GONE
        } else {
            findViewById<View>(R.id.birthday_suggestion)
                .visibility = View.VISIBLE
            val image = findViewById<ImageView>(R.id.birthday_image)
            val resources = context.resources
            val type = suggestion.type
            // first() cannot throw here because the empty case is handled above; the image depends
            // only on the type and the first user.
            image.setImageDrawable(ResourcesCompat.getDrawable(resources, BirthdayContents.getImageId(type, suggestion.users.first()), null))

            val viewPager = findViewById<ViewPager>(R.id.birthday_pager)
            viewPager.adapter = SuggestionBirthdayAdapter(context, suggestion.users, type)
            val layoutParams = viewPager.layoutParams
            val res = viewPager.resources
            // The pager height follows the user count: one user gets birthday_view_pager_single,
            // and two or more get birthday_view_pager_multiple.
            layoutParams.height = res.getDimensionPixelSize(if (suggestion.users.size > 1) R.dimen.birthday_view_pager_multiple else R.dimen.birthday_view_pager_single)

            findViewById<View>(R.id.birthday_indicator)
                .visibility = if (suggestion.users.size > 1) View.VISIBLE else View.GONE
        }
    }

    override fun getPost(): Post {
        return suggestion
    }

    override fun tap(v: View) {
        // 処理なし
    }

    /**
     * Unlike the base delete, this does not run the listener at once; it wraps it in a callback
     * passed to WNConfirmDialog with the confirm_delete text.
     */
    override fun delete(listener: () -> Unit) {
        WNConfirmDialog.show(
            context,
            "",
            context.getString(R.string.confirm_delete),
            { listener() })
    }
}
