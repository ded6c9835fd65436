package jp.sydatro.android.view.album

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.sydatro.android.R
import jp.sydatro.android.struct.AlbumMonth
import jp.sydatro.android.util.album.AlbumMonthManager
import kotlin.math.ceil
import kotlin.math.max

class AlbumMonthBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val MONTH_COLUMNS = 5
        private const val MIN_SELECTABLE_INDEX = 2
    }

    private val months: List<AlbumMonth> get() = AlbumMonthManager.get(context)
    private val centerOffset = ceil(MONTH_COLUMNS / 2.0).toInt()
    private val yearBoundaries = mutableListOf<Int>()
    private val years = mutableListOf<Int>()
    private var beforeMonth: AlbumMonth? = null
    private var isNoPhoto = false
    private var onScrollCompat: ((View, Int, Int, Int, Int) -> Unit)? = null

    fun setUp(albumContent: ViewPager, yearText: TextView) {
        setupWithViewPager(albumContent)
        setUpWith(albumContent, yearText)
    }

    private fun setUpWith(albumContent: ViewPager, yearText: TextView) {
        clearOnTabSelectedListeners()
        this.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {
            }

            override fun onTabUnselected(tab: Tab?) {
                tab?.let { changeTexts(yearText, it, false) }
            }

            override fun onTabSelected(tab: Tab?) {
                tab?.let { setTab(albumContent, yearText, it) }
            }

        })
        setScrollChangeListener { _, scrollX, _, oldScrollX, _ ->
            if (oldScrollX < scrollX) {
                yearBoundaries.indexOfLast { oldScrollX <= it && scrollX >= it }.let {
                    if (it >= 0) yearText.text = years[it].toString()
                }
            } else {
                yearBoundaries.indexOfFirst { scrollX <= it && oldScrollX >= it }
                    .let { if (it >= 0) yearText.text = years[max(it - 1, 0)].toString() }
            }
        }
    }

    private fun setScrollChangeListener(listener: ((View, Int, Int, Int, Int) -> Unit)?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onScrollCompat = listener
        } else {
            setOnScrollChangeListener(listener?.let { OnScrollChangeListener(it) })
        }
    }

    fun setTab(albumContent: ViewPager, yearText: TextView, tab: Tab) {
        (tab.tag as? AlbumMonth)?.let {
            if (!it.hasPhoto && beforeMonth != null && beforeMonth != it) {
                return selectTab(getNextMonthIndex(it, it > beforeMonth!!))
            }
            albumContent.currentItem = tab.position
            changeTexts(yearText, tab, true)
            beforeMonth = it
        }
    }

    private fun getNextMonthIndex(month: AlbumMonth, isForward: Boolean): Int {
        val position = months.indexOf(month)
        val indexIfNext = ((if (isForward) position + 1 until months.size else 0 until position)
            .let { if (isForward) it else it.reversed() }
            .firstOrNull { months[it].hasPhoto })
        return indexIfNext ?: if (isForward) getIndexToLast(month) else getIndexToFirst(month)
    }

    private fun getIndexToFirst(month: AlbumMonth) =
        if (months.indexOf(month) != 1) MIN_SELECTABLE_INDEX else 0

    private fun getIndexToLast(month: AlbumMonth) =
        if (months.indexOf(month) != months.size - MIN_SELECTABLE_INDEX) months.size - centerOffset else months.size - 1

    fun setBar(displayWidth: Int, tabIdx: Int = -1) {
        months.forEachIndexed { i, month ->
            getTabAt(i)?.apply {
                tag = month
                customView = (customView.createTabText(month, displayWidth))
            }
        }
        setYears(displayWidth)
        selectTab(tabIdx)

    }

    private fun setYears(displayWidth: Int) {
        years.clear()
        yearBoundaries.clear()
        val monthSize = displayWidth / MONTH_COLUMNS
        months.forEachIndexed { i, albumMonth ->
            albumMonth.year.let { year ->
                if (i - 1 < 0 || months[i - 1].year < year) {
                    years.add(year)
                    yearBoundaries.add(i * monthSize - displayWidth / 2)
                }
            }
        }
    }

    private fun selectTab(tabIdx: Int) {
        getTabAt(if (tabIdx >= 0) tabIdx else this.tabCount - centerOffset).apply {
            this?.select()
        }
    }

    private fun View?.createTabText(albumMonth: AlbumMonth, displayWidth: Int): View {
        return (this ?: LayoutInflater.from(context).inflate(R.layout.view_album_month_tab, null))
            .apply {
                findViewById<TextView>(R.id.album_month).apply {
                    text = albumMonth.month.toString()
                    setTextColor(albumMonth.getTextColor())
                    layoutParams = layoutParams.apply { width = displayWidth / MONTH_COLUMNS }
                }
            }
    }

    private fun AlbumMonth.getTextColor(isSelectedMonth: Boolean = false) =
        ResourcesCompat.getColor(
            context.resources,
            if (isNoPhoto) R.color.album_month_gray else
                if (isSelectedMonth) R.color.month_bar_orange
                else if (hasPhoto) R.color.black_text_color else
                    R.color.album_month_gray, null
        )

    private fun changeTexts(yearText: TextView, tab: Tab, isSelected: Boolean) {
        (tab.tag as? AlbumMonth)?.let { month ->
            if (isSelected) {
                yearText.text = month.year.toString()
            }
            tab.customView?.findViewById<TextView>(R.id.album_month)?.let { monthText ->
                monthText.setTextColor(month.getTextColor(isSelected))
                monthText.typeface =
                    if (isSelected && !isNoPhoto) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                monthText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    monthText.context.resources.getDimension(
                        if (isSelected && !isNoPhoto) R.dimen.album_month_text_size_selected
                        else R.dimen.album_month_text_size
                    )
                )
            }
        }
    }

    fun setNoPhoto(noPhoto: Boolean) {
        isNoPhoto = noPhoto
        setSelectedTabIndicatorHeight(
            if (noPhoto) 0 else context.resources.getDimensionPixelSize(R.dimen.album_month_bar_indicator_height)
        )
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollCompat?.invoke(this, l, t, oldl, oldt)
    }
}
