/*
 * Shows one or more images in a swipeable pager, with optional page counters, a save-to-gallery
 * menu item and a shop button. onCreate builds the image list from the launching intent and hands
 * it to the adapter. It uses the first source present among a single URL, a tweet, a list of URL
 * strings or media store ids. The counter text, the gallery save and the shop item lookup all read
 * that adapter through the pager's current index. Saving goes through a permission handler that is
 * created on first use and kept, so permission results can be routed back to it.
 */
package jp.sydatro.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.adapter.PhotoViewerAdapter;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.model.Photo;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.FileSystem;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.PhotoDownloadAndSaver;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.SydatroShop;

public class PhotoViewerActivity extends WNActivity implements View.OnClickListener {
    private static final String TAG = "PhotoViewerActivity";

    /**
     * Built in setViewPager during onCreate; setCounter and saveToGallery read it, so it must be
     * set before any counter update or save.
     */
    private PhotoViewerAdapter mAdapter;
    /**
     * Null until the first save request; onRequestPermissionsResult ignores results while it is
     * null.
     */
    private PermissionHandler mPermHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        System.gc();
        setViewPager();
        setOnClickListener();
    }

    private void setViewPager() {
        String singleImageUrl;
        Boolean disableDownload;
        Boolean hasTopCounter;
        Boolean hasBottomCounter;
        Boolean isBuyable;
        // Stays 0 in the single-URL case, so the pager opens on its only page.
        int position = 0;

        Intent intent = getIntent();

        singleImageUrl = intent.getStringExtra("singleImageUrl");
        disableDownload = intent.getBooleanExtra("disableDownload", false);

        hasBottomCounter = intent.getBooleanExtra("has_bottom_counter", false);
        hasTopCounter = intent.getBooleanExtra("has_top_counter", false);
        isBuyable = intent.getBooleanExtra("is_buyable", false);

        // The bottom counter can appear only when downloads are disabled and the caller asked for
        // it; in that case the button that opens the save menu is hidden.
        if(disableDownload){
            findViewById(R.id.actionMenuButton).setVisibility(View.GONE);

            if(hasBottomCounter) {
                findViewById(R.id.photo_bottom_counter).setVisibility(View.VISIBLE);
            }
        }

        if(isBuyable) {
            findViewById(R.id.shop_button).setVisibility(View.VISIBLE);
        }

        if(hasTopCounter) {
            findViewById(R.id.photo_top_counter).setVisibility(View.VISIBLE);
        }

        // Without a single URL, the sources are tried in order: tweet, then fileUrls, then
        // originalImageIds. Only the first non-null one is used, and if none is present the pager
        // gets an empty list.
        if(singleImageUrl == null) {
            ArrayList<Uri> photos = new ArrayList<Uri>();

            Tweet tweet = (Tweet) intent.getSerializableExtra("tweet");
            List<String> fileUrls = intent.getStringArrayListExtra("fileUrls");
            long[] originalImageIds = intent.getLongArrayExtra("originalImageIds");

            if(tweet != null) {
                photos = createPhotoArray(tweet);
            } else if(fileUrls != null){
                for (String fileUrl : fileUrls) {
                    photos.add(Uri.parse(fileUrl));
                }
            } else if(originalImageIds != null) {
                for (int i = 0; i < originalImageIds.length; i++) {
                    // Each media store id is resolved to a URI, keeping the order of the id array.
                    final Uri uri = FileSystem.getMediaUriById(originalImageIds[i], 1);
                    photos.add(uri);
                }
            }

            mAdapter = new PhotoViewerAdapter(this, photos);

            // The starting page comes from the intent, default 0, and the counter is set now so it
            // is right before any scroll event. For example position 2 with five photos formats
            // photo_counter with 3 and 5.
            position = intent.getIntExtra("position", 0);

            setCounter(position);
        } else {
            ArrayList<Uri> photos = new ArrayList<Uri>();
            Uri uri = Uri.parse(singleImageUrl);
            photos.add(uri);

            mAdapter = new PhotoViewerAdapter(this, photos);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.photosViewPager);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(onPageChange());
    }

    private ViewPager.OnPageChangeListener onPageChange(){
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {}

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The counter follows onPageScrolled, which reports the index of the leftmost
                // visible page while dragging, so the number can change before a swipe settles;
                // onPageSelected is left empty.
                setCounter(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        };
    }

    /**
     * Formats a 1-based index against the adapter size and writes the same text to both counters
     * whether or not they are visible, so both views must exist in the layout.
     */
    private void setCounter(int i) {
        String text = getString(R.string.photo_counter, i + 1, mAdapter.getCount());

        final TextView topCounter = (TextView) findViewById(R.id.photo_top_counter);
        topCounter.setText(text);

        final TextView bottomCounter = (TextView) findViewById(R.id.photo_bottom_counter);
        bottomCounter.setText(text);
    }

    private void setOnClickListener() {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.actionMenuButton).setOnClickListener(this);
        findViewById(R.id.shop_button).setOnClickListener(this);
    }

    /**
     * Collects image URIs for a tweet: the single-file meta key first, then the comma-separated
     * multi-file key. Each name becomes a full URL through Photo.getUrl with type photo and size
     * l. The meta lookup must return an empty string rather than null, since equals is called on
     * it directly. For example "a.jpg,b.jpg" adds two URIs in that order.
     */
    private ArrayList<Uri> createPhotoArray(Tweet tweet) {
        ArrayList<Uri> photos = new ArrayList<Uri>();
        Uri uri;

        //single image
        String url = tweet.getMetaValueByKey("s3filename");
        if (!url.equals("")) {
            uri = Uri.parse(Photo.getUrl(tweet.user_id, url, "photo", "l"));
            photos.add(uri);
        }

        //multiple image
        url = tweet.getMetaValueByKey("s3filenames");
        if (!url.equals("")) {
            String[] urls = url.split(",");
            for (int i = 0; i < urls.length; i++) {
                uri = Uri.parse(Photo.getUrl(tweet.user_id, urls[i], "photo", "l"));
                photos.add(uri);
            }
        }

        // postFiles is used only when neither meta key gave a URL. A null postFiles finishes the
        // activity but still returns the empty list, so setViewPager can complete.
        if (photos.size() == 0){
            if (tweet.postFiles == null){
                // この投稿には画像が添付されていないかもしれない
                finish();
                return photos;
            }

            if (tweet.postFiles.length > 0) {
                for (int i = 0; i < tweet.postFiles.length; i++) {
                    uri = Uri.parse(tweet.postFiles[i].toString());
                    photos.add(uri);
                }
            }
        }

        return photos;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            finish();
        } else if(v.getId() == R.id.actionMenuButton){
            openOptionsMenu();
        } else if(v.getId() == R.id.shop_button){
            startShop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = super.onCreateOptionsMenu(menu);
        // Item id 1 is the id onOptionsItemSelected maps to the permission-checked save.
        menu.add(0, 1, 0, "ギャラリーに保存")
                .setIcon(android.R.drawable.ic_menu_gallery);
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                startSelectPhotoWithPermission();
                break;
            case 2:
                WNAlertDialog.show(this, "delete", "delete");
                break;
        }

        // Returning true marks every selection as consumed, including ids not listed in the
        // switch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the request code and grant results; the handler decides whether they belong to
        // it.
        if (mPermHandler != null) mPermHandler.onRequestPermissionResult(requestCode, grantResults);
    }

    private void saveToGallery() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.photosViewPager);
        // Saves the page the pager shows now, looked up by index in the adapter.
        final Uri uri = mAdapter.getItem(viewPager.getCurrentItem());

        PhotoDownloadAndSaver.INSTANCE.saveToGallery(this, uri.toString());
    }

    private void startShop() {
        // A single item_code from the intent takes priority. Otherwise itemCodes is indexed by the
        // current page, so it must then hold one entry per photo in the same order.
        String itemCode = getIntent().getStringExtra("item_code");

        if(itemCode == null){
            final ViewPager viewPager = (ViewPager) findViewById(R.id.photosViewPager);
            final ArrayList<String> itemCodes = getIntent().getStringArrayListExtra("itemCodes");
            itemCode = itemCodes.get(viewPager.getCurrentItem());
        }

        SydatroShop.newInstance(this)
                .putItemCode(itemCode)
                .putAlbumId(getIntent().getStringExtra("album_id"))
                .start();
    }

    private void startSelectPhotoWithPermission() {
        // The handler is built once and reused, so every tap shares one request code. process()
        // runs the save once WRITE_EXTERNAL_STORAGE is granted.
        if (mPermHandler == null) {
            mPermHandler = new PermissionHandler(this, GlobalVars.PERMISSION_REQUEST_PHOTO_STORAGE) {
                @Override
                protected void process() {
                    saveToGallery();
                }
            }.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE")
            .deniedMessageId(R.string.message_select_photo_permission_denied);
        }

        // exec runs on every tap, so the permission check repeats even though the handler is
        // reused.
        mPermHandler.exec();
    }
}
