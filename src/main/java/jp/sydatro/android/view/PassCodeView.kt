/*
 * Provides a four-digit passcode entry pad. It inflates its layout and routes the ten digit
 * buttons and the delete button through one click listener, which adds to or trims the digits in
 * inputNumbers. After each add or remove, the four progress indicators are updated by their
 * selected state, and the registered PassCodeListener receives the current digits as an array.
 * reset clears the digits and indicators without notifying the listener, while mistakeAnimater
 * shakes the indicators and vibrates briefly. The layout must be inflated in init before any lazy
 * view lookup runs, because those lookups search this view's children.
 */
package jp.sydatro.android.view

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import java.util.EventListener
import jp.sydatro.android.R
import jp.sydatro.android.util.tracker.SecurityTracker
import kotlin.jvm.JvmOverloads

/**
 * passCode View
 * passCode pad and current passCode will be shown.
 */
class PassCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs) {

    /**
     * Digits typed so far, in entry order; addPasscode stops it at four entries.
     */
    private val inputNumbers: MutableList<Int> = mutableListOf()
    private var changeListener: PassCodeListener? = null
    fun setChangeListener(listener: PassCodeListener?) { changeListener = listener }
    private var vibrator: Vibrator? = null

    /**
     * Lazy lookups run on first access, after init has already inflated the layout.
     */
    val textView by lazy {
        findViewById<TextView>(R.id.textView)
    }

    private val progress0 by lazy {
        findViewById<ImageView>(R.id.progress_0)
    }

    private val progress1 by lazy {
        findViewById<ImageView>(R.id.progress_1)
    }

    private val progress2 by lazy {
        findViewById<ImageView>(R.id.progress_2)
    }

    private val progress3 by lazy {
        findViewById<ImageView>(R.id.progress_3)
    }

    /**
     * Index i is the indicator for the i-th digit; removeAtLast relies on this order to pick the
     * slot to clear.
     */
    private val progress by lazy {
        listOf(progress0, progress1, progress2, progress3)
    }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.parts_passcode, this)
        // Must follow inflation: the button lookups in setListener use !! and would throw if the
        // buttons were not yet in the hierarchy.
        setListener()
        SecurityTracker.trackScreenAuthLock()

        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Appends only while fewer than four digits are held; a fifth press changes nothing and calls
     * no listener.
     */
    fun addPasscode(passCode: MutableList<Int>, value: Int) {
        if (passCode.size < 4) {
            Log.d("add", "${value}")
            passCode.add(value)

            // Recomputes every indicator, so slot i is selected when i is below the digit count;
            // after the third digit, slots 0 to 2 are on and slot 3 is off.
            progress.forEachIndexed { i, v ->
                v.isSelected = i < inputNumbers.size
            }
            // toTypedArray builds a new array, so a listener that changes it does not alter
            // inputNumbers.
            changeListener?.onChange(inputNumbers.toTypedArray())
        }
    }

    /**
     * Does nothing on an empty list, so pressing delete on an empty pad neither fails nor
     * notifies.
     */
    fun removeAtLast(passCode: MutableList<Int>) {
        if (passCode.size > 0) {
            // Clears the last used slot before shrinking the list; with 3 digits, slot 2 goes off
            // and the list drops to 2.
            progress[passCode.size - 1].isSelected = false
            passCode.removeAt(passCode.size - 1)
            changeListener?.onChange(inputNumbers.toTypedArray())
        }
    }

    fun reset() {
        // Removing the list's own elements empties it; unlike add and remove, no onChange is sent
        // here.
        inputNumbers.removeAll(inputNumbers)
        progress.forEach {
            it.isSelected = false
        }
    }

    private fun setListener() {
        // One shared listener dispatches by view id; any id not listed is ignored.
        val onclick = OnClickListener { view ->
            when (view?.id) {
                R.id.number_0 -> addPasscode(inputNumbers, 0)
                R.id.number_1 -> addPasscode(inputNumbers, 1)
                R.id.number_2 -> addPasscode(inputNumbers, 2)
                R.id.number_3 -> addPasscode(inputNumbers, 3)
                R.id.number_4 -> addPasscode(inputNumbers, 4)
                R.id.number_5 -> addPasscode(inputNumbers, 5)
                R.id.number_6 -> addPasscode(inputNumbers, 6)
                R.id.number_7 -> addPasscode(inputNumbers, 7)
                R.id.number_8 -> addPasscode(inputNumbers, 8)
                R.id.number_9 -> addPasscode(inputNumbers, 9)
                R.id.btnDeleteNumber -> removeAtLast(inputNumbers)
            }
        }

        this.findViewById<ImageView>(R.id.number_0)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_1)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_2)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_3)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_4)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_5)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_6)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_7)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_8)!!.setOnClickListener(onclick)
        this.findViewById<ImageView>(R.id.number_9)!!.setOnClickListener(onclick)
        findViewById<ImageView>(R.id.btnDeleteNumber)!!.setOnClickListener(onclick)
    }

    /**
     * Each indicator starts 50 px to the side and springs back to 0; a damping ratio of 0.2 makes
     * it overshoot several times, and stiffness 1500 keeps the shake short.
     */
    fun mistakeAnimater() {
        progress.forEach {
            val anim = SpringAnimation(it, DynamicAnimation.TRANSLATION_X, 0f)
            anim.spring.setDampingRatio(0.2f)
            anim.spring.setStiffness(1500f)
            anim.setStartValue(50f)
            anim.start()
        }

        // API26以上か以下かで処理切り替え
        if (vibrator != null) {
            // VibrationEffect exists only from API 26; older versions use the millisecond
            // overload, and both paths vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(
                        100,
                        VibrationEffect.DEFAULT_AMPLITUDE))

            } else {
                vibrator?.vibrate(100)
            }
        }
    }

    interface PassCodeListener : EventListener {
        /**
         * This will be called after each passCode values is updated.
         *
         * @param passCodeList : Int[] - Entered pass code
         */
        fun onChange(passCodeList: Array<Int>)
    }
}
