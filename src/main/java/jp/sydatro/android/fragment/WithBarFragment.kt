/*
 * Base fragment that inflates a layout with a navigation bar, a family-colour strip and a content
 * area. It gives subclasses helpers to fill the content with a view or a fragment, set the title
 * and lay out left, centre and right navigation buttons. onCreateView stores the inflated root in
 * mView, which every view helper reads, so these helpers must be called after it. The strip is
 * painted once at creation and again whenever the local broadcast for a family-colour change
 * arrives. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package jp.sydatro.android.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNFragment
import jp.sydatro.android.model.Family
import jp.sydatro.android.model.User
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.family.FamilyColor

open class WithBarFragment : WNFragment() {
    private val TAG = javaClass.simpleName

    /**
     * Root of the inflated layout, set in onCreateView and null before it. setContentAsView and
     * removeContents cast it without a null check and throw while it is null.
     */
    private var mView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_with_bar, container, false)

        setFamilyColor()

        setReceiver()
        return mView
    }

    /**
     * Paints the bar only when the view, an attached activity, a current user, a current family
     * and the bar view all exist; otherwise the bar is left as it is. It runs both at creation and
     * from the receiver, so it must cope with being called while detached.
     */
    protected fun setFamilyColor() {
        val family = Family.getCurrentFamily()
        val familyBar = if (mView != null) mView!!.findViewById<View>(R.id.family_bar) as ImageView? else null
        if (mView != null && activity != null && User.me() != null && family != null && familyBar != null) {
            familyBar.setBackgroundColor(FamilyColor.getColor(activity, family.getColor()))
        }
    }

    /**
     * The receiver was registered through the activity's LocalBroadcastManager, so it is removed
     * through the same manager before the superclass runs.
     */
    override fun onDestroy() {
        val activity = activity
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver)
        }
        super.onDestroy()
    }

    /**
     * Uses the activity's fragment manager, not this fragment's child manager, so it replaces
     * whatever fills R.id.content in the activity, tagged with this class's name. commit is
     * asynchronous, and nothing happens when detached.
     */
    protected fun setContentAsFragment(fragment: Fragment) {
        val activity = activity
        if (activity != null) {
            val fm = activity.supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.content, fragment, javaClass.name)
            ft.commit()
        }
    }

    /**
     * Appends rather than replaces, so call removeContents first to avoid stacking views.
     */
    protected fun setContentAsView(view: View) {
        val content = mView?.findViewById<View>(R.id.content) as ViewGroup
        content.addView(view)
    }

    protected fun removeContents() {
        val content = mView?.findViewById<View>(R.id.content) as ViewGroup
        content.removeAllViews()
    }

    fun setTitleLabel(title: String) {
        val view = mView
        if (view != null) {
            val naviTitleTextView = view.findViewById<View>(R.id.naviTitleTextView) as TextView
            naviTitleTextView.text = title
        }
    }

    /**
     * Last arrays passed to setNaviButtons, held for renderNaviButtons to read.
     */
    private var mLeftNaviButtons: Array<out View>? = null
    private var mRightNaviButtons: Array<out View>? = null
    private var mCenterNaviButtons: Array<out View>? = null

    /**
     * ナビゲーションバーにボタンをセット
     *
     * @param leftButtons  左に並べるボタン
     * @param rightButtons 右に並べるボタン
     * @param centerButtons 中央に並べるボタン
     * @param rightButtonsMarginDp 右ボタンの右マージン(dp)
     */
    @JvmOverloads
    fun setNaviButtons(
        leftButtons: Array<out View>?,
        rightButtons: Array<out View>?,
        centerButtons: Array<out View>? = null,
        rightButtonsMarginDp: Int = 10
    ) {
        mLeftNaviButtons = leftButtons
        mRightNaviButtons = rightButtons
        mCenterNaviButtons = centerButtons
        renderNaviButtons(rightButtonsMarginDp)
    }

    /**
     * Adds the groups in the order left, centre, right. Before the centre group and before the
     * right group it inserts an empty View with weight 1, and these spacers split the bar's free
     * space. With only left and centre groups, as AlbumFragment passes, the single spacer takes
     * all of it. Views are only added, never removed, so a second call appends another set. A
     * button that already has a parent makes addView throw.
     */
    private fun renderNaviButtons(rightButtonsMarginDp: Int) {
        val naviButtonsLayout: ViewGroup? = mView?.findViewById(R.id.naviButtonsLayout)

        val layoutSizePattern = LinearLayout.LayoutParams.WRAP_CONTENT
        //　左右ボタンとの間をあけるためのスペースレイアウト
        val params = LinearLayout.LayoutParams(layoutSizePattern, layoutSizePattern)
        params.weight = 1.0f
        params.gravity = Gravity.TOP or Gravity.LEFT
        // 左用のボタンをセット
        if (mLeftNaviButtons != null) {
            for (mLeftNaviButton in mLeftNaviButtons!!) {
                naviButtonsLayout?.addView(mLeftNaviButton)
            }
        }
        // センター用のボタンをセット
        if (mCenterNaviButtons != null) {
            naviButtonsLayout?.addView(View(activity), params)
            for (mCenterNaviButton in mCenterNaviButtons!!) {
                naviButtonsLayout?.addView(mCenterNaviButton)
            }
        }
        // 右用のボタンをセット
        if (mRightNaviButtons != null) {
            // The right margin, converted from dp, is set on the button layout itself, whose
            // params must be FrameLayout params or the cast fails.
            val rightMarginPx = WNCommonUtil.convertDpToPixel(activity, rightButtonsMarginDp)
            val paramsNative: FrameLayout.LayoutParams = naviButtonsLayout?.layoutParams as FrameLayout.LayoutParams
            paramsNative.setMargins(0, 0, rightMarginPx, 0)
            naviButtonsLayout.layoutParams = paramsNative

            naviButtonsLayout.addView(View(activity), params)
            // Right buttons get fresh zero-margin wrap-content params in place of any params they
            // already carry.
            val params2 = LinearLayout.LayoutParams(layoutSizePattern, layoutSizePattern)
            params2.setMargins(0, 0, 0, 0)
            for (mRightNaviButton in mRightNaviButtons!!) {
                naviButtonsLayout.addView(mRightNaviButton, params2)
            }
        }
    }

    private var mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter from setReceiver already limits delivery to this action; the check guards
            // the repaint.
            if ("jp.sydatro.android.CHANGE_FAMILY_COLOR" == intent.action) {
                setFamilyColor()
            }
        }
    }

    private fun setReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("jp.sydatro.android.CHANGE_FAMILY_COLOR")
        val activity = activity
        // Registration happens only when attached at onCreateView; otherwise no colour updates
        // arrive.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, intentFilter)
        }
    }
}
