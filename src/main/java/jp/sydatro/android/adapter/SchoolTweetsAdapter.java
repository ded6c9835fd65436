/*
 * Shows school posts in a list, each post being a SchoolTweet that is either copied in from a list
 * at construction or parsed from a JSON array with Gson. getView inflates a row only when no
 * recycled view is supplied and caches its child views in a ViewHolder stored as the view's tag.
 * It then binds the school icon, an optional main image, the title, a relative post time, the text
 * and the like state. Clicks on the main image and the like button go to the hosting
 * SchoolTopActivity, which reads the image URL or object id placed in each view's tag.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.SchoolTopActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.SchoolTweet;
import jp.sydatro.android.util.Moment;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolTweetsAdapter extends ArrayAdapter<SchoolTweet> {
    private final static String TAG = SchoolTweetsAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Only context and resource reach the superclass, which keeps its own item list; the given
     * objects are appended to it one by one, and a null list leaves the adapter empty.
     */
    public SchoolTweetsAdapter(Context context, int resource, int textViewResourceId, List<SchoolTweet> objects) {
        super(context, resource);
        mContext = context;
        if (objects != null) {
            for (SchoolTweet tweet : objects) {
                add(tweet);
            }
        }
    }

    /**
     * Each element is turned back into a JSON string and parsed on its own, so a malformed element
     * is logged and skipped while the others are still added; an empty array adds nothing but
     * still triggers one notifyDataSetChanged.
     */
    public void addJsonListToOwn(JSONArray schoolTweets) {
        Gson gson = new Gson();
        for (int i = 0; i < schoolTweets.length(); i++) {
            try {
                SchoolTweet tweet = gson.fromJson(schoolTweets.get(i).toString(), SchoolTweet.class);
                add(tweet);
            } catch (JsonSyntaxException e) {
                ExceptionReport.log(e);
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_school_tweets, null);

            holder.imgSchoolIcon = (WNImageView) view.findViewById(R.id.imgSchoolIcon);
            holder.imgMainImage = (WNImageView) view.findViewById(R.id.imgMainImage);
            holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            holder.txtPostTime = (TextView) view.findViewById(R.id.txtPostTime);
            holder.txtTweet = (TextView) view.findViewById(R.id.txtTweet);
            holder.btnLike = (WNImageButton) view.findViewById(R.id.btnLike);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SchoolTweet tweet = getItem(position);

        // The icon address comes from the tweet's school id, see getSchoolIconUri.
        PicassoBuilder.with(mContext)
                .load(getSchoolIconUri(tweet.getSchool_id()))
                .noFade()
                .into(holder.imgSchoolIcon);

        // Clearing the drawable first keeps a recycled row from showing the previous post's
        // picture while the new one loads or when this post has none.
        holder.imgMainImage.setImageDrawable(null);
        try {
            String image_uri = tweet.getImage_url();
            Log.i(TAG, String.valueOf(image_uri));
            // A null or empty image URL hides the image view entirely.
            if (image_uri == null || image_uri.equals("")) {
                holder.imgMainImage.setVisibility(View.GONE);
            } else {

                PicassoBuilder.with(mContext)
                        .load(image_uri)
                        .noFade()
                        .into(holder.imgMainImage);

                // The URL in the tag lets the activity's shared click handler tell which picture
                // was tapped.
                holder.imgMainImage.setTag(image_uri);
                // The cast requires the context to be a SchoolTopActivity; if it is not, the
                // exception is caught below and the image is hidden.
                holder.imgMainImage.setOnClickListener((SchoolTopActivity)mContext);
                holder.imgMainImage.setVisibility(View.VISIBLE);
            }
        } catch(Exception e){
            ExceptionReport.log(e);
            holder.imgMainImage.setVisibility(View.GONE);
        }

        holder.txtTitle.setText(tweet.getTitle());
        // The stored post date string is parsed into a date and then shown as an interval from
        // now.
        holder.txtPostTime.setText(Moment.dateIntervalForDisplay(Moment.dateFromString(tweet.getPost_date())));
        holder.txtTweet.setText(tweet.getTweet());

        // Only the string "1" marks the post as liked; both branches set the state because a
        // recycled button may still carry the last row's selection.
        if (tweet.getLiked().equals("1")) {
            holder.btnLike.setSelected(true);
        } else {
            holder.btnLike.setSelected(false);
        }

        // The object id in the tag tells the activity's click handler which post the like applies
        // to.
        holder.btnLike.setTag(tweet.getObject_id());
        holder.btnLike.setOnClickListener((SchoolTopActivity) mContext);

        return view;
    }

    private String getSchoolIconUri(String schoolId) {
        // Protocol and host come from GlobalVars, and the school id is appended to the file name,
        // so id 12 gives a path ending in school12.png.
        return String.format("%s://%s/common/images/school/school%s.png", GlobalVars.protocol, GlobalVars.host, schoolId);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        WNImageView imgSchoolIcon;
        WNImageView imgMainImage;
        TextView txtTitle;
        TextView txtPostTime;
        TextView txtTweet;
        WNImageButton btnLike;
    }
}
