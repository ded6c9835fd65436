/*
 * Shows a popup by inflating a subclass layout and adding it over the Activity's content view, and
 * removes it on hide. The global PopupController.isPopup flag stops a second popup while one is
 * up: show sets it and hide clears it. Subclasses supply the layout and fill the view; taps on
 * four known ids reach the listener, hide, and the onTapPopup or onClose hooks.
 */
package jp.sydatro.android.util.popup

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNSimpleListener

abstract class BasePopup(	val context: Context,
										val listener: WNSimpleListener? = null) : PopupInterface {
	private var popupView: View? = null

	override fun show() {
		if(isShowable(context)) {
			initPopupView()
			val view = popupView?:return
			(getContent(context))?.addView(view)
			onShow()
			PopupController.isPopup = true
		}
	}
	protected open fun onShow(){}

	override fun hide() {
		popupView?.let{
			val content = (context as Activity).findViewById<ViewGroup>(android.R.id.content)
			content.removeView(it)
		}
		// The flag is cleared even when nothing was shown, and before onHide runs.
		PopupController.isPopup = false
		onHide()
	}
	protected open fun onHide(){}

	private fun isShowable(context: Context):Boolean{
		val activity = context as? Activity?:return false
		// A non-Activity context or a finishing Activity never shows a popup, and neither does any
		// popup while the flag is set.
		return !activity.isFinishing && !PopupController.isPopup
	}

	private fun getContent(context: Context):ViewGroup?{
		return (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
	}

	private fun initPopupView(){
		val popupView = LayoutInflater.from(context).inflate(getPopupLayout(), null)
		setViewContent(popupView)
		setOnClickListener(popupView)
		this.popupView = popupView
	}

	private fun setOnClickListener(popupView: View){
		popupView.findViewById<View>(R.id.popup_clickable)?.setOnClickListener(getOnClickListener())
		popupView.findViewById<View>(R.id.popup_close_button)?.setOnClickListener(getOnClickListener())
		popupView.findViewById<View>(R.id.popupBackground)?.setOnClickListener(getOnClickListener())
		popupView.findViewById<View>(R.id.popupTappable)?.setOnClickListener(getOnClickListener())
	}

	private fun getOnClickListener() = object:View.OnClickListener{
		override fun onClick(v: View) {
			// popupTappable runs the listener and stays open; popup_clickable runs it, hides, then
			// calls onTapPopup; the close button and background hide and then call onClose.
			when(v.id) {
				R.id.popupTappable -> listener?.exec()
				R.id.popup_clickable -> {
					listener?.exec()
					hide()
					onTapPopup()
				}
				R.id.popup_close_button, R.id.popupBackground -> {
					hide()
					onClose()
				}
			}
		}
	}
	open fun onTapPopup(){}
	open fun onClose(){}
	internal abstract fun getPopupLayout():Int
	internal abstract fun setViewContent(popupView: View)
}
