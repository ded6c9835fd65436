/*
 * Single-method callback for a back-key press that returns a boolean to its caller.
 */
package jp.sydatro.android.util;

public interface WNOnBackKeyListener {
	public abstract boolean onBackKeyDown();
}
