/*
 * Print settings menu. Most buttons share onClick, which opens PrintWebViewActivity for a result
 * with a page title and a URL built from GlobalVars.protocol and GlobalVars.host. The
 * auto-selection button instead opens SettingPrintAutoSelectionActivity, and it is made visible
 * only when Family.hasMultiFamily() is true. Each time the screen resumes, it refreshes albums and
 * closes with RESULT_OK if Album.isWpps() is false. A RESULT_OK from the web view also closes it
 * with RESULT_OK.
 */
package jp.sydatro.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.PrintWebViewActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.activity.family.SettingPrintAutoSelectionActivity;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Family;

public class SettingPrintActivity extends WithBarActivity implements OnClickListener  {
	private static final String TAG = "SettingPrintActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLabel(getString(R.string.family_config_category_print));
		setContent(R.layout.activity_album_setting_print);
		setNaviButtons();
		setOnClickListener();
		setComponents();
	}

	/**
	 * ナビゲーションビューのシーン用のボタンをセットする
	 */
	private void setNaviButtons()
	{
		WNImageButton backButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		setNaviButtons(new WNImageButton[] {backButton}, null, null);
	}

	/**
	 * click listenerをセットする
	 */
	private void setOnClickListener()
	{
		findViewById(R.id.naviBackButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back always reports RESULT_OK to the caller, with an empty intent.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});

		// Every button below goes to onClick, which tells them apart by view id.
		findViewById(R.id.btnAddress).setOnClickListener(this);
		findViewById(R.id.btnCardInfomation).setOnClickListener(this);

		findViewById(R.id.btnAutoSelection).setOnClickListener(this);

		findViewById(R.id.btnHowToUse).setOnClickListener(this);
		findViewById(R.id.btnFAQ).setOnClickListener(this);
		findViewById(R.id.btnShotorihiki).setOnClickListener(this);
		findViewById(R.id.btnTerms).setOnClickListener(this);
		findViewById(R.id.btnQuitWpps).setOnClickListener(this);
	}

	/**
	 * 各部品の状態をセットする
	 */
	private void setComponents() {
		// Only ever turns these two views visible; nothing here hides them.
		if (Family.hasMultiFamily()) {
			findViewById(R.id.text_print_setting).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoSelection).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Auto selection is handled separately and returns early, so it never reaches
		// startActivityForResult.
		if(view.getId() == R.id.btnAutoSelection){
			startActivity(new Intent(this, SettingPrintAutoSelectionActivity.class));
			return;
		}

		// Each URL is GlobalVars.protocol, then "://", then GlobalVars.host, then a page path
		// under /wpps/; the FAQ and legal-notice buttons share faq.php, and the legal notice adds
		// a fragment.
		Intent intent = new Intent(getApplicationContext(), PrintWebViewActivity.class);
		if (view.getId() == R.id.btnAddress) {
			intent.putExtra("pageTitle", "お届け先住所");
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/?page=addressEdit");

		} else if (view.getId() == R.id.btnCardInfomation) {
			intent.putExtra("pageTitle", getString(R.string.store_order_card_info));
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/?page=creditEdit");
		} else if (view.getId() == R.id.btnHowToUse) {
			intent.putExtra("pageTitle", "使い方");
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/howto.php");
		} else if (view.getId() == R.id.btnFAQ) {
			intent.putExtra("pageTitle", "よくあるご質問");
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/faq.php");
		} else if (view.getId() == R.id.btnShotorihiki) {
			intent.putExtra("pageTitle", "特定商取引法に基づく表記");
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/faq.php#tokusho");
		} else if (view.getId() == R.id.btnTerms) {
			intent.putExtra("pageTitle", getString(R.string.term_of_service));
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/?page=terms");
		} else if (view.getId() == R.id.btnQuitWpps) {
			intent.putExtra("pageTitle", "退会する");
			intent.putExtra("url", GlobalVars.protocol + "://" + GlobalVars.host + "/wpps/?page=withdrawalEntrance");
		}

		// The request code lets onActivityResult recognise this result; only RESULT_OK together
		// with this code closes the screen.
		startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_PRINT_WEB_VIEW);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the web view or the auto-selection
		// screen. Errors are ignored, and the screen stays open.
		Album.getAlbumsUpdate(SettingPrintActivity.this, null, new WNEventListener(this, new WNEventListenerInterface() {
			@Override
			public void onSuccess(Object object) {
				if (!Album.isWpps()) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}

			@Override
			public void onError(String message, Object object) {
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result or request code leaves the screen open.
		if (resultCode == RESULT_OK && requestCode == GlobalVars.ACTIVITY_RESULT_PRINT_WEB_VIEW) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected boolean withFamilyBar() {
		return false;
	}
}
