/*
 * Shows two switches, one for sharing health data and one for posting it, preset from the saved
 * user, and sends both values to the server whenever either one is flipped. Each flip calls
 * postChange, which builds the request from the current switch states. The saved user is updated
 * only in the success callback, and on error the switches are set back from the saved user. The
 * ViewHolder keeps the two switch references, found once in setHolder.
 */
package jp.sydatro.android.activity.health

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.User
import jp.sydatro.android.network.SydatroNetworkRequest
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNModalLoader

class HealthConfigActivity : WithBarActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private inner class ViewHolder {
        internal var isShareHealthData: SwitchCompat? = null
        internal var isPostHealthData: SwitchCompat? = null
    }

    private var mHolder: ViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // タイトル文字列
        setTitleLabel(getString(R.string.health_share_config_title))
        setContent(R.layout.activity_health_config)

        // setHolder must run before initForm and setListeners, which read mHolder. setListeners
        // comes after initForm, so the initial setChecked calls reach no listener and post
        // nothing.
        setHolder()
        initForm()
        setNaviButtons()
        setListeners()
    }


    private fun setHolder() {
        val holder = ViewHolder()
        holder.isShareHealthData = findViewById(R.id.familyShareCheckBox)
        holder.isPostHealthData = findViewById(R.id.postLivingCheckBox)
        mHolder = holder
    }

    private fun initForm() {
        val me = User.me()
        // Only the string "1" turns a switch on; null, "0" or any other value leaves it off.
        if (me.is_share_health_data != null && me.is_share_health_data=="1" ) {
            mHolder?.isShareHealthData?.setChecked(true)
        }
        if (me.is_post_health_data != null && me.is_post_health_data=="1" ) {
            mHolder?.isPostHealthData?.setChecked(true)
        }
    }

    private fun setNaviButtons() {
        val layout = layoutInflater
        val backBtn = layout.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        super.setNaviButtons(arrayOf<View>(backBtn), null, null)
    }

    private fun setListeners() {
        findViewById<View>(R.id.naviBackButton).setOnClickListener(this)

        mHolder?.isShareHealthData?.setOnCheckedChangeListener(this)
        mHolder?.isPostHealthData?.setOnCheckedChangeListener(this)
    }

    private fun postChange() {
        val network = SydatroNetworkRequest.getInstance()
        // Returns without a request when there is no saved user or the holder is not set yet.
        if (User.me() == null || mHolder == null) return

        // Both flags are sent together, so one flip also resends the unchanged switch. For
        // example, turning on sharing while posting is off sends is_share_health_data=1 and
        // is_post_health_data=0.
        val map = HashMap<String, String>()
        map["user_id"] = User.me()!!.user_id
        map["is_share_health_data"] = if (mHolder!!.isShareHealthData!!.isChecked) "1" else "0"
        map["is_post_health_data"] = if (mHolder!!.isPostHealthData!!.isChecked) "1" else "0"

        val loader = WNModalLoader(this)
        loader.show("設定中...")
        network.post(
            this,
            "updateHealthConfig",
            map,
            WNEventListener(this, object : WNEventListenerInterface {
                override fun onSuccess(obj: Any) {
                    val me = User.me()
                    val holder = mHolder
                    if (holder != null) {
                        // The saved user changes only after the server accepts. On error the
                        // switches go back to the stored values.
                        me.is_share_health_data = if (holder.isShareHealthData?.isChecked == true) "1" else "0"
                        me.is_post_health_data = if (holder.isPostHealthData?.isChecked == true) "1" else "0"
                        me.save()
                    }
                    loader.hide()
                    Toast.makeText(this@HealthConfigActivity, "設定しました", Toast.LENGTH_SHORT).show()
                }

                override fun onError(string: String, arg: Any) {
                    val me = User.me()
                    val holder = mHolder
                    if (holder != null) {
                        // The listeners are detached while the switches are reset; otherwise each
                        // change of isChecked would call onCheckedChanged and post the old values
                        // again.
                        holder.isShareHealthData?.setOnCheckedChangeListener(null)
                        holder.isPostHealthData?.setOnCheckedChangeListener(null)
                        holder.isShareHealthData?.isChecked = me.is_share_health_data == "1"
                        holder.isPostHealthData?.isChecked = me.is_post_health_data == "1"
                        holder.isShareHealthData?.setOnCheckedChangeListener(this@HealthConfigActivity)
                        holder.isPostHealthData?.setOnCheckedChangeListener(this@HealthConfigActivity)
                    }
                    loader.hide()
                    WNAlertDialog.show(this@HealthConfigActivity, "エラー", "設定に失敗しました。しばらく時間を置いて再度お試しください。")
                }
            })
        )

    }

    override fun onClick(v: View) {
        // Only the navigation back button is handled, and it closes the screen.
        when (v.id) {
            R.id.naviBackButton -> finish()
        }
    }

    /**
     * Either switch triggers the same full update, whatever its new state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        postChange()
    }

    companion object {

        private val TAG = HealthConfigActivity::class.java.getSimpleName()
    }

}
