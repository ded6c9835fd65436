/*
 * Form screen for an adult's height and weight, built on HealthDataFormAbstract through its
 * setDatas, initHolder, post, formValidation and createTweetMetas overrides. The height typed when
 * posting is kept in Status under userHeight and put back into the field by setHeight when the
 * screen next opens. Cached UserData from a Bundle fills the fields in setDatas. The weight and a
 * BMI computed from both values are sent as meta data.
 */
package jp.sydatro.android.activity.health

import android.os.Bundle
import android.widget.EditText

import jp.sydatro.android.R
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.HealthDateValidator
import jp.sydatro.android.model.Status
import jp.sydatro.android.model.User
import jp.sydatro.android.model.UserData
import jp.sydatro.android.util.WNAlertDialog

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class HealthDataFormAdult1Activity : HealthDataFormAbstract() {

    private val holder: ViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_health_data_adult1_form)
        init()
        setHeight()
    }

    private fun setHeight() {
        val height = Status.getVal("userHeight")
        if (height != null) {
            holder.height?.setText(height)
        }
    }


    /**
     * The holder exists from construction, before any override reads it. Its fields stay null
     * until initHolder finds the EditTexts.
     */
    init{
        holder =  ViewHolder()
    }

    // 入力内容のキャッシュデータ取得とフォームへセット
    override fun setDatas(datas: Bundle) {
        super.setDatas(datas)

        // A value that is not UserData is ignored through as?.
        if (datas.get(UserData.TYPE_HEIGHT) != null) {
            val heightData : UserData? = datas.get(UserData.TYPE_HEIGHT) as? UserData
            if(heightData != null) holder.height?.setText(heightData?.value)
        }

        if (datas.get(UserData.TYPE_WEIGHT_KG) != null) {
            val weightData : UserData? = datas.get(UserData.TYPE_WEIGHT_KG) as? UserData
            if(weightData != null) holder.weight?.setText(weightData?.value)
        }
    }

    override fun initHolder() {
        holder.height = findViewById<EditText>(R.id.inputHeight)
        holder.weight = findViewById<EditText>(R.id.inputWeight)
    }

    @Throws(JSONException::class)
    override fun post() {

        // 入力された身長を保持
        if(holder.height != null) Status.setVal("userHeight", holder.height!!.text.toString())

        super.post()
    }

    override fun formValidation(): Boolean {

        val height = holder.height?.text.toString()
        val weight = holder.weight?.text.toString()

        val messages = HealthDateValidator.validateBodyRecord(height, weight, false, false, true)
        // Any message blocks submission. All the messages are shown in one dialog, one per line.
        if (!messages.isEmpty()) {
            WNAlertDialog.show(this, getString(R.string.alert_edit_profile_title), StringUtils.join(messages, "\n"))
            return false
        }

        return true
    }

    /**
     * Height is used only to derive the BMI and is not put in the meta itself. A JSONException is
     * logged, and the partly filled object is still returned.
     */
    override fun createTweetMetas(): String {

        val height = holder.height?.text.toString()
        val weight = holder.weight?.text.toString()

        val meta = JSONObject()
        try {
            meta.put("post_user_id", User.me()?.user_id)
            meta.put("course_id", UserData.COURSE_WEIGHT)
            meta.put("data_date", dataDateString)
            meta.put("weight", weight)
            meta.put("weight_data_type_id", UserData.TYPE_WEIGHT_KG)
            meta.put("bmi", calcBmi(height, weight))
            meta.put("bmi_data_type_id", UserData.TYPE_BMI)
        } catch (e: JSONException) {
            ExceptionReport.log(e)
        }

        return meta.toString()
    }

    /**
     * BMI is the weight divided by the height in metres squared, rounded to one decimal. Height
     * 170 and weight 65 give 65 / 2.89 = 22.49, and round(224.9) / 10 gives 22.5. If either text
     * is not a number, bmi stays 0.0 and "0.0" is returned.
     */
    private fun  calcBmi( height : String, weight : String) : String {
        var bmi = 0.0;
        try {
            bmi =  weight.toDouble() / Math.pow(height.toDouble() / 100, 2.0)
        } catch (e: NumberFormatException) {}

        return (Math.round(bmi * 10.0) / 10.0).toString()
    }

    // holderに画面上の要素を保持
    class ViewHolder {
        var height: EditText? = null
        var weight: EditText? = null
    }

    companion object {

        private val  TAG = HealthDataFormAdult1Activity::class.java.simpleName
    }
}
