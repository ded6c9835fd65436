/*
 * Variant of WithBarActivity with no family strip. onCreate first inflates a base view into the
 * content area through the parent's setContent. After that, every setContent call inflates into
 * the base view's inner_content container instead.
 */
package jp.sydatro.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jp.sydatro.android.R;

public class WithBarAndBaseViewActivity extends WithBarActivity {
	private final String TAG = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContent(R.layout.parts_base_view);
	}

	/**
	 * add content to the inner content area of the base view
	 */
	@Override
	public void setContent(int layoutId) {
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.inner_content);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(layoutId, mainLayout);
	}

	@Override
    protected boolean withFamilyBar() {
        return false;
    }
}
