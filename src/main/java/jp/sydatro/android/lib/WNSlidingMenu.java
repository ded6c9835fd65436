/*
 * Lets a SlidingMenu be taken back off an activity: the view the menu wraps is moved back under
 * the activity's content frame, in place of the menu.
 */
package jp.sydatro.android.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class WNSlidingMenu extends SlidingMenu {

    @SuppressWarnings("unused")
	private static final String TAG = WNSlidingMenu.class.getSimpleName();

	public WNSlidingMenu(Context context) {
		super(context);
	}

	/**
	 * アクティビティからスライディングメニューを切り離し、
	 * メニューが保持していたコンテンツをアクティビティのコンテンツ領域に戻す。
	 *
	 * @param activity 切り離し対象のアクティビティ
	 */
	public void detachFromActivity(Activity activity){
        ViewGroup content=(ViewGroup) activity.findViewById(android.R.id.content);

        // The wrapped view is swapped out for an empty View before it is re-added, because Android
        // refuses to add a view that still has a parent.
        View v = getContent();
		setContent(new View(activity));
        // Removes child 0 of the content frame, so the menu must be that frame's first child.
        content.removeView(content.getChildAt(0));
        content.addView(v);
	}

}
