package jp.sydatro.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.model.Relationship;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;

/**
 * Face image with rounded corners. While loading, it shows the person's relationship icon, cut to
 * the same shape.
 */
public class WNFaceImageView extends AppCompatImageView implements Target {

    private final static String TAG = WNFaceImageView.class.getSimpleName();
    private int mPlaceholderResId = R.drawable.icon_relationship0;
    private Person mPerson;
    private Context mContext;
    private int RADIUS = 5;         // 丸みを調整するための数値

    public WNFaceImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public WNFaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public WNFaceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    public void onDetachedFromWindow() {
        // The drawable is cleared on detach so this view no longer holds the bitmap.
        this.detach();
        super.onDetachedFromWindow();
    }

    void detach() {
        this.setImageDrawable(null);
    }

    public void setUser(String userId) {
        Person user = User.loadOrCache(userId);
        this.setUser(user);
    }

    public void setTmpUser(String tmpUserId) {
        Person user = TmpUser.load(tmpUserId);
        this.setUser(user);
    }

    public Transformation getTransformer() {
        // A new instance on each call. Subclasses override this to change the shape, and the
        // result applies to both the photo and the placeholder.
        return new RoundedTransform(RADIUS, 0);
    }


    /**
     * person must not be null, because its relationship id is read right away. The placeholder id
     * must be set before the load, since the placeholder is decoded from it. If the load throws,
     * the view shows the placeholder resource as it is.
     */
    public void setUser(Person person) {
        mPerson = person;

        //デフォルトの顔を入れる
        String relationShipId = this.mPerson.getRelationshipId();
        this.setDefaultImageResId(Relationship.getIcon(relationShipId));

        try {
            PicassoBuilder.with(mContext).
                    load(mPerson.getFaceUrl()).
                    fit().transform(getTransformer())
                    .noFade()
                    .placeholder(new BitmapDrawable(getResources(), getTransformer().transform(BitmapFactory.decodeResource(getResources(), mPlaceholderResId))))
                    .into((ImageView) this);
        } catch (Exception e) {
            // An empty face address or an undecodable placeholder: the view shows the placeholder
            // resource, not the image of the person it showed before.
            PicassoBuilder.with(mContext).cancelRequest((ImageView) this);
            this.setImageResource(mPlaceholderResId);
        }
    }

    public void setDefaultImageResId(int resId) {
        mPlaceholderResId = resId;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        setImageBitmap(bitmap);
    }

    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        //任意
    }
}
