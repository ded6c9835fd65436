/*
 * Checks a list of runtime permissions and runs the subclass's process() once all are granted, or
 * else asks the user for the missing ones. Callers chain necessaryPerm and deniedMessageId, then
 * call exec. The host must pass its permission result to onRequestPermissionResult with the same
 * request code. The permission list is shared state: exec trims it to the ungranted entries, and
 * requestPermissions sends that list through the fragment if one was given, otherwise through the
 * activity.
 */
package jp.sydatro.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.lib.WNSnackBar;

public abstract class PermissionHandler {
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Permissions to check. After a request it holds only the ones that were not yet granted, so a
     * later exec checks just those.
     */
    private List<String> mPermList = new ArrayList<>();
    private int mRequestCode = 0;
    private int mDeniedMessageId = 0;


    protected PermissionHandler(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    protected PermissionHandler(Fragment fragment, Activity activity, int requestCode){
        mFragment = fragment;
        mActivity = activity;
        mRequestCode = requestCode;
    }

    protected abstract void process();


    public PermissionHandler necessaryPerm(String perm){
        mPermList.add(perm);
        return this;
    }

    public PermissionHandler deniedMessageId(int id){
        mDeniedMessageId = id;
        return this;
    }

    public void exec(){
        List<Boolean> permGrantedList = new ArrayList<>();

        for (String perm :  mPermList) {
            permGrantedList.add(isGranted(perm));
        }

        // An empty list counts as complete, so a handler with no permissions runs process() at
        // once.
        if(complete(permGrantedList)){
            process();
            return;
        }

        // Only request the permissions that are not granted yet
        for (int idx = permGrantedList.size()-1; idx >= 0; idx--) {
            // Entries are removed from the end backwards, so removing by index never shifts an
            // entry still to be visited. For [granted, denied, granted] it removes index 2, then
            // index 0, which leaves only the denied permission.
            if(permGrantedList.get(idx)){
                mPermList.remove(idx);
            }
        }

        requestPermissions(mRequestCode);

    }

    /**
     * Results with another request code are ignored, so one host can forward every result to
     * several handlers. A single denied entry shows the message set by deniedMessageId instead of
     * running process().
     */
    public void onRequestPermissionResult(int requestCode, int[] grantResults) {
        if(requestCode != mRequestCode || grantResults == null){
            return;
        }

        for (int grant: grantResults) {
            if(grant == PackageManager.PERMISSION_DENIED){
                onDenied(mActivity.getString(mDeniedMessageId));
                return;
            }
        }

        process();
    }

    protected void onDenied(String deniedMessage) {
        // The snackbar is anchored on the first child of the activity's content view.
        View view = ((ViewGroup) ((mActivity).findViewById(android.R.id.content))).getChildAt(0);
        WNSnackBar.INSTANCE.makeOpenSetting(mActivity, view, deniedMessage, WNSnackBar.Duration.LENGTH_LONG).show();
    }

    private boolean isOnFragment(){
        return null != mFragment;
    }

    private boolean isGranted(String perm){
        return ContextCompat.checkSelfPermission(mActivity, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean complete(List<Boolean> permGrantedList){
        for (Boolean granted: permGrantedList) {
            if(!granted){
                return false;
            }
        }
        return true;
    }

    private void requestPermissions(int requestCode){

        // When built with a fragment, the request goes through the fragment, so the result is
        // delivered to that fragment's callback rather than to the activity's.
        if(isOnFragment()){
            mFragment.requestPermissions(mPermList.toArray(new String[mPermList.size()]), requestCode);
        }else{
            ActivityCompat.requestPermissions(mActivity, mPermList.toArray(new String[mPermList.size()]), requestCode);
        }

    }
}
