/*
 * Store menu screen that fetches the current order on creation, mainly to learn whether a credit
 * card is on file. It then wires each menu row to a tracker event plus navigation: address
 * management, card input or a card action sheet, order history, web pages, Q&A and a support mail.
 * The action sheet answers through onCLick. Position 0 reopens card input, and position 1
 * confirms, then deletes the card on the server and clears the cached card. When card input
 * returns RESULT_OK, onActivityResult refetches the order and saves it locally. The order field is
 * the state these paths share.
 */
package jp.sydatro.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.activity.WebViewActivity
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.OrderResponse
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.SupportMailOpener
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.tracker.StoreTracker
import jp.sydatro.android.view.ActionSheetDialogFragment
import retrofit2.Call
import retrofit2.Response

class StoreMenuActivity : WithBarActivity(), ActionSheetDialogFragment.ActionSheetDialogListener {

  /**
   * Null until a getOrder call succeeds; while null, the payment row behaves as if no card exists.
   */
  var order: Order? = null


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitleLabel(getString(R.string.store_menu_title))
    setContent(R.layout.activity_store_menu)
    setNaviButtons()
    // The fetch is asynchronous, so rows can be tapped before order is filled.
    StoreCalendarService.getInstance()
      .getOrder()
      .enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(this@StoreMenuActivity) {
        // Transport failures are ignored here; only a non-successful HTTP response shows an alert.
        override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {}
        override fun onSuccess(response: StoreCalendarService.Base<OrderResponse>?) {
          response?.data?.let {
            order = it.convert()
          }
        }

        // The base response handling is replaced: a successful status passes the body, which may
        // be null, to onSuccess; any other status shows an order-fetch error alert when a context
        // is available.
        override fun onResponse(
          call: Call<StoreCalendarService.Base<OrderResponse>>,
          response: Response<StoreCalendarService.Base<OrderResponse>>
        ) {
          if (response.isSuccessful) {
            onSuccess(response.body())
          } else if (context != null) {
            WNAlertDialog.show(context, "", context.getString(R.string.store_error_get_order))
          }
        }
      })

    // Unregistered users do not see the payment row, though its click listener is still attached
    // below.
    if (!Me.isRegistered(this)) {
      findViewById<View>(R.id.storePaymentManage).visibility = View.GONE
    }
    setClickListener()
  }

  private fun setClickListener() {
    findViewById<View>(R.id.storeAddressManage).setOnClickListener {
      StoreTracker.trackStoreManageAddressMenuTap()
      val intent = Intent(this@StoreMenuActivity, StoreDestinationMangeActivity::class.java)
      startActivity(intent)
    }
    findViewById<View>(R.id.storePaymentManage).setOnClickListener {
      StoreTracker.trackStoreManageCreditCardMenuTap()
      // Without a cached card the user goes straight to card input, using the same request code
      // that onActivityResult checks.
      if (order?.creditCard == null) {
        startActivityForResult(
          Intent(
            this@StoreMenuActivity,
            StoreCalendarCreditInputActivity::class.java
          ),
          GlobalVars.ACTIVITY_RESULT_STORE_MENU_CREDIT_CARD
        )
      } else {
        val fragment = ActionSheetDialogFragment()
        val args = Bundle()
        order?.let {
          // The item indexes 0, 1 and 2 are the positions later delivered to onCLick; 2 (cancel)
          // matches no branch there.
          args.putStringArrayList(
            ActionSheetDialogFragment.Key.ListItem.code,
            arrayListOf("編集する", "削除する", "キャンセル")
          )
          // The title shows the card number on the first line and the expiry month/year on the
          // second.
          val title = "番号: ${it.creditCard!!.creditCardNumber} \n" +
              "有効期限: ${it.creditCard!!.expMonth}/${it.creditCard?.expYear}"
          args.putString(ActionSheetDialogFragment.Key.Title.code, title)
        }
        // The args are attached even if they are empty, but this branch is reached only when order
        // and its card are non-null.
        fragment.arguments = args
        fragment.show(supportFragmentManager, "storePaymentCardManege")
      }
    }
    findViewById<View>(R.id.orderHistory).setOnClickListener {
      StoreTracker.trackStoreOrderHistoryMenuTap()
      startActivity(Intent(this@StoreMenuActivity, StoreCalendarHistoryActivity::class.java))
    }
    findViewById<View>(R.id.privacyPolicy).setOnClickListener {
      StoreTracker.trackStorePrivacyPolicyMenuTap()
      val intentWebView = Intent(this, WebViewActivity::class.java)
      // The privacy URL is built from protocol, the R.string.host value and a path; the terms row
      // below uses R.string.store_host instead.
      intentWebView.putExtra(
        "url",
        GlobalVars.protocol + "://" + getString(R.string.host) + "/" + getString(R.string.photo_calendar_privacy_url)
      )
      intentWebView.putExtra("pageTitle", getString(R.string.config_privacy))
      startActivity(intentWebView)
    }
    findViewById<View>(R.id.agreement).setOnClickListener {
      StoreTracker.trackStoreTermsOfUseMenuTap()
      val intentWebView = Intent(this, WebViewActivity::class.java)
      intentWebView.putExtra(
        "url",
        GlobalVars.protocol + "://" + getString(R.string.store_host) + "/" + getString(R.string.photo_calendar_terms_url)
      )
      intentWebView.putExtra("pageTitle", getString(R.string.term_of_service))
      startActivity(intentWebView)
    }
    findViewById<View>(R.id.questions).setOnClickListener {
      StoreTracker.trackStoreQAMenuTap()
      val intent = Intent(this, StorePhotoCalendarLpActivity::class.java)
      intent.putExtra(StorePhotoCalendarLpActivity.Key.Type.key, StorePhotoCalendarLpActivity.Type.QA.name)
      startActivity(intent)
    }
    findViewById<View>(R.id.conntact).setOnClickListener {
      StoreTracker.trackStoreSupportMenuTap()
      // The third argument is passed as an empty string, with the From.Other source.
      SupportMailOpener.exec(
        this@StoreMenuActivity,
        getString(R.string.store_support_mail_address),
        getString(R.string.store_contact_description),
        "",
        SupportMailOpener.From.Other
      )
    }
    findViewById<View>(R.id.commercialTransactions).setOnClickListener {
      StoreTracker.trackStoreSpecifiedCommercialTransactionMenuTap()
      val intentWebView = Intent(this, WebViewActivity::class.java)
      intentWebView.putExtra(
        "url",
        GlobalVars.protocol + "://" + getString(R.string.host) + "/" + getString(R.string.photo_calendar_law_url)
      )
      intentWebView.putExtra("pageTitle", getString(R.string.specified_commercial_transactions))
      startActivity(intentWebView)
    }
  }

  override fun onStart() {
    super.onStart()

    StoreTracker.trackScreenStoreMenuPage()
  }

  private fun setNaviButtons() {
    val cancelButton = layoutInflater.inflate(R.layout.parts_button_navi_cancel, null) as WNImageButton
    cancelButton.setOnClickListener { finish() }
    super.setNaviButtons(arrayOf(cancelButton), null, null)
  }

  /**
   * Receives the tapped action-sheet index from the list set in setClickListener.
   */
  override fun onCLick(position: Int) {
    when (position) {
      // Editing reopens card input; a RESULT_OK there triggers the refetch in onActivityResult.
      0 -> startActivityForResult(Intent(this, StoreCalendarCreditInputActivity::class.java), GlobalVars.ACTIVITY_RESULT_STORE_MENU_CREDIT_CARD)
      1 -> WNConfirmDialog.show(
        this,
        getString(R.string.stoe_delete_card_title),
        getString(R.string.stoe_delete_card_message),
        object : WNEventListener(this, object : WNEventListenerInterface {
          // Runs only after the user accepts the confirm dialog.
          override fun onSuccess(value: Any?) {
            val wlDialog = WNModalLoader(this@StoreMenuActivity)
            wlDialog.show()
            // The loader is hidden either in onFailure or after the base response handling.
            StoreCalendarService.getInstance().deleteCreditCart()
              .enqueue(object : WNAPICallback<StoreCalendarService.Base<Any>>(this@StoreMenuActivity) {
                override fun onFailure(call: Call<StoreCalendarService.Base<Any>>, t: Throwable) {
                  wlDialog.hide()
                }

                override fun onSuccess(response: StoreCalendarService.Base<Any>?) {
                  // Only the cached card is cleared, so the next payment tap goes to card input
                  // without refetching the order.
                  order?.creditCard = null
                }

                override fun onResponse(
                  call: Call<StoreCalendarService.Base<Any>>,
                  response: Response<StoreCalendarService.Base<Any>>
                ) {
                  super.onResponse(call, response)
                  wlDialog.hide()
                }
              })
          }

          // Errors from the confirm listener are ignored.
          override fun onError(message: String?, e: Any?) {}
        }) {})
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the card-input request returning RESULT_OK refreshes the order; other results are
    // ignored.
    if (requestCode == GlobalVars.ACTIVITY_RESULT_STORE_MENU_CREDIT_CARD && resultCode == Activity.RESULT_OK) {
      StoreCalendarService.getInstance()
        .getOrder()
        .enqueue(object : WNAPICallback<StoreCalendarService.Base<OrderResponse>>(this@StoreMenuActivity) {
          override fun onFailure(call: Call<StoreCalendarService.Base<OrderResponse>>, t: Throwable) {}
          override fun onSuccess(response: StoreCalendarService.Base<OrderResponse>?) {
            response?.data?.let {
              order = it.convert()
              // Unlike the fetch in onCreate, this refreshed order is also saved locally.
              order?.saveLocal(this@StoreMenuActivity)
            }
          }

          override fun onResponse(
            call: Call<StoreCalendarService.Base<OrderResponse>>,
            response: Response<StoreCalendarService.Base<OrderResponse>>
          ) {
            // The same status handling as in onCreate: a successful status goes to onSuccess, and
            // any other status shows the order-fetch error.
            if (response.isSuccessful) {
              onSuccess(response.body())
            } else if (context != null) {
              WNAlertDialog.show(context, "", context.getString(R.string.store_error_get_order))
            }
          }
        })
    }
  }

}
