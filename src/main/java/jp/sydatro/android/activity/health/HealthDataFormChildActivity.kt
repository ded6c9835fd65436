/*
 * Provides the entry form for a child's height and weight, with a gram or kilogram toggle for the
 * weight. The unit toggle drives the unit label and the button selection, and it saves the choice
 * under the Status key "lastWeightUnit". A new form starts from that saved unit, while an edit
 * form takes its unit from the loaded record in setDatas. On submit, formValidation checks both
 * fields, and createTweetMetas turns them into a JSON string whose weight type id follows the
 * selected unit. A helper view is shown only while the weight field has focus and the soft
 * keyboard appears to be open.
 */
package jp.sydatro.android.activity.health

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import jp.sydatro.android.R
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.HealthDateValidator
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.Status
import jp.sydatro.android.model.User
import jp.sydatro.android.model.UserData
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNCommonUtil

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class HealthDataFormChildActivity : HealthDataFormAbstract(), View.OnFocusChangeListener {
    companion object {
        private val TAG = HealthDataFormChildActivity::class.java.simpleName
    }

    /**
     * Its view fields stay null until initHolder fills them, and every use goes through ?. so
     * earlier calls simply do nothing.
     */
    private val holder: ViewHolder = ViewHolder()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.activity_health_data_child_form)
        init()
        // A new entry starts from the last saved unit. In edit mode the unit comes from the loaded
        // record instead.
        if (!isModeEdit) {
            setWeightUnit()
        }
        // This runs after init so that the buttons and weight field exist when the listeners are
        // attached.
        setListeners()
    }

    class ViewHolder {
        var height: EditText? = null
        var weight: EditText? = null
        var weightUnit: TextView? = null
        var gram: WNImageButton? = null
        var kilogram: WNImageButton? = null
    }

    override fun setDatas(datas: Bundle) {
        super.setDatas(datas)

        // Kilograms are the default when the record has no weight. Each setUnit call also
        // overwrites the saved "lastWeightUnit".
        setUnitKG()
        if (datas[UserData.TYPE_HEIGHT] != null) {
            val data = datas[UserData.TYPE_HEIGHT] as? UserData
            if (data != null) {
                holder.height?.setText(data.value)
            }
        }
        if (datas[UserData.TYPE_WEIGHT_KG] != null) {
            val data = datas[UserData.TYPE_WEIGHT_KG] as? UserData
            if (data != null) {
                holder.weight?.setText(data.value)
                setUnitKG()
            }
        }
        // Checked after TYPE_WEIGHT_KG, so if both weights are present the gram value and unit win.
        if (datas[UserData.TYPE_WEIGHT_G] != null) {
            val data = datas[UserData.TYPE_WEIGHT_G] as? UserData
            if (data != null) {
                holder.weight?.setText(data.value)
                setUnitG()
            }
        }
    }

    private fun setListeners() {
        holder.gram?.setOnClickListener(this)
        holder.kilogram?.setOnClickListener(this)
        holder.weight?.onFocusChangeListener = this

        val activityRootView: View = findViewById(R.id.inputProfileViewGroup)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This is the root view's height minus this view group's height, used as the
                // keyboard's estimated size.
                val heightDiff: Int = activityRootView.rootView.height - activityRootView.height
                // For example, at density 2 the threshold is 94 dp = 188 px plus 100, which is 288
                // px. A difference of 300 counts as the keyboard being open. When it is open but
                // weight is not focused, the helper keeps its current visibility.
                if (heightDiff < WNCommonUtil.convertDpToPixel(this@HealthDataFormChildActivity, 94) + 100) { // small difference: the soft keyboard is not shown
                    val healthInputHelper: View = findViewById(R.id.healthInputHelper)
                    healthInputHelper.visibility = View.GONE
                } else if (findViewById<View>(R.id.inputWeight).hasFocus()) {
                    val healthInputHelper: View = findViewById(R.id.healthInputHelper)
                    healthInputHelper.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.gramButton -> setUnitG()
            R.id.kilogramButton -> setUnitKG()
            else -> {
            }
        }

        // The parent handles any other buttons after the unit has been switched.
        super.onClick(v)
    }

    private fun setWeightUnit() {
        val weightUnitStatus: Status? = Status.load("lastWeightUnit")
        // With nothing saved, neither unit method runs and the buttons keep their layout state.
        // Any saved value other than "g" means kilograms.
        if (weightUnitStatus != null) {
            if (weightUnitStatus.`val` == "g") {
                setUnitG()
            } else {
                setUnitKG()
            }
        }
    }

    private fun setUnitG() {
        holder.gram?.isSelected = true
        holder.kilogram?.isSelected = false
        holder.weightUnit?.text = "g"
        Status.setVal("lastWeightUnit", "g")
    }

    private fun setUnitKG() {
        holder.gram?.isSelected = false
        holder.kilogram?.isSelected = true
        holder.weightUnit?.text = "kg"
        Status.setVal("lastWeightUnit", "kg")
    }

    override fun initHolder() {
        // Only height uses a nullable cast. The other casts throw if their view is missing from
        // the layout.
        holder.height = findViewById<View>(R.id.inputHeight) as EditText?
        holder.weight = findViewById<View>(R.id.inputWeight) as EditText
        holder.weightUnit = findViewById<View>(R.id.inputUnit2) as TextView
        holder.gram = findViewById<View>(R.id.gramButton) as WNImageButton
        holder.kilogram = findViewById<View>(R.id.kilogramButton) as WNImageButton
    }

    override fun formValidation(): Boolean {
        var errors: ArrayList<String> = ArrayList()
        val inputHeight: String = holder.height?.text.toString()
        val inputWeight: String = holder.weight?.text.toString()
        // An empty-form message is added only when both fields are blank. Validator messages are
        // added as well, and all of them are shown in one dialog, one per line.
        if (inputHeight == "" && inputWeight == "") {
            errors.add(getString(R.string.health_validation_empty))
        }
        // A missing gram button counts as kilograms.
        errors.addAll(HealthDateValidator.validateBodyRecord(inputHeight, inputWeight, holder.gram?.isSelected ?: false, true, false))
        if (!errors.isEmpty()) {
            WNAlertDialog.show(this, getString(R.string.alert_edit_profile_title), StringUtils.join(errors, "\n"))
            return false
        }

        return true
    }

    override fun createTweetMetas(): String {
        val inputHeight: String = holder.height?.text.toString()
        val inputWeight: String = holder.weight?.text.toString()
        val metas: JSONObject = JSONObject()
        try {
            metas.put("post_user_id", User.me()?.user_id)
            metas.put("course_id", UserData.COURSE_CHILD)

            metas.put("data_date", getDataDateString())
            metas.put("height", inputHeight)
            metas.put("height_data_type_id", UserData.TYPE_HEIGHT)
            metas.put("weight", inputWeight)
            // without a gram button the weight is recorded as kilograms
            if (holder.gram == null || metas.put("weight_data_type_id", (if (holder.gram!!.isSelected) UserData.TYPE_WEIGHT_G else UserData.TYPE_WEIGHT_KG)) == null) {
                metas.put("weight_data_type_id", UserData.TYPE_WEIGHT_KG)
            }
        } catch (e: JSONException) {
            // On a JSON error the partly filled object is still returned.
            ExceptionReport.log(e)
        }
        return metas.toString()
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.inputWeight -> {
                // Only the weight field registers this listener, so the helper follows that
                // field's focus.
                if (hasFocus) {
                    val healthInputHelper: View = findViewById(R.id.healthInputHelper)
                    healthInputHelper.visibility = View.VISIBLE
                } else {
                    val healthInputHelper: View = findViewById(R.id.healthInputHelper)
                    healthInputHelper.visibility = View.GONE
                }
            }
            else -> {
            }
        }
    }
}
