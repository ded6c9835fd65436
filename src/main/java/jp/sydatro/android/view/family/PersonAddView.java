/*
 * A person cell that offers an add entry instead of showing a person. It ignores the person passed
 * to render, shows the add icon and label, and reports a tap on the face area to the listener with
 * null in place of a person.
 */
package jp.sydatro.android.view.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.model.Person;

public class PersonAddView extends PersonView implements View.OnClickListener {

    private static final String TAG = PersonAddView.class.getSimpleName();

    public PersonAddView(Context context, FamilyActivity.viewOnClickListener listener) {
        super(context, listener);
        // Inflated after the parent's layout, which is already in place: mHolder was filled from
        // the parent's layout in the super constructor.
        LayoutInflater.from(context).inflate(R.layout.grid_item_family_person_add, this);
    }

    @Override
    public void render(Person person) {

        this.mHolder.faceImageArea.setOnClickListener(this);
        this.mHolder.relationImage.setImageResource(R.drawable.icon_add_family);
        this.mHolder.relationship.setText("新規追加");
    }

    @Override
    public void onClick(View view) {
        if (this.mListener != null) {
            this.mListener.onClick(null);
        }
    }
}
