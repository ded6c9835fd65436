/*
 * Store top page: a tab strip over a frame that holds one child page, plus a navigation button
 * that opens StoreMenuActivity. Selecting a tab puts a new calendar, photo book or print fragment
 * in the store_top_page frame and sends the matching tracking event. After re-creation, the
 * restored child fragment decides which tab starts selected. The calendar page is added only when
 * the frame is empty.
 */
package jp.sydatro.android.fragment.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import jp.sydatro.android.R
import jp.sydatro.android.activity.store.StoreMenuActivity
import jp.sydatro.android.fragment.WithBarFragment
import jp.sydatro.android.util.tracker.StoreTracker

/**
 * ストアのトップ. Tabs for the photo calendar, photo book and print pages, and a navi button to
 * the store menu.
 */
class StoreTopFragment : WithBarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        val menuButton = inflater.inflate(R.layout.parts_button_navi_config, null)
        menuButton.findViewById<View>(R.id.naviConfigButton).setOnClickListener {
            StoreTracker.trackStoreMenuTap()
            startActivity(Intent(context, StoreMenuActivity::class.java))
        }
        setNaviButtons(null, arrayOf(menuButton))

        val tabs = TabLayout(inflater.context)
        listOf(R.string.store_photo_calendar_title, R.string.photo_book_create_title, R.string.print_lp_title).forEach {
            tabs.addTab(tabs.newTab().setText(it))
        }
        // Runs before the listener is attached, so selecting the restored tab neither replaces the
        // page nor tracks a tap; otherwise the first added tab stays selected.
        when (childFragmentManager.findFragmentById(R.id.store_top_page)) {
            is PhotoBookTopFragment -> tabs.getTabAt(1)?.select()
            is PrintTopFragment -> tabs.getTabAt(2)?.select()
        }
        // Only a change of tab swaps the page; reselecting the current tab does nothing.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showPage(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        setContentAsView(LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The frame gets its id before the child fragment manager looks for a restored page in
            // it or adds a new one.
            addView(FrameLayout(inflater.context).apply { id = R.id.store_top_page },
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
        // Restored child fragments come back by themselves; only a fresh page gets the calendar.
        if (childFragmentManager.findFragmentById(R.id.store_top_page) == null) {
            childFragmentManager.beginTransaction().replace(R.id.store_top_page, PhotoCalendarTopFragment()).commit()
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Tracked on every start, including returns from StoreMenuActivity.
        StoreTracker.trackScreenStore()
    }

    private fun showPage(position: Int) {
        val page: Fragment = when (position) {
            1 -> PhotoBookTopFragment().also { StoreTracker.trackStorePhotoBookTabTap() }
            2 -> PrintTopFragment().also { StoreTracker.trackStorePhotoPrintTabTap() }
            else -> PhotoCalendarTopFragment().also { StoreTracker.trackStorePhotoCalendarTabTap() }
        }
        // Each switch creates a new fragment, so a page keeps no state across tab changes.
        childFragmentManager.beginTransaction().replace(R.id.store_top_page, page).commit()
    }
}
