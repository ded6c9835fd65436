/*
 * Banner form of the campaign popup. It loads the campaign image into the popup_clickable
 * ImageView with rounded corners. Once the image is loaded, it sizes the image and its banner area
 * from the campaign's popupHeight and shows the close button. The close button is also shown when
 * the load fails, so the popup can be closed either way.
 */
package jp.sydatro.android.util.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.sydatro.android.R
import jp.sydatro.android.lib.RoundedTransform
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.`object`.Campaign

class CampaignBannerPopup(context: Context, detailOpener: WNSimpleListener, campaign: Campaign)
	: CampaignPopup(context,detailOpener,campaign) {

	companion object{
		private const val IMAGE_BASE_WIDTH = 300
		private const val IMAGE_RADIUS = 20
	}

	override fun getPopupLayout() = R.layout.banner_popup
	override fun setViewContent(popupView: View) {
		// Nothing is loaded if the layout has no view with this id.
		val image = popupView.findViewById<ImageView>(R.id.popup_clickable)?:return
		// A blank popupUrl is passed to Picasso as null instead of as a string.
		Picasso.get()
				.load(campaign.popupUrl.let{if(it.isBlank()){null}else{it}})
				.transform(RoundedTransform(IMAGE_RADIUS, 0))
				.fit().centerInside()
				.into(image,object : Callback{
					override fun onSuccess() {
						// Scales popupHeight by the laid-out image width over 300 in integer math,
						// so width 900 and popupHeight 250 give 900*250/300 = 750.
						val calcHeight = image.width*campaign.popupHeight/ IMAGE_BASE_WIDTH
						image.layoutParams.height = calcHeight
						image.requestLayout()
						popupView.findViewById<View>(R.id.banner_area).also{
							it.layoutParams.height = calcHeight
							it.requestLayout()
						}
						// The close button is made visible once the load finishes.
						popupView.findViewById<View>(R.id.popup_close_button).also{
							it.visibility = View.VISIBLE
						}
					}

					override fun onError(e: Exception) {
						popupView.findViewById<View>(R.id.popup_close_button)?.visibility = View.VISIBLE
					}

				})
	}
	override fun getImpEventName() = "CampaignPopupBannerImp"
	override fun getTapEventName() = "CampaignPopupBannerTap"
}
