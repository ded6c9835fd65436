/*
 * Shows one page per user in a ViewPager, taking each page's layout, title and subtitle from
 * BirthdayContents based on that user and the fixed type. instantiateItem inflates the page view,
 * adds it to the container and returns the view itself as the page key. isViewFromObject then
 * matches pages by equality with that key, and destroyItem removes the same view again.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

import jp.sydatro.android.R
import jp.sydatro.android.model.User
import jp.sydatro.android.util.BirthdayContents
import jp.sydatro.android.util.CircleTransform

/**
 * 誕生日の子どものアイコンを表示する
 */
class SuggestionBirthdayAdapter(val context: Context, var users: List<User>, val type: Int) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return users.size
    }

    override fun instantiateItem(
            container: ViewGroup, position: Int): Any {
        // The layout is chosen per user, so pages can differ. A null parent leaves the view
        // detached until the addView call below.
        val view = LayoutInflater.from(context)
                .inflate(BirthdayContents.getLayoutId(users[position]), null)
        //child_face
        val faceImageView = view.findViewById<ImageView>(R.id.birthday_child_face)
        // Some layouts may lack the face view, so the image load is skipped when findViewById
        // returns null.
        if(faceImageView != null) {
            Picasso.get().load(users[position].faceUrl)
                    .placeholder(R.drawable.icon_relationship_circle8)
                    .transform(CircleTransform())
                    .fit()
                    .into(faceImageView)
        }
        // text
        val titleTextView = view.findViewById<TextView>(R.id.birthday_title)
        titleTextView.text = BirthdayContents.getTitleText(view.context, type, users[position])
        val subTextView = view.findViewById<TextView>(R.id.birthday_sub)
        subTextView.text = BirthdayContents.getSubText(view.context, type, users[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as? View)
    }

}
