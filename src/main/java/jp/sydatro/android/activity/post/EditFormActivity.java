/*
 * Edits the text of a Tweet passed in the "tweet" extra. On save it writes the new text into that
 * Tweet, sends it in a local broadcast with action "jp.sydatro.android.UPDATE_SUCCESS", then
 * finishes. Views are bound by ButterKnife in onCreate, listeners are attached on each onResume,
 * and cancel finishes without sending anything.
 */
package jp.sydatro.android.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.WNAlertDialog;

/**
 * メッセージ編集画面
 */
public class EditFormActivity extends WithBarActivity implements View.OnClickListener {

	private static final String TAG = "EditFormActivity";

	@InjectView(R.id.naviSaveButton)
	WNImageButton mPostButton;
	@InjectView(R.id.naviCancelButton)
	WNImageButton mCancelButton;
	@InjectView(R.id.editText)
	EditText mEditText;

	Tweet mTweet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleLabel("メッセージ編集");
		setContent(R.layout.activity_edit_form);
		setNaviButtons();

		// inject runs after setContent and setNaviButtons so every id it looks up is already in
		// the view hierarchy; treatIntent follows it because it writes into mEditText.
		ButterKnife.inject(this);
		treatIntent();
	}

	private void setNaviButtons() {
		WNImageButton cancelButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_cancel, null);
		WNImageButton saveButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_save, null);
		super.setNaviButtons(new WNImageButton[] { cancelButton }, new WNImageButton[] { saveButton }, null);
	}

	private void treatIntent() {
		// The extra is required: if it is absent, mTweet is null and the next line throws.
		mTweet = (Tweet) getIntent().getSerializableExtra("tweet");
		mEditText.setText(mTweet.tweet);
	}

	private void setListeners() {
		mCancelButton.setOnClickListener(this);
		mPostButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setListeners();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == mCancelButton.getId()) {
			finish();
		} else if (v.getId() == mPostButton.getId()) {
			if (formValidation())
				update();
		}
	}

	private void update() {
		// The edited Tweet goes out only through this local broadcast; no activity result is set.
		mTweet.tweet = mEditText.getText().toString();
		Intent i = new Intent();
		i.putExtra("tweet", mTweet);
		i.setAction("jp.sydatro.android.UPDATE_SUCCESS");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(i);
		finish();
	}

	/** Checks the input when the save button is clicked */
	private boolean formValidation() {
		// Empty text is rejected only when type is "0"; for example, type "1" with empty text
		// passes and is saved.
		if (mEditText.getText().toString().equals("") && mTweet.type.equals(String.valueOf(0))) {
			WNAlertDialog.show(this, "入力エラー", "メッセージを入力してください");
			return false;
		}
		return true;
	}
}
