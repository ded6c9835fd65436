/*
 * A grid cell for one family member. It shows the person's status label and color, relationship,
 * name and face, and rings the face for the signed-in user or another registered user. The status
 * comes from getStatus, based on the signed-in user's id and the person's kind, and indexes the
 * shared status string and color tables. A tap on the face area is passed to the listener along
 * with the rendered person.
 */
package jp.sydatro.android.view.family;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.model.Relationship;
import jp.sydatro.android.model.TmpUser;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.WNCommonUtil;

public class PersonView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = PersonView.class.getSimpleName();
    protected int MP = ViewGroup.LayoutParams.MATCH_PARENT;

    protected Person mPerson;
    protected Context mContext;
    /**
     * Filled once in the constructor from the inflated layout, so subclasses and render can reach
     * the views without repeated lookups.
     */
    protected ViewHolder mHolder;
    protected FamilyActivity.viewOnClickListener mListener;

    public PersonView(Context context, FamilyActivity.viewOnClickListener listener) {
        super(context);
        LayoutInflater.from(context). inflate(R.layout.grid_item_family_person, this);
        this.mContext = context;
        this.mListener = listener;
        setHolder();
    }

    protected void setHolder() {
        mHolder = new ViewHolder();
        mHolder.status = (TextView) findViewById(R.id.familyStatus);
        mHolder.relationship = (TextView) findViewById(R.id.relationship);
        mHolder.name = (TextView) findViewById(R.id.name);
        mHolder.relationImage = (WNImageView) findViewById(R.id.relationImage);
        mHolder.faceImage = (WNFaceImageView) findViewById(R.id.faceImage);
        mHolder.faceImageArea = (FrameLayout) findViewById(R.id.faceImageArea);
    }

    public void render(Person person) {

        mPerson = person;
        // The status number indexes both Person.STATUS_STRING_IDS and Person.STATUS_COLOR, so
        // every value getStatus returns must be a valid index into both.
        int statusNumber = getStatus(mPerson);
        mHolder.status.setText(mContext.getString(Person.STATUS_STRING_IDS[statusNumber]));
        mHolder.status.setTextColor(ResourcesCompat.getColor(getResources(), Person.STATUS_COLOR[statusNumber], null));
        mHolder.relationship.setText(Relationship.getName(mPerson.getRelationshipId()));
        mHolder.name.setText(mPerson.getName());
        mHolder.faceImage.setVisibility(View.VISIBLE);
        mHolder.faceImage.setUser(mPerson);
        
        // The ring is sized to 71dp on each side. The cast requires the context to be an Activity.
        int faceImageSize = WNCommonUtil.convertDpToPixel((Activity) mContext, 71);

        // Self gets a green ring and other registered users an orange ring. Others get none.
        if(statusNumber == Person.STATUS_ME) {
            mHolder.faceImageArea.addView(getGreenCircle(), faceImageSize, faceImageSize);
        }

        if(statusNumber == Person.STATUS_ACTIVE) {
            mHolder.faceImageArea.addView(getOrangeCircle(), faceImageSize, faceImageSize);
        }

        // render must run before any tap, since onClick passes mPerson, which render assigns.
        mHolder.faceImageArea.setOnClickListener(this);
    }

    private int getStatus(Person person) {

        // The default for anyone not matched below, including a TmpUser whose is_invited is not
        // "1".
        int statusNumber = Person.STATUS_NONE;
        // Matching the signed-in user's id takes precedence over the person's type, so even a
        // TmpUser with that id becomes STATUS_ME.
        String meId = User.me().user_id;
        // getUserId must not return null here, since equals is called on it.
        if (person.getUserId().equals(meId)) {
            statusNumber = Person.STATUS_ME;
        } else {
            if (person instanceof User) {
                statusNumber = Person.STATUS_ACTIVE;
            } else if (person instanceof TmpUser) {
                TmpUser tmpUser = (TmpUser) person;
                // Only the exact string 1 marks a TmpUser as invited, and is_invited must be
                // non-null for this call.
                if (tmpUser.is_invited.equals("1")) {
                    statusNumber = Person.STATUS_INVITED;
                }
            }
        }
        return statusNumber;
    }

    private ImageView getGreenCircle() {

        ImageView iv = new ImageView(mContext);
        iv.setImageResource(R.drawable.icon_relationship_circle_green);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    private ImageView getOrangeCircle() {

        ImageView iv = new ImageView(mContext);
        iv.setImageResource(R.drawable.icon_relationship_circle_orange);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    @Override
    public void onClick(View view) {
        // banDoubleTap runs on every tap, even when there is no listener to notify.
        WNCommonUtil.banDoubleTap(view);
        if (mListener != null) {
             mListener.onClick(mPerson);
        }
    }

    /**
     * Plain holder for the views found in setHolder. faceImageArea is both the ring container and
     * the tap target.
     */
    protected class ViewHolder {
        TextView status;
        TextView relationship;
        TextView name;
        WNImageView relationImage;
        WNFaceImageView faceImage;
        FrameLayout faceImageArea;
    }
}
