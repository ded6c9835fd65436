/*
 * Pages through a list of image URIs, creating a zoomable PhotoView for each page and adding it to
 * the container directly. The loading path depends on the URI string: http-prefixed strings load
 * asynchronously through Picasso, content URIs are decoded synchronously from the numeric id in
 * their last path segment, and any other string is read as a file path and resampled. Each page's
 * view doubles as its key object.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.util.FileSystem;

public class PhotoViewerAdapter extends PagerAdapter {
     
	private static final String TAG = PhotoViewerAdapter.class.getSimpleName();
	private Context mContext;
    private List<Uri> mItems;
  
    public PhotoViewerAdapter(Context context, List<Uri> items) {  
        this.mContext = context;  
        this.mItems = items;  
    } 
   
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
    	// instantiateItem returns the view itself as the key, so equality with the object
    	// identifies the page.
    	return (view.equals (object));
    }  
   
    @Override  
    public int getCount() {  
        return this.mItems.size();  
    }  
   
    @Override  
    public View instantiateItem(ViewGroup container, int position) {  
    	
    	Uri uri = getItem(position);
    	
		PhotoView iv = new PhotoView(mContext);
		// 非同期
		if ( uri.toString().matches("http.*") ) {
			PicassoBuilder.with(mContext).load(uri.toString()).noFade().into(iv);
		}
		// 同期
		else {
			if ( uri.toString().matches("content://.*") ) {
				// The last path segment is parsed as an int, so it must be a plain number.
				String imageId = uri.getLastPathSegment();
				
				Bitmap bitmap = FileSystem.getThumbBitmapWithMatrixFromId(mContext, Integer.parseInt(imageId));
				iv.setImageBitmap(bitmap);
			} else {
	    		try {
	    			Bitmap bitmap = FileSystem.getResampledBitmapFromFile(mContext, 500, new File(uri.toString()), true);
	    			iv.setImageBitmap(bitmap);
				} catch (IOException e) {
	    			// On failure the error is logged and the page still gets added, with no image.
	    			ExceptionReport.log(e);
				}
			}
        }
      
	    container.addView(iv); 
        return iv;  
    }  
       
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
    	container.removeView((View)object);
    }

	public Uri getItem(int position) {
        return this.mItems.get(position);
    }
}
