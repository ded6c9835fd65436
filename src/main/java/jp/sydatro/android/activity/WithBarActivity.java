/*
 * Base activity that builds a screen with a top navigation bar, a content area and a thin colored
 * strip, and lets subclasses fill each part. onCreate sets the shared bar layout, colors the strip
 * from the current family, and registers a local broadcast receiver that recolors the strip
 * whenever a CHANGE_FAMILY_COLOR action arrives; onDestroy unregisters that same receiver.
 * Subclasses inflate their own layout through setContent and place buttons through the
 * setNaviButtons overloads, which store the left, right and center arrays in public fields and
 * then lay them out in the bar. Overriding withFamilyBar to return false, or calling setSchoolBar,
 * hides the strip.
 */
package jp.sydatro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.family.FamilyColor;

public class WithBarActivity extends WNActivity {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Button arrays last passed to setNaviButtons; null means that group is absent, and the center
	 * array holds what callers pass as menuButtons.
	 */
	public View[] mLeftNaviButtons = null;
	public View[] mRightNaviButtons = null;
	public View[] mCenterNaviButtons = null;

	private BroadcastReceiver mReceiver;
	/**
	 * Set only by setSchoolBar and never cleared, so later color-change broadcasts keep the strip
	 * hidden on a school-styled bar.
	 */
	private boolean mSchoolBar = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The shared layout must be set before setFamilyColor and before any subclass lookup,
		// since both find their views by id inside it.
		setContentView(R.layout.fragment_with_bar);
		setFamilyColor();
		setReceiver();
	}

	/**
	 * Shows the strip in the current family's color only when all of these hold: withFamilyBar is
	 * true, setSchoolBar has not run, User.me() is not null and a current family exists. Every
	 * other case hides it. It runs at creation and again from the receiver on each color-change
	 * broadcast.
	 */
	protected void setFamilyColor() {
		View bar = findViewById(R.id.family_bar);

		if (withFamilyBar() && !mSchoolBar && User.me() != null) {
			Family family = Family.getCurrentFamily();
			if (family != null) {
				bar.setBackgroundColor(FamilyColor.getColor(this, family.getColor()));
				bar.setVisibility(View.VISIBLE);
				return;
			} else {
				bar.setVisibility(View.GONE);
			}
		} else {
			bar.setVisibility(View.GONE);
		}
	}

	@Override
    public void onDestroy(){
    	// Pairs with the registration in setReceiver, so the local broadcast manager no longer
    	// holds a receiver for this finished activity.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

	/**
	 * Inflates the given layout and attaches it as a child of the content container; a subclass
	 * can override this to target a different container.
	 */
	public void setContent(int layoutId)
	{
		ViewGroup mainLayout = (ViewGroup)findViewById(R.id.content);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(layoutId, mainLayout);
	}

	public void setTitleLabel(String str) {
		TextView titleLabel = (TextView)findViewById(R.id.naviTitleTextView);
		titleLabel.setText(str);
	}

	/**
	 * Swaps the bar background for the school base color and hides the strip; the flag stops
	 * setFamilyColor from showing the strip again.
	 */
	public void setSchoolBar() {
		mSchoolBar = true;
		ImageView barBackgroundImage = (ImageView)findViewById(R.id.barBackgroundImage);
		barBackgroundImage.setImageResource(R.color.school_base);
		View familyBar = findViewById(R.id.family_bar);
		familyBar.setVisibility(View.GONE);
	}


	protected void setSchoolBackButton() {
		setBackButton(true);
	}

	protected void setBackButton() {
		setBackButton(false);
	}

	/**
	 * The default back action finishes the activity; mode set to true selects the school-styled
	 * button layout.
	 */
	private void setBackButton(boolean mode) {
		setBackButton(mode, new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Only the newly inflated button is shown, in the left group. The listener is attached by
	 * looking up naviBackButton after the button is in the bar, so that id must exist in the
	 * inflated layout.
	 */
	protected final void setBackButton(boolean mode, OnClickListener listener) {
		WNImageButton backButton = (WNImageButton)getLayoutInflater().inflate(
				mode? R.layout.parts_button_school_navi_back : R.layout.parts_button_navi_back, null);

		setNaviButtons(new WNImageButton[] {backButton}, null, null);

		View back = findViewById(R.id.naviBackButton);
		back.setOnClickListener(listener);
	}

	protected void setCloseButton() {
		setCloseButton(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Same pattern as setBackButton: the close button goes in the left group, and its id is looked
	 * up once it is in the bar.
	 */
	protected void setCloseButton(OnClickListener listener) {
		WNImageButton closeButton = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_navi_close, null);
		setNaviButtons(new WNImageButton[] {closeButton}, null, null);

		View close = findViewById(R.id.naviCloseButton);
		close.setOnClickListener(listener);
	}

	public void setNaviButtons(View[] leftButtons) {
		setNaviButtons(leftButtons, null);
	}

	public void setNaviButtons(View[] leftButtons, View[] rightButtons) {
		setNaviButtons(leftButtons, rightButtons, null);
	}

	public void setNaviButtons(View[] leftButtons, View[] rightButtons, View[] menuButtons) {
		mLeftNaviButtons = leftButtons;
		mRightNaviButtons = rightButtons;
		mCenterNaviButtons = menuButtons;
		renderNaviButtons();
	}


	/**
	 * Adds buttons in the order left, center, right. A blank view with weight 1 goes before the
	 * center group and before the right group, so spare width is split among those spacers. For
	 * example, with only left and right groups, one spacer pushes the right buttons to the far
	 * end. With all three groups, two spacers place the center group between the others.
	 */
	private void renderNaviButtons() {
		ViewGroup layout = (ViewGroup)findViewById(R.id.naviButtonsLayout);
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spaceParams.weight = 1;

		if (mLeftNaviButtons != null) {
			for (View v : mLeftNaviButtons) {
				layout.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}

		if (mCenterNaviButtons != null) {
			layout.addView(new View(this), spaceParams);
			for (View v : mCenterNaviButtons) {
				layout.addView(v);
			}
		}

		if (mRightNaviButtons != null) {
			layout.addView(new View(this), spaceParams);
			for (View v : mRightNaviButtons) {
				layout.addView(v);
			}
		}
	}

	/**
	 * Registers with the in-process LocalBroadcastManager, so only broadcasts sent through it
	 * reach this receiver; onReceive checks the action again.
	 */
	private void setReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.sydatro.android.CHANGE_FAMILY_COLOR");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("jp.sydatro.android.CHANGE_FAMILY_COLOR".equals(action)) {
					setFamilyColor();
		        }
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
	}

	/**
	 * Subclasses return false to keep the strip hidden whatever the family.
	 */
	protected boolean withFamilyBar() {
		return true;
	}
}
