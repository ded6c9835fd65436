package jp.sydatro.android.util;

import android.app.DatePickerDialog;
import android.content.Context;

import jp.sydatro.android.R;

/**
 * Spinner date dialog used on Android 7.0 (WNDatePicker): the spinner style of birth dates.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, R.style.birthDatePicker, listener, year, monthOfYear, dayOfMonth);
	}
}
