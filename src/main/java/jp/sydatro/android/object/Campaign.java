/*
 * Reads one campaign definition, stored as JSON under the "campaign" status key, and uses it to
 * decide whether the campaign is running and to build its banner view and popup. Banner taps and
 * the popup's detail action both go through openDetail. It takes the banner or popup URL when that
 * is not empty and falls back to the shared detail_url, then chooses how to open it from the URL's
 * prefix. Banner taps are also sent to three trackers. The size helpers scale the banner's stored
 * height to the screen width minus 20dp, and they need the context to be an Activity.
 */
package jp.sydatro.android.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.popup.CampaignBannerPopup;
import jp.sydatro.android.util.popup.CampaignPopup;
import jp.sydatro.android.util.popup.CampaignPopupWithNextButton;
import jp.sydatro.android.util.puree.tracker.EventTracker;
import jp.sydatro.android.util.tracker.AWSTracker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    private static final String TAG = Campaign.class.getSimpleName();

    /**
     * Only this value selects the banner popup. Any other popup_type, including the empty string
     * optString gives when the key is absent, selects the popup with a next button.
     */
    private static final String POPUP_TYPE_BANNER = "1";

    /**
     * All campaign values are kept as the raw JSON strings. The numeric ones are parsed only when
     * a getter needs them.
     */
    private String campaign_name;
    private String date_start;
    private String date_end;
    private String popup_url;
    private String popup_height;
    private String banner_url;
    private String banner_width;
    private String banner_height;
    private String detail_url;
    private String detail_title;
    private String popup_detail_url;
    private String banner_detail_url;
    private String popup_type;

    private Context mContext;

    public Campaign(Context context) {
        mContext = context;

        // With no stored value, or an empty one, every field stays null, so enable, hasPopup and
        // hasBanner all return false.
        String val = Status.getVal("campaign");
        if (val != null && !val.equals("")) {
            try {
                parseJson(val);
            } catch (JSONException e) {
                // parseJson assigns fields one by one, so a failure can leave earlier fields set.
                // Clearing these fields makes isCampaign, hasPopup and hasBanner report false.
                campaign_name = date_start = date_end = popup_url = popup_height = banner_url = banner_width = banner_height = null;
                ExceptionReport.log(e);
            }
        }
    }

    public String getCampaignName() {
        return campaign_name;
    }

    public String getBannerDetailUrl() {
        return banner_detail_url;
    }

    public String getPopupUrl() {
        return popup_url;
    }

    public int getPopupHeight() {
        // A missing or non-numeric height is passed with 0 as the fallback value.
        return WNCommonUtil.parseInt(popup_height, 0);
    }

    //キャンペーン判定
    public boolean enable() {
        // The campaign is on when it has a name and start <= now <= end, with both ends inclusive.
        // Moment.compare's result is read as a comparator sign.
        return isCampaign() &&
                Moment.compare(date_start, Moment.getFormattedCurrentTimestamp()) <= 0 &&
                Moment.compare(date_end, Moment.getFormattedCurrentTimestamp()) >= 0;
    }

    private boolean isCampaign() {
        return campaign_name != null && !campaign_name.equals("");
    }

    public boolean hasPopup() {
        return popup_url != null && !popup_url.equals("");
    }

    public boolean hasBanner() {
        return banner_url != null && !banner_url.equals("");
    }

    public boolean isShown() {
        // The flag key is the campaign name plus "Popup", so a campaign named "spring" reads
        // "springPopup". Only the value "1" counts as shown.
        String valCampaign = Status.getVal(campaign_name + "Popup");
        return valCampaign != null && valCampaign.equals("1");
    }

    public ImageView createBanner() {
        ImageView iv = new ImageView(mContext);
        //クリック処理
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner tap prefers banner_detail_url and falls back to detail_url.
                openDetail(banner_detail_url, detail_url);

                String eventName = "CampaignBannerTap";
                // The same event name and campaign name go to three separate trackers, each with
                // the page set to "Config".
                WNTracker.sendRawEvent("Config", campaign_name, eventName);
                AWSTracker.builder()
                        .name(eventName)
                        .attr("page", "Config")
                        .attr("campaign_name", campaign_name)
                        .build()
                        .send();
                new EventTracker(eventName)
                        .addParam("page", "Config")
                        .addParam("campaign_name", campaign_name)
                        .track();
            }
        });
        // The image loads asynchronously into the view that is returned, with no fade-in.
        PicassoBuilder.with(mContext)
                .load(banner_url)
                .noFade()
                .into(iv);

        return iv;
    }

    private void openDetail(final String mainUrl, final String subUrl) {
        // isNotEmpty treats null and "" alike, so an optional URL missing from the JSON falls back
        // to subUrl.
        String url = StringUtils.isNotEmpty(mainUrl) ? mainUrl : subUrl;
        // Each pattern is anchored with ^, so it matches only a prefix. The if-chain below tests
        // them in order, and the first match wins.
        Matcher m = Pattern.compile("^market://").matcher(url);
        Matcher m2 = Pattern.compile("^browser://").matcher(url);
        Matcher m3 = Pattern.compile("^function://").matcher(url);
        Matcher m4 = Pattern.compile("^https://q4nb3\\.app\\.goo\\.gl/").matcher(url);

        if (m.find()) {
            try {
                // If no app can open the market URL, the exception is caught and an error dialog
                // is shown instead.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                WNAlertDialog.show(mContext, "エラー", "Playストアアプリがインストールされていません。");
            }
        } else if (m2.find()) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("browser://", "http://"))));
        } else if (m3.find()) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        } else if (m4.find()) {
            // URLs with this fixed host prefix open externally through ACTION_VIEW rather than in
            // the in-app web view.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            // Every other URL opens in-app, with detail_title as the page title.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("pageTitle", detail_title);
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }
    }

    public int getBannerWidthPx() {
        // mContext must be an Activity, or this cast throws. Example: a 1080px-wide screen at
        // density 3 gives 1080 - 60 = 1020.
        DisplayMetrics dm = WNCommonUtil.getDisplayMetrics((Activity) mContext);

        return (dm.widthPixels - WNCommonUtil.convertDpToPixel((Activity) mContext, 20));
    }

    public int getBannerHeightPx() {
        // Keeps the source aspect ratio at the display width. A 600x200 banner on a width of 1020
        // gives 200 * 1020 / 600 = 340; the value is computed in double and truncated.
        int bannerWidth = Integer.valueOf(banner_width);
        int bannerHeight = Integer.valueOf(banner_height);
        int displayWidth = getBannerWidthPx();
        return (int) ((double) bannerHeight * (double) displayWidth / (double) bannerWidth);
    }

    /**
     * The first ten keys are required, and a missing one throws JSONException. The last three use
     * optString and become "" when absent.
     */
    private void parseJson(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.campaign_name = data.getString("campaign_name");
        this.date_start = data.getString("date_start");
        this.date_end = data.getString("date_end");
        this.popup_url = data.getString("popup_url");
        this.popup_height = data.getString("popup_height");
        this.banner_url = data.getString("banner_url");
        this.banner_width = data.getString("banner_width");
        this.banner_height = data.getString("banner_height");
        this.detail_url = data.getString("detail_url");
        this.detail_title = data.getString("detail_title");
        this.popup_detail_url = data.optString("popup_detail_url");
        this.banner_detail_url = data.optString("banner_detail_url");
        this.popup_type = data.optString("popup_type");
    }

    public CampaignPopup createPopup() {
        // Both popup kinds get the same listener, which opens popup_detail_url or, failing that,
        // detail_url.
        return isBannerPopup() ?
                new CampaignBannerPopup(mContext, getDetailOpener(), this) :
                new CampaignPopupWithNextButton(mContext, getDetailOpener(), this);
    }

    private boolean isBannerPopup() {
        return POPUP_TYPE_BANNER.equals(popup_type);
    }

    private WNSimpleListener getDetailOpener() {
        return new WNSimpleListener() {
            @Override
            public void exec() {
                openDetail(popup_detail_url, detail_url);
            }
        };
    }
}
