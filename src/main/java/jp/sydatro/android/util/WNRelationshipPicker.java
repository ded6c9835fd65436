/*
 * Overlays a relationship-choice view on the activity's content root and reports the pick. show
 * inflates the layout, tags it, wires the eight choice buttons and the cancel button to this
 * object, and adds it to android.R.id.content. onClick maps the eight buttons to the strings "1"
 * to "8", passes the string to onPick and then removes the overlay. Cancel only removes the
 * overlay. remove finds the overlay by its tag rather than by the stored mView.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydatro.android.R;

public class WNRelationshipPicker implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = WNRelationshipPicker.class.getSimpleName();

	public static interface OnPickListener {
		public void onPick(String relation);
	}

	private Activity mActivity;
	private View mView;
	private OnPickListener mListener;
	
	/**
	 * The tag that remove looks for among the content root's children.
	 */
	private String viewTag = "relationPicker";

	public WNRelationshipPicker(Activity activity, OnPickListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void show() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflating with a null parent means the layout root's own layout_ attributes are not
		// applied.
		mView = inflater.inflate(R.layout.view_relationship_picker, null);
		mView.setTag(viewTag);
		setOnClickListener();
		
		ViewGroup topLevelViewGroup = (ViewGroup)mActivity.findViewById(android.R.id.content);
		// Calling show twice adds two overlays, and each remove call takes away only the first
		// match.
		topLevelViewGroup.addView(mView);
	}

	public void remove() {
		ViewGroup topLevelViewGroup = (ViewGroup)mActivity.findViewById(android.R.id.content);
		// Only direct children of the content root are scanned; the loop returns after the first
		// removal.
		for(int i=0; i<topLevelViewGroup.getChildCount(); i++) {
			Object obj = topLevelViewGroup.getChildAt(i).getTag();
			// The instanceof check skips children whose tag is null or not a String.
			if(obj instanceof String && obj.equals(viewTag)) {
				topLevelViewGroup.removeViewAt(i);
				return;
			}
		}
	}
	
	private void setOnClickListener() {
		mView.findViewById(R.id.relationship1Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship2Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship3Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship4Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship5Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship6Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship7Button).setOnClickListener(this);
		mView.findViewById(R.id.relationship8Button).setOnClickListener(this);
		mView.findViewById(R.id.relatioshipCancelButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.relationship1Button) {
			// The listener runs before remove, so the overlay is still attached during onPick.
			mListener.onPick("1");
			remove();
		} else if(v.getId() == R.id.relationship2Button) {
			mListener.onPick("2");
			remove();
		} else if(v.getId() == R.id.relationship3Button) {
			mListener.onPick("3");
			remove();
		} else if(v.getId() == R.id.relationship4Button) {
			mListener.onPick("4");
			remove();
		} else if(v.getId() == R.id.relationship5Button) {
			mListener.onPick("5");
			remove();
		} else if(v.getId() == R.id.relationship6Button) {
			mListener.onPick("6");
			remove();
		} else if(v.getId() == R.id.relationship7Button) {
			mListener.onPick("7");
			remove();
		} else if(v.getId() == R.id.relationship8Button) {
			mListener.onPick("8");
			remove();
		} else if(v.getId() == R.id.relatioshipCancelButton) {
			// Cancel removes the overlay without calling the listener.
			remove();
		}
	}
}
