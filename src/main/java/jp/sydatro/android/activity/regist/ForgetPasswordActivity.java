/*
 * Password reset screen: it checks the entered email address locally, then posts it to the
 * "forgetPassword" endpoint. A modal loader covers the screen while the request runs. Success
 * shows a toast and failure an alert, and the screen stays open in both cases, so the user can
 * retry.
 */
package jp.sydatro.android.activity.regist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

import org.apache.commons.lang3.StringUtils;

public class ForgetPasswordActivity extends RegistBaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_regist_forget);
		setTitleLabel("パスワード再設定");
		setNaviButtons();
		setOnClickListener();
	}

	public void setNaviButtons(){
		WNImageButton btnBack = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
		super.setNaviButtons( new WNImageButton[] { btnBack }, null, null);
	}

	public void onClick(View v){
		super.onClick(v);
		if(v.getId() == R.id.sendMailButton){
			// The request is sent only after validation passes; a failed check has already shown
			// its alert.
			if(!formValidation()) return;
			sendRequest();
		} else if(v.getId() == R.id.naviBackButton){
			finish();
		}
	}

	private void setOnClickListener(){
		findViewById(R.id.sendMailButton).setOnClickListener(this);
		findViewById(R.id.naviBackButton).setOnClickListener(this);
	}

	private Boolean formValidation(){
		String mail = ((EditText)findViewById(R.id.mailEditText)).getText().toString();

		List<String> msgList = new ArrayList<String>();
		// Checks run in order: empty input, then the half-width pattern (find, so any matching
		// part passes), then a full match against the mail pattern. The branches exclude each
		// other, so at most one message is collected; an empty field yields only the "please
		// enter" message.
		if(!"".equals(mail)){
			Matcher m = WNCommonUtil.getHalfWidthWithoutKanaPattern().matcher(mail);
			if( m.find() ){
				Matcher m2 = WNCommonUtil.getMailRegexPattern().matcher(mail);
				if( !m2.matches() ){
					msgList.add("メールアドレスを正しく入力してください。");
				}
			} else { msgList.add("メールアドレスは半角で入力してください。"); }
		} else { msgList.add("メールアドレスを入力してください。"); }

		if(!msgList.isEmpty()) {
			// Messages are joined with newlines for one dialog; with the current checks the list
			// holds at most one entry.
			String msg = StringUtils.join(msgList, "\n");
			WNAlertDialog.show(ForgetPasswordActivity.this, "入力エラー", msg);
			return false;
		}
		return true;
	}

	private void sendRequest(){
		String mail = ((EditText)findViewById(R.id.mailEditText)).getText().toString();

		Map<String, String> map = new HashMap<String, String>();
		map.put("mail", mail);

		// The loader is shown before the request and hidden in both callbacks, so it never
		// outlives the request.
		final WNModalLoader loader = new WNModalLoader(this);
		loader.show("送信中...");

		// Captured because inside the anonymous listener "this" refers to the listener, not the
		// activity.
		final Context activity = this;
		SydatroNetworkRequest.getInstance().post(this, "forgetPassword", map, new WNEventListener(
			this, new WNEventListenerInterface(){
				@Override
				public void onSuccess(Object response) {
					loader.hide();
					Toast.makeText(activity, "パスワード再設定用のメールを送信しました", Toast.LENGTH_SHORT ).show();
				}
				@Override
				public void onError(String code, Object extra) {
					loader.hide();
					WNAlertDialog.show(activity, "エラー", "パスワードの再設定に失敗しました。しばらく時間をおいて再度お試しください。");
				}
			})
		);
	}
}
