/*
 * Campaign popup that shows popupUrl in a WebView with JavaScript and wide viewport enabled, and
 * tracks impressions and next-button taps under its own event names.
 */
package jp.sydatro.android.util.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNSimpleListener
import jp.sydatro.android.`object`.Campaign

class CampaignPopupWithNextButton(context: Context, detailOpener: WNSimpleListener, campaign: Campaign)
	: CampaignPopup(context,detailOpener,campaign) {
	override fun getPopupLayout() = R.layout.webview_popup

	@SuppressLint("SetJavaScriptEnabled")
	override fun setViewContent(popupView: View) {
		val webView = popupView.findViewById<WebView>(R.id.webview)
		webView.loadUrl(campaign.popupUrl)
		webView.settings.useWideViewPort = true
		webView.settings.javaScriptEnabled = true
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

		// The height comes from getPopupHeight, which is popupHeight times 1.125 run through
		// convertDpToPixel; the width stays as the layout sets it.
		val params = webView.layoutParams
		params.height = getPopupHeight()
		webView.layoutParams = params
	}
	override fun getImpEventName() = "CampaignPopupImp"
	override fun getTapEventName() = "CampaignPopupNextButtonTap"
}
