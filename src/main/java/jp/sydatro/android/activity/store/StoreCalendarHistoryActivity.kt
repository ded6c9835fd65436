/*
 * Shows the store's order history as one ViewPager page per year, with a tab labelled by each
 * year. onCreate sets up the layout and title, then setHistoryView fetches the history
 * asynchronously behind a modal loader. On success it groups the items by year into
 * orderHistoryList and adds an empty year at each end. Only after that does it build the pager
 * through setViewPager, whose adapter and scroll listener all read that same shared list. Tapping
 * an item image opens a detail view over the bar layout, and the close navigation button finishes
 * the activity.
 */
package jp.sydatro.android.activity.store

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.adapter.StoreOrderHistoryAdapter
import jp.sydatro.android.adapter.StoreOrderHistoryPager
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.OrderHistoryItem
import jp.sydatro.android.model.store.OrderHistoryItemList
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.OrderHistoryResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.year
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CalendarHistoryDetailView
import retrofit2.Call
import retrofit2.Response

class StoreCalendarHistoryActivity : WithBarActivity(), StoreOrderHistoryAdapter.OnClickListener {
    /**
     * Pairs of year and that year's items. It is assigned only in the success callback, so reading
     * it before a successful response throws. Once assigned, its first and last entries are the
     * empty padding years.
     */
    lateinit var orderHistoryList: MutableList<Pair<Int, List<OrderHistoryItem>>>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContent(R.layout.activity_store_calendar_history)
        this.setTitleLabel(this.getString(R.string.store_menu_history))
        this.setHistoryView()
        this.setNaviButtons()
    }

    private fun setHistoryView() {
        val c = this
        val loader = jp.sydatro.android.util.WNModalLoader(c)
        loader.show()
        StoreCalendarService.getInstance()
                .getHistory().enqueue(object : WNAPICallback<StoreCalendarService.Base<List<OrderHistoryResponse>>>(c) {
            override fun onSuccess(response: StoreCalendarService.Base<List<OrderHistoryResponse>>?) {
                /**
                 * OrderHistoryItemに変換
                 */
                val histories = response?.data?.map { it.convert() }?.groupBy { it.year } ?: return
                // groupBy keeps the order in which each year first appears in the response, so the
                // tabs follow the response order and are not sorted.
                orderHistoryList = histories.toList().toMutableList()

                val cal = Calendar.getInstance()

                /**
                 * 受注履歴がない場合
                 */
                if (orderHistoryList.size == 0) {
                    orderHistoryList.add(cal.year to arrayListOf())
                }

                /**
                 * 前年・来年の受注情報を追加
                 */
                val first = orderHistoryList.first()
                // The padding is taken from the first and last entries in list order. For entries
                // A then B, the list becomes A-1, A, B, B+1.
                orderHistoryList.add(0, (first.first - 1) to arrayListOf())
                val last = orderHistoryList.last()
                orderHistoryList.add(orderHistoryList.size, (last.first + 1) to arrayListOf())
                // This is -1 when the current year has no entry. getTabAt then returns null, and
                // the ?. call below skips the selection.
                val initPosition: Int = orderHistoryList.indexOfFirst { it.first == cal.year }

                /**
                 * setting ViewPager and TabLayout
                 */
                val tabLayout = c.findViewById<TabLayout>(R.id.store_tab)
                val viewPager = c.setViewPager(tabLayout)
                tabLayout.setupWithViewPager(viewPager)
                // After selecting the current year's tab, the first and last tab views (the
                // padding years) are disabled so they cannot be tapped. This treats TabLayout's
                // first child as the tab strip.
                tabLayout.getTabAt(initPosition)?.select()
                (tabLayout.getChildAt(0) as? ViewGroup)?.let {
                    (it.getChildAt(0) as? ViewGroup)?.isEnabled = false
                    (it.getChildAt(tabLayout.tabCount - 1) as? ViewGroup)?.isEnabled = false
                }
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<List<OrderHistoryResponse>>>, t: Throwable) {
                // On failure only the loader is hidden. The list stays unassigned, so no pager is
                // built.
                loader.hide()
            }

            override fun onResponse(
                call: Call<StoreCalendarService.Base<List<OrderHistoryResponse>>>,
                response: Response<StoreCalendarService.Base<List<OrderHistoryResponse>>>
            ) {
                // The loader is hidden after the superclass has handled the response, whatever its
                // outcome.
                super.onResponse(call, response)
                loader.hide()
            }
        })
    }

    private fun setViewPager(tabLayout: TabLayout): ViewPager {
        return this.findViewById<ViewPager>(R.id.store_content).apply {
            adapter = object : FragmentPagerAdapter(this@StoreCalendarHistoryActivity.supportFragmentManager) {
                override fun getCount(): Int {
                    return orderHistoryList.size
                }

                // Each page receives its year and items as one parcelable OrderHistoryItemList
                // stored in the fragment's arguments.
                override fun getItem(position: Int): Fragment {
                    val bundle = Bundle()
                    val orderHistory = orderHistoryList[position]
                    bundle.putParcelable(
                        StoreOrderHistoryPager.Key.Item.key,
                        OrderHistoryItemList(orderHistory.first, orderHistory.second)
                    )
                    val pageFragment = StoreOrderHistoryPager()
                    pageFragment.arguments = bundle
                    return pageFragment
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return orderHistoryList[position].first.toString()
                }
            }

            this.addOnPageChangeListener(
                    object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(position: Int) {
                            Log.d("ScrollState", position.toString())
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            Log.d("PageScrolled", "$position, $positionOffset, $positionOffsetPixels")
                            // When an empty page at either end is reached, selection jumps to the
                            // neighbouring inner tab, so the padding years act as a bounce
                            // boundary. For a three-entry list, position 0 or 2 selects tab 1. An
                            // empty year in the middle is left alone because only the end
                            // positions match.
                            if (orderHistoryList[position].second.isEmpty()) {
                                when (position) {
                                    0 -> tabLayout.getTabAt(1)?.select()
                                    orderHistoryList.size - 1 -> tabLayout.getTabAt(orderHistoryList.size - 2)?.select()
                                }
                            }
                        }

                        override fun onPageSelected(position: Int) {
                            Log.d("PageSelected", position.toString())
                        }
                    }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The screen view is tracked on every start, not only on first creation.
        StoreCalendarTracker.trackScreenPhotoCalendarOrderHistoryPage()
    }

    override fun onItemImageClick(orderHistoryItemList: OrderHistoryItem?) {
        StoreCalendarTracker.trackPhotoCalendarOrderHistoryDetailImageTap()
        // The tap is tracked even when the item is null, but the detail view opens only for a
        // non-null item.
        orderHistoryItemList?.let {
            val layout = findViewById<View>(R.id.withBarLayout) as ViewGroup
            CalendarHistoryDetailView(this, layout).show(it)
        }
    }

    private fun setNaviButtons() {
        // The close button is inflated without a parent and handed to the superclass, which places
        // it in the navigation bar.
        val rightButton = (this.layoutInflater.inflate(
            R.layout.parts_button_navi_close,
            null
        ) as WNImageButton).apply {
            setOnClickListener { finish() }
        }

        super.setNaviButtons(arrayOf(rightButton), null, null)
    }
}
