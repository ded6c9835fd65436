/*
 * A tutorial dialog whose setDialogView adds no view of its own. Its close events use the
 * tutorial-share- prefix.
 */
package jp.sydatro.android.util;

import android.content.Context;

public class ShareTutorialDialog extends AbstractDialog {


    public ShareTutorialDialog(final Context context) {
        super(context);

    }

    @Override
    protected void setDialogView() {
    }
    @Override
    protected String getCloseButtonEventPrefix() {
        return "tutorial-share-";
    }

}
