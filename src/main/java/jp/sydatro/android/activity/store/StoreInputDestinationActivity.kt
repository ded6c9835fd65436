/*
 * Lets the user enter a new shipping destination or edit an existing one, then saves it to the
 * store calendar service or deletes it. When a Destination arrives in the intent, its values fill
 * the form and the save button shows the edit label. In that case save sends a PUT with the
 * destination's id; otherwise it sends a POST. A seven-character zipcode triggers an address
 * lookup that sets the prefecture spinner and the city text. validate shows one alert covering
 * every problem before any request is sent, and a modal loader stays up while save or delete
 * requests are pending.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.transition.TransitionManager

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Destination
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.ZipcodeService
import jp.sydatro.android.network.store.response.DestinationResponse
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreCalendarTracker

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreInputDestinationActivity : WithBarActivity() {
    /**
     * Intent extra key that controls whether the delete link is shown and works.
     */
    enum class Key(val key: String) {
        CanDelete("storeInputDestinationCanDelete")
    }

    /**
     * The destination being edited, or null when adding a new one; whether it is null decides the
     * prefill, the button label and POST versus PUT in save.
     */
    internal val destination by lazy { intent.getParcelableExtra(Destination.Key.Object.key) as Destination? }

    private val name by lazy { findViewById<EditText>(R.id.store_destination_input_addressee) }
    private val zipcode by lazy { findViewById<EditText>(R.id.store_destination_input_zipcode) }
    private val city by lazy { findViewById<EditText>(R.id.store_destination_input_city) }
    private val building by lazy { findViewById<EditText>(R.id.store_destination_input_building) }
    private val orderer by lazy { findViewById<EditText>(R.id.store_destination_input_orderer) }
    private val optionFieldButton by lazy { findViewById<ImageView>(R.id.option_field_show_button) }
    private val prefecture by lazy { findViewById<Spinner>(R.id.store_destination_input_prefectures) }
    /**
     * Prefecture labels in spinner order; validate treats spinner position 0 as no selection made.
     */
    private val prefectures by lazy { resources.getTextArray(R.array.prefecture_select_list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(R.layout.activity_store_input_address)
        setTitleLabel(getString(R.string.store_input_destination_title))

        val saveButton = findViewById<Button>(R.id.store_destination_save_button)
        val optionField = findViewById<Group>(R.id.option_field)
        val deleteLink = findViewById<TextView>(R.id.store_destination_delete_destination_text_link)
        val layout = findViewById<ConstraintLayout>(R.id.constraintLayout11)
        // A missing extra reads as false, which hides the delete link.
        val canDelete = intent.getBooleanExtra(Key.CanDelete.key, false)


        setDeleteLink(deleteLink, canDelete)
        setSpinner()
        setDestinationView(layout, optionField, saveButton)
        saveButton.setOnClickListener { save() }
        // The watcher is attached after setDestinationView has filled the zipcode, so prefilling
        // an existing destination does not start a lookup that would overwrite its saved city.
        setZipCodeWatcher()
        setPrivacyLink()
        setNaviButtons()
    }

    private fun setDestinationView(
        constraintLayout: ConstraintLayout,
        optionField: Group,
        saveButton: Button
    ) {
        // The orderer section starts expanded and each tap flips it; validate reads this same
        // selected state to decide whether an orderer is required.
        optionFieldButton.let {
            it.isSelected = true
            it.setOnClickListener { v ->
                v.isSelected = !v.isSelected

                // The delayed transition must begin before the ConstraintSet is applied so that
                // the visibility change animates.
                TransitionManager.beginDelayedTransition(constraintLayout)

                val constraintSet = ConstraintSet()
                constraintSet.clone(constraintLayout)

                constraintSet.setVisibility(optionField.id, if (v.isSelected) ConstraintSet.VISIBLE else ConstraintSet.GONE)
                constraintSet.applyTo(constraintLayout)
            }
        }

        if (destination != null) {
            name.setText(destination?.addressee, TextView.BufferType.NORMAL)
            zipcode.setText(destination?.zipcode, TextView.BufferType.NORMAL)
            city.setText(destination?.addressCities, TextView.BufferType.NORMAL)
            building.setText(destination?.addressBuilding, TextView.BufferType.NORMAL)
            orderer.setText(destination?.orderer, TextView.BufferType.NORMAL)

            // A saved destination with an empty orderer opens with the orderer section collapsed
            // and unselected, so validate will not demand an orderer.
            if (destination?.orderer == "") {
                optionField.visibility = ConstraintSet.GONE
                optionFieldButton.isSelected = false
            }

            saveButton.text = getString(R.string.text_edit)
        }
    }

    private fun setPrivacyLink() {
        findViewById<View>(R.id.store_edit_destination_privacy_policy_link_text)?.let {
            it.setOnClickListener {
                StoreCalendarTracker.trackPhotoCalendarPrivacyPolicyButtonTap()

                Intent(this, WebViewActivity::class.java).apply {
                    putExtra("url", "${GlobalVars.protocol}://${getString(R.string.host)}/${getString(R.string.photo_calendar_privacy_url)}")
                    putExtra("pageTitle", getString(R.string.config_privacy))
                }.let {
                    startActivity(it)
                }
            }
        }
    }

    // Looks up the address as soon as a full 7-digit zipcode has been entered
    private fun setZipCodeWatcher() {
        zipcode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only an exact length of seven starts a lookup: typing the seventh digit fires it
                // once, while an eighth character or deleting a digit does not.
                if (s == null || s.toString()?.length != 7) return

                ZipcodeService.getInstance().getAddress(s.toString()).enqueue(object : Callback<ZipcodeService.ZipcodeResponse> {
                    override fun onResponse(call: Call<ZipcodeService.ZipcodeResponse>, response: Response<ZipcodeService.ZipcodeResponse>) {
                        // Only the first returned address is used; a null body, missing data or an
                        // empty list ends the callback without changes.
                        val address = response.body()?.data?.takeIf {
                            it.isNotEmpty()
                        }?.first() ?: return

                        // Matches the returned state name against the spinner labels by exact
                        // string equality to get the position to select.
                        val prefectureIndex = prefectures.indexOfFirst { address.state == it.toString() }

                        prefecture.setSelection(prefectureIndex)
                        // Replaces the city field with the town and street joined with no
                        // separator.
                        city.setText(address.town + address.street, TextView.BufferType.NORMAL)
                    }

                    // Lookup failures are ignored, so the fields keep whatever the user typed.
                    override fun onFailure(call: Call<ZipcodeService.ZipcodeResponse>, t: Throwable) {
                    }
                })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun save() {
        // If validation fails, nothing is tracked or sent; validate has already shown the alert.
        if (!validate()) return

        StoreCalendarTracker.trackPhotoCalendarEditAddressFinishButtonTap()

        val zipcode = zipcode.text.toString()
        val addressee = name.text.toString()
        val addressBuilding = building.text.toString()
        val addressCities = city.text.toString()
        val orderer = orderer.text.toString()
        // The spinner position is sent as the prefecture id, and setSpinner uses the same index in
        // reverse, so the array order and the ids must line up.
        val prefecturesId = prefecture.selectedItemPosition

        val requestData = StoreCalendarService.DestinationRequest(
            addressee = addressee,
            orderer = orderer,
            zipcode = zipcode,
            prefectureId = prefecturesId,
            addressCities = addressCities,
            addressBuilding = addressBuilding
        )

        // With no id this is a new destination and is POSTed; otherwise it is PUT to the existing
        // id.
        val endPoint = if (destination?.id == null) {
            StoreCalendarService.getInstance().postDestinations(requestData)
        } else {
            StoreCalendarService.getInstance().putDestinations(requestData, destination?.id)
        }

        // The loader is shown before the request is enqueued and is hidden in both onResponse and
        // onFailure.
        val wnLoader = WNModalLoader(this)
        wnLoader.show()

        endPoint.enqueue(object : WNAPICallback<StoreCalendarService.Base<DestinationResponse>>(this) {
            override fun onResponse(
                call: Call<StoreCalendarService.Base<DestinationResponse>>,
                response: Response<StoreCalendarService.Base<DestinationResponse>>
            ) {
                super.onResponse(call, response)

                wnLoader.hide()
            }

            override fun onFailure(call: Call<StoreCalendarService.Base<DestinationResponse>>, t: Throwable) {
                wnLoader.hide()
                super.onFailure(call, t)

                Log.d("onFailure", t.message)
            }

            override fun onSuccess(response: StoreCalendarService.Base<DestinationResponse>?) {
                val intent = Intent()

                response?.data?.convert()?.let { it ->
                    intent.putExtra(Destination.Key.Object.key, it as Parcelable)
                }

                // Reports success to the caller and closes the screen.
                setResult(Activity.RESULT_OK)

                finish()
            }
        })

    }


    private fun setSpinner() {
        if (prefecture == null) return

        destination?.prefecture?.let {
            // Uses the stored prefecture id directly as the spinner position, the inverse of the
            // mapping in save.
            prefecture.setSelection(it.id)
        }
    }

    private fun setDeleteLink(deleteLinkText: TextView, canDelete: Boolean) {
        deleteLinkText.let {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so neighbouring
            // constraints do not shift.
            it.visibility = if (canDelete) TextView.VISIBLE else TextView.INVISIBLE

            if (canDelete) {
                it.setOnClickListener { _ ->
                    StoreCalendarTracker.trackPhotoCalendarDestinationDeleteButtonTap()

                    // Deletion happens only in the dialog listener's onSuccess; onError is empty,
                    // so any other outcome leaves the destination as it is.
                    WNConfirmDialog.show(this, getString(R.string.store_delete_destination_title), getString(R.string.stoe_delete_destination_message), WNEventListener(this,
                        object : WNEventListenerInterface {
                            override fun onSuccess(obj: Any?) {
                                // Deletion runs only when the destination has an id, converted to
                                // Int for the call; without an id, confirming does nothing.
                                destination?.id?.toInt()?.let {
                                    val wnLoader = WNModalLoader(this@StoreInputDestinationActivity)
                                    wnLoader.show()

                                    StoreCalendarService.getInstance().deleteDestinations(it).enqueue(object: WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreInputDestinationActivity) {
                                        override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                                            super.onFailure(call, t)
                                            wnLoader.hide()
                                        }

                                        // On success the loader is hidden, RESULT_OK is set and
                                        // the screen finishes.
                                        override fun onSuccess(data: StoreCalendarService.Base<Any>?) {
                                            wnLoader.hide()
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }

                                        override fun onResponse(
                                            call: Call<StoreCalendarService.Base<Any>>,
                                            response: Response<StoreCalendarService.Base<Any>>
                                        ) {
                                            super.onResponse(call, response)

                                            // Here the loader is hidden only for unsuccessful HTTP
                                            // statuses; for successful ones it is hidden in
                                            // onSuccess.
                                            if (!response.isSuccessful) {
                                                wnLoader.hide()
                                            }
                                        }
                                    })
                                }
                            }

                            override fun onError(message: String?, arg: Any?) {
                            }
                        }))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The screen view is tracked on every onStart, so returning from the privacy page counts
        // again.
        StoreCalendarTracker.trackScreenPhotoCalendarEditAddressPage()
    }

    /**
     * Checks every field and adds one line per problem, so the user sees all issues in a single
     * alert; it returns true only when no line was added.
     */
    private fun validate(): Boolean {
        val sb = StringBuilder()

        if (prefecture.selectedItemPosition == 0) {
            sb.append(getString(R.string.store_destination_prefecture_empty)).appendln()
        }

        if (name.text.isEmpty()) {
            sb.append(getString(R.string.store_destination_addressee_empty)).appendln()
        }

        if (zipcode.text.isEmpty()) {
            sb.append(getString(R.string.store_destination_address_empty)).appendln()
        } else if (zipcode.text.length < 7) {
            sb.append(getString(R.string.store_destination_address_min)).appendln()
        }


        if (city.text.isEmpty()) {
            sb.append(getString(R.string.store_destination_city_empty)).appendln()
        }

        if (building.text.isEmpty()) {
            sb.append(getString(R.string.store_destination_building_empty)).appendln()
        }

        // An orderer is required only while the orderer section is toggled open.
        if (optionFieldButton.isSelected && orderer.text.isEmpty()) {
            sb.append(getString(R.string.store_destination_sender_empty)).appendln()
        }

        val msg = sb.toString()
        if (msg.isNotEmpty()) {
            WNAlertDialog.show(this, getString(R.string.store_validate_title), msg)
        }

        return msg.isEmpty()
    }

    private fun setNaviButtons() {
        // Inflates the back button with no parent and passes it as the first argument to the base
        // class; tapping it finishes the screen without saving.
        val btn = layoutInflater.inflate(R.layout.parts_button_navi_back, null) as WNImageButton
        btn.setOnClickListener {
            finish()
        }

        super.setNaviButtons(arrayOf<View>(btn), null, null)
    }
}
