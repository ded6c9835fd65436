/*
 * Face image view that crops to a circle instead of rounded corners. WNFaceImageView.setUser calls
 * getTransformer for both the loaded image and the placeholder, so both become circular.
 * setCircleImage loads a local file through the default Picasso instance, not the shared
 * PicassoBuilder one.
 */
package jp.sydatro.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import jp.sydatro.android.util.CircleTransform;

public class WNCircleFaceImageView extends WNFaceImageView {

    private static final String TAG = WNCircleFaceImageView.class.getSimpleName();
    private static final String FILE_URI_SCHEME = "file://";

    public WNCircleFaceImageView(Context context) {
        super(context);
    }

    public WNCircleFaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WNCircleFaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public Transformation getTransformer() {
        return new CircleTransform();
    }

    public void setCircleImage(String url) {
        String circleImageUrl = FILE_URI_SCHEME + url;
        // fit() waits until the view has been measured and then scales the image to its size.
        Picasso.get().load(circleImageUrl).transform(this.getTransformer()).fit().into((ImageView) this);
    }
}
