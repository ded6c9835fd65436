/*
 * Collects small extension helpers: forgiving string-to-int parsing, left padding, URL encoding,
 * Calendar field access and arithmetic, and visibility toggling. It also counts photos and videos,
 * runs a one-shot post-layout callback, copies to the clipboard, moves list items and downloads
 * images through Picasso. The helpers are independent of each other, except that getCountTexts
 * formats the counts from getCounts.
 */
package jp.sydatro.android.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import com.squareup.picasso.Picasso
import java.io.IOException
import java.net.URLEncoder
import java.util.Calendar
import jp.sydatro.android.R
import jp.sydatro.android.model.Photo
import kotlin.reflect.KClass

/**
 * String型からInt型へ変換する拡張関数
 * 失敗した場合は、引数の値を返す
 */
fun String?.toIntDef(def: Int = 0): Int {
    return try {
        // A null receiver and unparsable text both yield def, e.g. "12a".toIntDef(5) returns 5.
        this?.toInt() ?: def
    } catch (e: Throwable) {
        def
    }
}

/**
 * 指定した桁数に満たない場合0埋めする
 */
fun Int.padZero(digits: Int): String{
    return this.toString().padLeft(digits,"0")
}

/**
 * 文字列左から指定した桁数に満たない場合、指定した文字で穴埋めする
 */
fun String.padLeft(digits: Int, p: String = " "): String{
    // For example, "7".padLeft(3, "0") gives "007", and nothing is added when the string is
    // already long enough. A multi-character p is repeated whole, so the result can be longer than
    // digits.
    return p.repeat(Math.max(digits - this.length, 0)) + this
}

/**
 * utf8に変換する
 */
fun String.encodeUtf8(): String = URLEncoder.encode(this, "utf-8")


/**
 * カレンダーから、年を取得する
 */
val Calendar.year: Int
    get() = this.get(Calendar.YEAR)

/**
 * カレンダーから、月を取得する
 */
val Calendar.month: Int
    get() = this.get(Calendar.MONTH) + 1

/**
 * カレンダーから、日を取得する
 */
val Calendar.day: Int
    get() = this.get(Calendar.DATE)


fun Calendar.addMonth(amount: Int) {
    add(Calendar.MONTH, amount)
}

fun Calendar.addYear(year: Int) {
    add(Calendar.YEAR, year)
}

/**
 * View Visibilityを判定してトグルする
 */
fun View.toggleVisibility() {
    // Any non-visible state, INVISIBLE included, becomes VISIBLE.
    visibility = if (this.visibility == View.VISIBLE) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * 画像数、動画数のカウントを作成します。
 * [写真数, 動画数]の文字列を返却します。
 */
fun List<Photo>.getCountTexts(context: Context): Pair<String, String> {
    val (photoCount, videoCount) = this.getCounts()

    val photoTxt = context.getString(R.string.album_photo_count, photoCount)
    val videoTxt = context.getString(R.string.album_video_count, videoCount)

    return photoTxt to videoTxt
}

/**
 * 画像数、動画数を取得します。
 * [写真数, 動画数]を返却します。
 */
fun List<Photo>.getCounts(): Pair<Int, Int> {
    val photoCount = this.filter { !it.isMovie }.size
    // Every item that is not a photo counts as a video, so the two counts always add up to the
    // list size.
    val videoCount = Math.max(this.size - photoCount, 0)

    return photoCount to videoCount
}


fun <T : View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Waits until the view has a non-zero size, then unregisters before calling f, so f
            // runs only once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

fun <T: Any> name(kClass: KClass<T>): String {
    // Classes without a simple name, such as anonymous ones, give an empty string.
    return kClass.simpleName ?: ""
}

fun copyToClipBoard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText("", text)
    // If no clipboard service is returned, the copy silently does nothing.
    clipboard?.setPrimaryClip(clip)
}

fun <T> MutableList<T>.move(from: Int, to: Int) {
    // Only a negative from and a to past the last index are rejected. For example,
    // [a,b,c].move(0,2) removes a and inserts it at 2, giving [b,c,a].
    if (from < 0 || to > size - 1 ) return
    val temp = get(from)
    removeAt(from)
    add(to, temp)
}

fun getBitmapFromUrl(url: String): Bitmap? {
    return try {
        // Picasso's get() loads synchronously and blocks the calling thread; only an IOException
        // is turned into null.
        Picasso.get().load(url).get()
    } catch (e: IOException) {
        null
    }
}
