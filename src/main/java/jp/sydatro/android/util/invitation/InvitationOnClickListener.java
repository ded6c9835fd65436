/*
 * Base listener for invitation screens that returns "invited-" as the event prefix. Subclasses
 * such as the join button extend it.
 */
package jp.sydatro.android.util.invitation;

import android.content.Context;

import jp.sydatro.android.lib.WNOnClickListener;

/**
 * 招待参加画面共通のクリックリスナー
 */
public abstract class InvitationOnClickListener extends WNOnClickListener {

    public InvitationOnClickListener(Context context) {
        super(context);
    }

    @Override
    protected String getEventPrefix() {
        return "invited-";
    }
}
