/*
 * Wraps a DatePickerDialog around three fields holding the selected year, zero-based month and
 * day. Those fields seed the dialog and receive the user's choice. Callers seed them with
 * initDate, which falls back to today on null. They may set min and max bounds; the max defaults
 * to the construction time. Then they call show with a listener and read the result through the
 * getters once the listener's success fires. Both dialog buttons route to onClick, where OK copies
 * the picker's values and notifies the listener. On Android 7.0 the spinner style uses
 * MyDatePickerDialog.
 */
package jp.sydatro.android.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNEventListener;

public class WNDatePicker implements DialogInterface.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = WNDatePicker.class.getSimpleName();
	
	private Context mContext;
	
	/**
	 * Starts true and becomes false only when OK is pressed; onDateSet notifies the listener only
	 * while it is false.
	 */
	private boolean isCancel = true;
	
	private int mSelectedYear;
	/**
	 * Zero-based like Calendar.MONTH, so January is 0; the getters add 1 when formatting.
	 */
	private int mSelectedMonth;
	private int mSelectedDay;
	
	/**
	 * Boxed so that null can mean "no bound"; show applies each bound only when it is non-null.
	 */
	private Long mMinDate = null;
	private Long mMaxDate = null;
	
	private WNEventListener mListener;
	
	public WNDatePicker(Context context) {
		mContext = context;
		// Max defaults to now, so future dates cannot be picked unless setMaxDate is later called
		// with a larger timestamp.
		setMaxDate(new java.util.Date().getTime());
	}

	public void initDate(String dateString) {
		// Parses through Moment.dateFromString; a null result falls through to
		// initDateAsCurrentDate in initDate(Date).
		initDate(Moment.dateFromString(dateString));
	}

	public void initDate(Calendar cal) {
		initDate(cal.getTime());
	}

	public void initDate(java.util.Date date) {
		if (date == null) {
			initDateAsCurrentDate();
			return;
		}

		// Uses a Japanese-locale calendar in the default time zone, so the fields get that
		// calendar's local year, month and day.
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		calendar.setTime(date);

		mSelectedYear = calendar.get(Calendar.YEAR);
		mSelectedMonth = calendar.get(Calendar.MONTH);
		mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void initDateAsCurrentDate() {
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);

		mSelectedYear = calendar.get(Calendar.YEAR);
		mSelectedMonth = calendar.get(Calendar.MONTH);
		mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void setMinDate(long timestamp) {
		mMinDate = timestamp;
	}

	public void setMaxDate(long timestamp) {
		mMaxDate = timestamp;
	}

	public void show(String title, WNEventListener listener) {
		// The spinner style is the default only below API 21; from 21 on the calendar style is
		// used unless the three-argument overload says otherwise.
		boolean isSpinner = Build.VERSION.SDK_INT < 21;
		show(title, listener, isSpinner);
	}

	public void show(String title, WNEventListener listener, boolean isSpinner) {
		
		mListener = listener;
		
		DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mSelectedYear = year;
				mSelectedMonth = monthOfYear;
				mSelectedDay = dayOfMonth;
				
				// onDateSet can fire apart from the OK path, so the flag keeps it from notifying
				// unless OK was pressed.
				if(!isCancel){
				    mListener.success("", null);
                }
			}
		};
		
		// Android 7.0 のスピナー表示は専用のダイアログを使う
		DatePickerDialog datePickerDialog;
		// The exact API 24 check picks MyDatePickerDialog for spinners only on that release; all
		// other releases use the birthDatePicker style.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			if (isSpinner) {
				datePickerDialog = new MyDatePickerDialog(mContext, dataSetListener, mSelectedYear, mSelectedMonth, mSelectedDay);
			} else {
				datePickerDialog = new DatePickerDialog(mContext, R.style.calendarDatePicker, dataSetListener, mSelectedYear, mSelectedMonth, mSelectedDay);
			}
		} else {
			if (isSpinner) {
				datePickerDialog = new DatePickerDialog(mContext, R.style.birthDatePicker, dataSetListener, mSelectedYear, mSelectedMonth, mSelectedDay);
			} else {
				datePickerDialog = new DatePickerDialog(mContext, R.style.calendarDatePicker, dataSetListener, mSelectedYear, mSelectedMonth, mSelectedDay);
			}
		}
		
		datePickerDialog.setTitle(title);
		
		if (mMinDate != null) {
			datePickerDialog.getDatePicker().setMinDate(mMinDate);
		}

		if (mMaxDate != null) {
			datePickerDialog.getDatePicker().setMaxDate(mMaxDate);
		}
		
		// Both buttons are bound to this object, so each press goes to onClick, which decides
		// whether to notify.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", this);
		
		datePickerDialog.show();
	}

	public java.util.Date getSelectedDate() {
		// Example: month index 0 and day 5 format as "-01-05" after the year, and that string is
		// parsed back into a Date by Moment.
		String dateString = String.format(Locale.JAPAN
				, "%d-%02d-%02d"
				, mSelectedYear
				, mSelectedMonth + 1
				, mSelectedDay);

		return Moment.dateFromString(dateString);
	}
	
	public String getSelectedDateString(){
	    return String.format(Locale.JAPAN
	            , "%d-%02d-%02d"
	            , mSelectedYear
	            , mSelectedMonth + 1
	            , mSelectedDay);
	}
	
	/**
	 * Unlike the other getter there is no zero padding, so month index 0 and day 5 give "1月5日"
	 * after the year.
	 */
	public String getSelectedDateJString(){
	    return String.format(Locale.JAPAN
	            , "%d年%d月%d日"
	            , mSelectedYear
	            , mSelectedMonth + 1
	            , mSelectedDay);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_NEGATIVE){
		    // Cancel marks the state as cancelled so that a later onDateSet call does not notify
		    // the listener.
		    isCancel = true;
		}
		if(which  == DialogInterface.BUTTON_POSITIVE){
			isCancel = false;
			
			// The cast holds because show always builds a DatePickerDialog (or a subclass) and
			// registers this object as its button listener.
			DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();
			
			mSelectedYear = datePicker.getYear();
			mSelectedMonth = datePicker.getMonth();
			mSelectedDay = datePicker.getDayOfMonth();
			// isCancel was set false just above, so the listener is always notified on OK.
			if(!isCancel){
                mListener.success("", null);
            }
		}
	}

}
