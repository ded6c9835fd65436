package jp.sydatro.android.network;

import com.android.volley.toolbox.HurlStack;

/**
 * HTTP stack of the Volley queue (HttpURLConnection).
 */
public class WNHurlStack extends HurlStack {
}
