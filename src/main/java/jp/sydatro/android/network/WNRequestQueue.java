/*
 * add raises an AtomicInteger before passing the request on to Volley, and a listener registered
 * in the constructor lowers it when Volley reports the request finished, so the two always move in
 * pairs for each request.
 */
package jp.sydatro.android.network;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * RequestQueue that counts the requests added and not finished yet.
 */
public class WNRequestQueue extends RequestQueue {
	/**
	 * Atomic because add may run on any caller's thread while finish callbacks come from Volley's
	 * own threads.
	 */
	private final AtomicInteger mCurrentRequests = new AtomicInteger();

	public WNRequestQueue(Cache cache, Network network, int threadPoolSize) {
		super(cache, network, threadPoolSize);
		addRequestFinishedListener(new RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				mCurrentRequests.decrementAndGet();
			}
		});
	}

	@Override
	public <T> Request<T> add(Request<T> request) {
		mCurrentRequests.incrementAndGet();
		return super.add(request);
	}

	/**
	 * Only a snapshot: the count can change right after it is read.
	 */
	public int getCurrentRequestsSize() {
		return mCurrentRequests.get();
	}
}
