/*
 * Builds a composite view that inflates slide_image_view into itself, puts a layout named by a
 * styled attribute inside a horizontal scroll view, and offers two arrow buttons that animate the
 * scroll toward one end or the other. Styled attributes also set the inner layout's width, whether
 * the buttons show, whether touch scrolling is blocked, and whether the buttons are
 * re-constrained. When the buttons show, every scroll change goes to onScroll, which compares the
 * new and previous offsets with half the scroll range so that one button is shown at a time.
 * scrollTo starts the animation, records the target side as position and notifies
 * onPositionListener, which init takes from the hosting Context when it implements the interface.
 */
package jp.sydatro.android.view

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import jp.sydatro.android.R
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.view.store.CalendarPreView

class SlideScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Length of the scrollTo animation in milliseconds, converted to Long for ObjectAnimator.
     */
    val FLIP_DURATION_MS = 500

    /**
     * Previous scrollX, kept by hand for the path below API 23, whose tree-observer callback gives
     * no old offset; it is updated after each such onScroll call.
     */
    private var oldScrollX : Int = 0

    /**
     * These lookups resolve on first access, which in init happens only after the inflate at its
     * top, so the ids exist by then.
     */
    val constraintLayout: ConstraintLayout by lazy {
        findViewById(R.id.scroll_layout) as ConstraintLayout
    }

    val scrollView: HorizontalScrollView by lazy {
        findViewById(R.id.scroll_view) as HorizontalScrollView
    }

    val rightScrollButton: ImageView by lazy {
        findViewById(R.id.rightScrollButton) as ImageView
    }

    val leftScrollButton: ImageView by lazy {
        findViewById(R.id.leftScrollButton) as ImageView
    }

    /**
     * Side last requested through scrollTo, starting at LEFT; it is set when the animation starts,
     * so it gives the target and not the current offset.
     */
    var position = CalendarPreView.Position.LEFT

    private var isScrollBtnVisible = false

    var onPositionListener : OnPositionListener? = null

    init {
        // With a non-null root the children attach to this layout and the returned view is this
        // layout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.slide_image_view, this)
        // scrollTo reports RIGHT only for a target equal to scrollView.right, so the right button
        // maps to RIGHT and the left one to LEFT.
        rightScrollButton.setOnClickListener {
            scrollTo(scrollView.right)
        }

        leftScrollButton.setOnClickListener {
            scrollTo(scrollView.left)
        }

        // No default style or style resource is passed, so only values from the XML tag or the
        // theme apply; the array is recycled after the block.
        val typedArray = context?.theme?.obtainStyledAttributes(attrs, R.styleable.SlideScrollView, 0, 0)

        typedArray?.let { array ->
            val inflateViewId = array.getResourceId(R.styleable.SlideScrollView_inflateLayout, 0)
            val padding = array.getInt(R.styleable.SlideScrollView_inflatePadding, -1)
            // Inflated without a parent so that its layout params can be set before it is added to
            // the scroll view.
            val inflateView = LayoutInflater.from(context).inflate(inflateViewId, null)
            // Width is inflatePadding in dp converted to pixels; height fills the parent.
            inflateView?.layoutParams = ConstraintLayout.LayoutParams(WNCommonUtil.convertDpToPixel(context, padding), ConstraintLayout.LayoutParams.MATCH_PARENT)
            view.findViewById<FrameLayout>(R.id.scroll_view).addView(inflateView)

            isScrollBtnVisible = array.getBoolean(R.styleable.SlideScrollView_scrollButtonVisible, true)

            if (!isScrollBtnVisible) {
                leftScrollButton.visibility = View.GONE
                rightScrollButton.visibility = View.GONE
            } else {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        // From API 23 the listener gives both offsets; the else branch has to keep
                        // oldScrollX itself.
                        scrollView.setOnScrollChangeListener { v, scrollX, _, oldScrollX, _ ->
                            if (v is HorizontalScrollView) {
                                onScroll(v, scrollX, oldScrollX)
                            }
                        }
                    }
                    else -> {
                        scrollView.viewTreeObserver.addOnScrollChangedListener {
                            onScroll(scrollView, scrollView.scrollX, oldScrollX)
                            // Stored after the call so that onScroll compares against the offset
                            // of the previous event.
                            oldScrollX = scrollView.scrollX
                        }
                    }
                }
            }

            val canScroll = array.getBoolean(R.styleable.SlideScrollView_canScroll, true)
            if (!canScroll){
                // Returning true consumes every touch, so drags never scroll the view, while the
                // animator in scrollTo still can.
                scrollView.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            return true
                        }
                    })
            }

            // Only a value other than 0.5 rebuilds the button constraints below; the value is used
            // for this comparison only.
            val bias = array.getFloat(R.styleable.SlideScrollView_scrollButtonBias, 0.5f)
            if (bias != 0.5F) {
                val set = ConstraintSet()
                // Clearing each button drops all of its constraints before the new top and end
                // links are added; applyTo(this) then writes the set onto this view's children.
                set.clone(constraintLayout)
                set.clear(leftScrollButton.id)
                set.connect(leftScrollButton.id, ConstraintSet.TOP, scrollView.id, ConstraintSet.TOP, 10)
                set.connect(leftScrollButton.id, ConstraintSet.END, scrollView.id, ConstraintSet.END, 8)

                set.clear(rightScrollButton.id)
                set.connect(rightScrollButton.id, ConstraintSet.TOP, scrollView.id, ConstraintSet.TOP, 10)
                set.connect(rightScrollButton.id, ConstraintSet.END, scrollView.id, ConstraintSet.END, 8)
                set.applyTo(this)
            }

        }
        typedArray?.recycle()
        if(context is SlideScrollView.OnPositionListener){
            onPositionListener = context
        }
    }

    interface OnPositionListener{
        fun onChange(position : CalendarPreView.Position)
    }

    // Swaps the visible scroll button when the scroll position crosses the middle
    private fun onScroll(view: HorizontalScrollView, scrollX: Int, oldScrollX: Int) {
        // A child narrower than the viewport is clamped to a range of 0, giving a midpoint of 0.
        val scrollAmountStart = ((view.getChildAt(0)?.width ?: 0) - view.width).coerceAtLeast(0) / 2
        // Crossing the midpoint leftwards with a 1 px margin on each side: with a scroll range
        // of 400 the midpoint is 200, so scrollX must be 199 or less and oldScrollX 201 or more.
        if (scrollX + 1 <= scrollAmountStart && oldScrollX - 1 >= scrollAmountStart) {
            leftScrollButton.visibility = View.GONE
            rightScrollButton.visibility = View.VISIBLE
        } else if (oldScrollX + 1 <= scrollAmountStart && scrollX - 1 >= scrollAmountStart) {
            leftScrollButton.visibility = View.VISIBLE
            rightScrollButton.visibility = View.GONE
        } else if (scrollAmountStart < scrollX && scrollAmountStart < oldScrollX) {
            if (rightScrollButton.visibility == View.VISIBLE) {
                leftScrollButton.visibility = View.GONE
                rightScrollButton.visibility = View.VISIBLE
            }
        } else if (scrollAmountStart > scrollX && scrollAmountStart > oldScrollX) {
            if (leftScrollButton.visibility == View.VISIBLE) {
                leftScrollButton.visibility = View.VISIBLE
                rightScrollButton.visibility = View.GONE
            }
        }
    }

    fun scrollTo(distanceX: Int) {
        // The animator calls setScrollX over 500 ms, so scrollView.scrollX read later in this
        // method still holds the starting offset.
        ObjectAnimator.ofInt(scrollView, "scrollX", distanceX).setDuration(FLIP_DURATION_MS.toLong()).start()

        position = if(distanceX == scrollView.right)  CalendarPreView.Position.RIGHT else CalendarPreView.Position.LEFT
        onPositionListener?.onChange(position)

        // Below Lollipop the buttons are finally set from the target side, which overrides the
        // choice onScroll made from the offset before the animation.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            onScroll(scrollView, scrollView.scrollX, oldScrollX)
            oldScrollX = scrollView.scrollX
            if (position == CalendarPreView.Position.RIGHT) {
                leftScrollButton.visibility = View.VISIBLE
                rightScrollButton.visibility = View.GONE
            } else {
                leftScrollButton.visibility = View.GONE
                rightScrollButton.visibility = View.VISIBLE
            }
        }
    }
}
