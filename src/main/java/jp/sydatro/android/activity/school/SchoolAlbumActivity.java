/*
 * Shows one school album as a three-column photo grid with a full-width header, loading its photos
 * through the school/albumDetail request for the album_id extra. A modal loader covers the screen
 * until the success or error callback hides it. On success, the response is parsed into the grid
 * adapter, and the same pass fills urls and itemCodes. A tapped photo opens PhotoViewerActivity
 * with those lists and the photo's position. The is_buyable extra controls the shop button area
 * and the header's expiry date, and it is passed on to the viewer.
 */
package jp.sydatro.android.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.PhotoViewerActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.SchoolAlbumPhotoGridAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNOnClickListener;
import jp.sydatro.android.model.school.SchoolPhoto;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.ToastOnError;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.SydatroShop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAlbumActivity extends WithBarActivity {

  /**
   * getPhotoList fills this and itemCodes side by side, so index i in both lists refers to the
   * same photo. Both stay empty until the request succeeds.
   */
  private ArrayList<String> urls = new ArrayList<>();
  private ArrayList<String> itemCodes = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContents();
    showPhotos();
  }

  @Override
  public void onDestroy() {
    ((RecyclerView) findViewById(R.id.shop_album_photo_grid)).setAdapter(null);
    super.onDestroy();
  }

  private void setContents() {
    setSchoolBar();
    setTitleLabel(getString(R.string.school_album_title));
    // setNaviButtons and setOnClickListener find their views by id, so they run after the content
    // is set. The back button comes from the navi button set up just before its listener.
    setContent(R.layout.activity_school_album);
    setNaviButtons();
    setOnClickListener();

    // The shop area is made visible only when is_buyable is true. Otherwise it keeps whatever
    // visibility the layout gives it.
    if (getIntent().getBooleanExtra("is_buyable", false)) {
      findViewById(R.id.shop_button_area).setVisibility(View.VISIBLE);
    }
  }

  private void setNaviButtons() {
    //noinspection ConstantConditions
    WNImageButton topButton = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null);
    setNaviButtons(new WNImageButton[]{ topButton }, null, null);
  }

  private void setOnClickListener() {
    findViewById(R.id.naviBackButton).setOnClickListener(new WNOnClickListener(this) {
      @Override
      protected void onClickView(View v) {
        finish();
      }
    });

    findViewById(R.id.shop_button).setOnClickListener(new WNOnClickListener(this) {
      @Override
      protected void onClickView(View v) {
        showSydatroShop();
      }
    });
  }

  private void showSydatroShop() {
    // The album id from the opening Intent is passed on to the shop.
    SydatroShop.newInstance(this)
        .putAlbumId(getIntent().getStringExtra("album_id"))
        .start();
  }

  private void showPhotos() {
    final WNModalLoader loader = new WNModalLoader(this);
    // Both callbacks hide the loader, so it closes on success and on error alike.
    loader.show();
    SydatroNetworkRequest.getInstance().post(
        this,
        "school/albumDetail",
        getAlbumDetailParams(),
        new WNEventListener(this, new WNEventListenerInterface() {
          @Override
          public void onSuccess(Object response) {
            loader.hide();
            renderGrid(response);
          }

          @Override
          public void onError(String errorCode, Object response) {
            loader.hide();
            ToastOnError.show(SchoolAlbumActivity.this, response);
          }
        })
    );
  }

  private Map<String, String> getAlbumDetailParams() {
    Map<String, String> params = new HashMap<>();
    params.put("album_id", getIntent().getStringExtra("album_id"));
    return params;
  }

  private void renderGrid(Object response) {
    SchoolAlbumPhotoGridAdapter adapter = new SchoolAlbumPhotoGridAdapter(
        SchoolAlbumActivity.this,
        getPhotoList(response),
        getHeader(),
        getOnSchoolPhotoClick());
    RecyclerView gridView = (RecyclerView) findViewById(R.id.shop_album_photo_grid);
    gridView.setLayoutManager(getGridLayoutManager(adapter));
    gridView.setAdapter(adapter);
  }

  private List<SchoolPhoto> getPhotoList(Object response) {
    List<SchoolPhoto> photos = new ArrayList<>();
    try {
      // The response is expected to be a JSONObject that holds data.photos.
      JSONArray photosArray = ((JSONObject) response).getJSONObject("data").getJSONArray("photos");
      for (int i = 0; i < photosArray.length(); ++i) {
        SchoolPhoto photo = new SchoolPhoto(photosArray.getJSONObject(i));
        photos.add(photo);
        urls.add(photo.image_url);
        itemCodes.add(photo.item_code);
      }
    } catch (JSONException e) {
      ExceptionReport.log(e);
    }
    return photos;
  }

  private View getHeader() {
    View header = getLayoutInflater().inflate(R.layout.row_school_album_header, null);
    ((TextView) header.findViewById(R.id.school_album_title)).setText(getIntent().getStringExtra("title"));
    ((TextView) header.findViewById(R.id.school_album_quantity)).setText(getIntent().getStringExtra("quantity"));
    // The expiry date appears in the header only for buyable albums, which is the same flag that
    // shows the shop area.
    if (isBuyable()) {
      TextView expireOnView = (TextView) header.findViewById(R.id.school_album_expire_on);
      expireOnView.setText(getIntent().getStringExtra("expire_on"));
      expireOnView.setVisibility(View.VISIBLE);
    }
    return header;
  }

  private GridLayoutManager getGridLayoutManager(final SchoolAlbumPhotoGridAdapter adapter) {
    // Three columns, with the header stretched across all of them by the span lookup below.
    final GridLayoutManager manager = new GridLayoutManager(this, 3);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        // The header takes the full span count, 3, and each photo takes 1, so photos fill rows of
        // three under the header.
        return adapter.isHeaderPosition(i) ? manager.getSpanCount() : 1;
      }
    });
    return manager;
  }

  private WNOnClickListener getOnSchoolPhotoClick() {
    return new WNOnClickListener(this) {
      @Override
      protected void onClickView(View v) {
        // The clicked view's tag has to hold an Integer, which becomes the start position in the
        // viewer.
        startPhotoViewer((Integer) v.getTag());
      }
    };
  }

  private boolean isBuyable() {
    return getIntent().getBooleanExtra("is_buyable", false);
  }

  private void startPhotoViewer(int position) {
    Intent intent = new Intent(this, PhotoViewerActivity.class);
    intent.putExtra("position", position);
    intent.putStringArrayListExtra("fileUrls", urls);
    intent.putStringArrayListExtra("itemCodes", itemCodes);
    // The viewer opens with downloads turned off and a bottom counter, and it gets the buy flag
    // and album id for the shop path.
    intent.putExtra("disableDownload", true);
    intent.putExtra("has_bottom_counter", true);
    intent.putExtra("is_buyable", isBuyable());
    intent.putExtra("album_id", getIntent().getStringExtra("album_id"));
    startActivity(intent);
  }
}
