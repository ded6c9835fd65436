/*
 * Takes a coupon code typed by the user, posts it to the store calendar service and, on success,
 * routes the code onward according to the int extra stored under Key.From. A modal loader is shown
 * before the request and hidden in onFailure or in onResponse. If the extra equals From.Top, the
 * code goes forward to StoreOrderConfirmActivity; otherwise it goes back to the caller as an
 * activity result. A tracker event fires on each save tap and on every start.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import retrofit2.Call
import retrofit2.Response

class StoreInputCouponActivity : WithBarActivity() {
    enum class Key(val key: String) {
        /**
         * The extra key is the class's simple name plus "From", giving
         * "StoreInputCouponActivityFrom".
         */
        From(StoreInputCouponActivity::class.java.simpleName + "From")
    }

    enum class From(val code: Int) {
        /**
         * Only equality with Top's code is tested, so any other value, including a missing extra,
         * takes the result-returning path.
         */
        Top(1), Confirm(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_store_input_coupon)
        setTitleLabel("クーポン")
        val text = findViewById<EditText>(R.id.store_destination_input_orderer)
        findViewById<View>(R.id.saveButton)?.setOnClickListener {
            StoreCalendarTracker.trackPhotoCalendarCouponAdaptionsButtonTap()

            // The extra is read at tap time with a default of 0, which matches Confirm.
            val from = intent.getIntExtra(Key.From.key, 0)
            // The code is sent exactly as typed; nothing here checks for blank input or trims it.
            val code = text.text.toString()
            val wnLoader = WNModalLoader(this@StoreInputCouponActivity)
            wnLoader.show()
            StoreCalendarService.getInstance().postCoupon(StoreCalendarService.CouponRequest(code))
                .enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreInputCouponActivity) {
                    override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                        wnLoader.hide()
                    }

                    override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                        // Both branches attach the code under PhotoCalendar.Key.Coupon and then
                        // finish this screen.
                        if (from == From.Top.code) {
                            val nextIntent = Intent(this@StoreInputCouponActivity, StoreOrderConfirmActivity::class.java)
                            nextIntent.putExtra(PhotoCalendar.Key.Coupon.key, code)
                            startActivity(nextIntent)
                        } else {
                            val intent = Intent()
                            intent.putExtra(PhotoCalendar.Key.Coupon.key, code)
                            // RESULT_OK carries the code back to the caller's onActivityResult.
                            setResult(Activity.RESULT_OK, intent)
                        }
                        finish()
                    }

                    override fun onResponse(
                        call: Call<StoreCalendarService.Base<Any>>,
                        response: Response<StoreCalendarService.Base<Any>>
                    ) {
                        super.onResponse(call, response)
                        // The loader is hidden only after the base callback has handled the
                        // response.
                        wnLoader.hide()
                    }
                })
        }
        setNaviButtons()
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarCouponPage()
    }

    private fun setNaviButtons() {
        // The back button is inflated without a parent and passed as the first argument of the
        // base setNaviButtons.
        val backButton = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        backButton.setOnClickListener { finish() }
        super.setNaviButtons(arrayOf(backButton), null, null)
    }
}
