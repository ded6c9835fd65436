/*
 * Contract for objects that accept a chosen Stamp through one setter.
 */
package jp.sydatro.android.activity.post;

import jp.sydatro.android.model.Stamp;

public interface SelectStampInterface {
	void setSelectedStamp(Stamp stamp);
}
