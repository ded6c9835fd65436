/*
 * Lets the user edit a growth record (height, weight, clothing size, shoe size) received in the
 * launching intent, then saves it to the server and returns it to the caller. onCreate fills the
 * four inputs from that record. save parses the inputs, validates them and either shows the errors
 * or posts the record behind a modal loader. A successful post puts a new GrowthRecord in the
 * activity result and closes the screen.
 */
package jp.sydatro.android.activity.store

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.DecimelDigitInputFilter
import jp.sydatro.android.lib.HealthDateValidator
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.GrowthRecord
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.ChildResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Response

class StoreCalendarEditRecordActivity : WithBarActivity() {

    //region Properties
    /**
     * 身長入力View.
     */
    private val heightInputView: EditText by lazy {
        findViewById(R.id.store_record_input_height) as EditText
    }

    /**
     * 体重入力View.
     */
    private val weightInputView: EditText by lazy {
        findViewById(R.id.store_record_input_weight) as EditText
    }

    /**
     * 服のサイズ入力View.
     */
    private val clothingInputView: EditText by lazy {
        findViewById(R.id.store_record_input_clothing) as EditText
    }

    /**
     * 靴のサイズ入力View.
     */
    private val shoeInputView: EditText by lazy {
        findViewById(R.id.store_record_input_shoe) as EditText
    }

    /**
     * 成長記録.

     * 前画面から渡された成長記録。
     */
    private val growthRecord: GrowthRecord by lazy {
        // The record must be present in the intent, because setInputView reads this lazy value
        // during onCreate.
        intent.getParcelableExtra<GrowthRecord>(StoreCalendarSelectPhoto.IntentKey.RECORD.name)
    }

    //endregion

    //region Override Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_store_calendar_edit_record)
        // Must run after setContent so that the lazily found input views exist in the layout.
        setInputView()
        (findViewById(R.id.store_save_record_button) as Button).setOnClickListener { save() }
        setNaviButtons()
    }

    //endregion

    private fun setInputView() {
        // DecimalDigitのInputFilterを設定
        val filters = arrayOf<InputFilter>(DecimelDigitInputFilter(1))

        // 身長
        growthRecord.height.apply {
            // Zero is shown as an empty field. Because toInt truncates, any value below 1 is also
            // blanked, e.g. 0.4 becomes 0 and shows "".
            heightInputView.setText(if (this.toInt() == 0) "" else this.toString())
            // The same filter array is shared by the height, weight and shoe fields.
            heightInputView.filters = filters
        }

        // 体重
        growthRecord.weight.apply {
            weightInputView.setText(if (this.toInt() == 0) "" else this.toString())
            weightInputView.filters = filters
        }

        // 服サイズ
        growthRecord.clothingSize.apply {
            // The clothing size is shown without decimals, e.g. 95.0 becomes "95". It gets no
            // filter, and save parses it with toIntOrNull, so typed text such as "95.5" is read as
            // 0.
            clothingInputView.setText(if (this.toInt() == 0) "" else this.toInt().toString())
        }

        // 靴サイズ
        growthRecord.shoeSize.apply {
            shoeInputView.setText(if (this.toInt() == 0) "" else this.toString())
            shoeInputView.filters = filters
        }
    }

    private fun setNaviButtons() {
        val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
        cancelButton.setOnClickListener { finish() }

        // Cancelling finishes without calling setResult, so the caller receives RESULT_CANCELED
        // and no record.
        super.setNaviButtons(arrayOf(cancelButton), null, null)
    }

    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarEditGrowthRecordPage()
    }

    /**
     * 成長記録バリデーションチェック
     *
     * @return バリデーション結果
     */
    private fun validate(height: Double, weight: Double, clothing: Int, shoe: Double): List<String> {
        val result = arrayListOf<String>()

        // Each zero is turned into an empty string before validation, so a blank field and a zero
        // field reach the validator in the same form, e.g. a weight of 0.0 is passed as "".
        result.addAll(HealthDateValidator.validateBodyRecord((if (height != 0.0) height else null)?.toString() ?: "",
                (if (weight != 0.0) weight else null)?.toString() ?: "", false, true))
        result.addAll(HealthDateValidator.validateClothingRecord((if (clothing != 0) clothing else null)?.toString() ?: "",
                (if (shoe != 0.0) shoe else null)?.toString() ?: "", true))

        return result
    }

    //region Listener
    private fun save() {
        // Blank or unparsable text becomes 0.0 (0 for clothing), which validate and the display
        // logic treat as not entered.
        val height: Double = heightInputView.text.toString().toDoubleOrNull() ?: 0.0
        val weight: Double = weightInputView.text.toString().toDoubleOrNull() ?: 0.0
        val clothing: Int = clothingInputView.text.toString().toIntOrNull() ?: 0
        val shoe: Double = shoeInputView.text.toString().toDoubleOrNull() ?: 0.0

        val validResult = validate(height, weight, clothing, shoe)

        // Any validation message stops the save. All messages are joined with newlines into a
        // single alert.
        if (0 < validResult.size) {
            WNAlertDialog.show(this, getString(R.string.store_validate_title), StringUtils.join(validResult, "\n"))
            return
        }

        StoreCalendarTracker.trackPhotoCalendarGrowthRecordSaveButtonTap()

        // 保存中ローダーを表示
        val wnLoader = WNModalLoader(this)
        wnLoader.show()

        // サーバへ成長記録を保存
        StoreCalendarService.getInstance().postRecord(StoreCalendarService.RecordRequest(
            ChildResponse.GrowthRecordResponse(shoe, clothing.toDouble(), weight, height)))
                .enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this) {

                    override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                        // On failure only the loader is closed. The screen stays open with the
                        // user's input, so the save can be tried again.
                        wnLoader.hide()
                    }

                    override fun onSuccess(base: StoreCalendarService.Base<Any>?) {
                        val intent = Intent()
                        // The returned record is built from the values parsed in this save, not
                        // from the server's reply.
                        intent.putExtra(PhotoCalendar.Key.Record.key,
                                GrowthRecord(
                                        height = height,
                                        weight = weight,
                                        clothingSize = clothing.toDouble(),
                                        shoeSize = shoe))

                        setResult(RESULT_OK, intent)
                        finish()
                    }

                    override fun onResponse(call: Call<StoreCalendarService.Base<Any>>, response: Response<StoreCalendarService.Base<Any>>) {
                        // The loader is hidden here after the base class handles the response, and
                        // it is also hidden in onFailure, so both outcomes close it.
                        super.onResponse(call, response)
                        wnLoader.hide()
                    }
                })
    }
    //endregion
}
