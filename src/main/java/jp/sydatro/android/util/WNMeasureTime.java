/*
 * Keeps a timestamp taken at construction and reset on each show call, and counts those calls.
 */
package jp.sydatro.android.util;

public class WNMeasureTime {
	
	@SuppressWarnings("unused")
	private static final String TAG = Moment.class.getSimpleName();
	
	long srcTime;
	
	int counter = 0;
	
	public WNMeasureTime () {
		srcTime = System.currentTimeMillis();
	}
	
	public void show(){
		calc( null);
	}
	
	public void show(String desc){
		calc( desc);
	}
	
	private void calc(String desc){
		counter++;
		long currentTime = System.currentTimeMillis();
		
		// The timestamp is reset each call, so consecutive calls mark intervals from the previous
		// call.
		srcTime = currentTime;
	}

}
