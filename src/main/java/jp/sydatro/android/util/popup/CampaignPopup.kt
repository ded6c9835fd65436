/*
 * Adds campaign tracking to BasePopup. When shown, it stores a Status value named after the
 * campaign and sends a screen view and an impression event; a tap on the clickable area sends a
 * tap event. Each event goes to three trackers with the campaign name attached, and subclasses
 * supply the two event names.
 */
package jp.sydatro.android.util.popup

import android.app.Activity
import android.content.Context
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.model.Status
import jp.sydatro.android.`object`.Campaign
import jp.sydatro.android.util.AwsTrackerKt
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNTracker
import jp.sydatro.android.util.puree.tracker.EventTracker

abstract class CampaignPopup(context: Context,
										   detailOpener: WNSimpleListener,
										   val campaign: Campaign) : BasePopup(context,detailOpener){

	companion object{
		private const val TRACK_KEY = "campaign_name"
		private const val RAW_EVENT_KEY = "Popup"
	}

	override fun onShow() {
		// The key is the campaign name plus "Popup", so Spring becomes SpringPopup; the same
		// string names the screen view.
		Status.setVal("${campaign.campaignName}Popup","1")
		trackScreen()
		trackEvent(getImpEventName())
	}

	override fun onTapPopup(){
		trackEvent(getTapEventName())
	}

	private fun trackScreen(){
		WNTracker.sendScreenView("${campaign.campaignName}Popup")
	}

	private fun trackEvent(eventName:String){
		WNTracker.sendRawEvent(RAW_EVENT_KEY,campaign.campaignName,eventName)
		AwsTrackerKt(eventName).attr(TRACK_KEY,campaign.campaignName).send()
		EventTracker(eventName).addParam(TRACK_KEY,campaign.campaignName).track()
	}
	internal abstract fun getImpEventName():String
	internal abstract fun getTapEventName():String

	/**
	 * Multiplies popupHeight by 1.125, truncates, then passes the result to convertDpToPixel; a
	 * popupHeight of 400 gives 450 before conversion.
	 */
	fun getPopupHeight():Int = WNCommonUtil.convertDpToPixel(context as Activity, (campaign.popupHeight*1.125).toInt())
}
