/*
 * Builds a square tile for one album in a post form's album picker, showing the album title and
 * its main photo as a thumbnail. The thumbnail button carries the Album as its tag and reports
 * clicks to the parent fragment, which can then change the tile's selection through setSelected or
 * clear.
 */
package jp.sydatro.android.view.post;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.post.PostFormAlbumFragment;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Album;
import jp.sydatro.android.model.Photo;

public class SelectAlbumView extends FrameLayout {
    private static final String TAG = SelectAlbumView.class.getSimpleName();

    public boolean isSelected = false;

    private PostFormAlbumFragment mParentFragment;

    private WNImageButton mThumbImageButton;

    public SelectAlbumView(final PostFormAlbumFragment parent, Album album) {
        // The context comes from parent.getActivity(), so the fragment must be attached when the
        // tile is built.
        super(parent.getActivity());

        mParentFragment = parent;

        LayoutInflater.from(parent.getActivity()).inflate(R.layout.view_post_select_album, this);

        mThumbImageButton = (WNImageButton) findViewById(R.id.thumbImageButton);
        // The tag lets the fragment's click handler read which album was tapped.
        mThumbImageButton.setTag(album);

        ((TextView) findViewById(R.id.albumTitle)).setText(album.title);

        Photo mainPhoto = album.findMainPhoto();
        if (mainPhoto != null) {
            WNImageView iv = (WNImageView) findViewById(R.id.thumbImageView);
            String url = mainPhoto.getUrl("photo", "m");
            // The load is skipped for an empty URL, and the thumbnail then keeps the layout's own
            // image.
            if (!url.equals("")) {
                PicassoBuilder
                        .with(parent.getActivity())
                        .load(url)
                        .noFade()
                        .config(Bitmap.Config.RGB_565)
                        .into(iv);
            }
        }
        setOnClickListener();
    }

    @Override
    public void setSelected(boolean v) {
        // Keeps the public flag and the button's selected state in step; super.setSelected is not
        // called, so the frame's own selected state does not change.
        isSelected = v;
        mThumbImageButton.setSelected(v);
    }

    public void clear() {
        setSelected(false);
    }

    @SuppressWarnings({"SuspiciousNameCombination", "SameParameterValue"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height too, so the tile is square: 300 px wide gives 300
        // px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    protected void setOnClickListener() {
        // The parent fragment itself is the click listener for the thumbnail.
        mThumbImageButton.setOnClickListener(mParentFragment);
    }
}
