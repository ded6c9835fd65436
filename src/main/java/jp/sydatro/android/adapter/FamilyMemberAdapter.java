/*
 * Shows Person entries, building a new PersonView for every getView call and never reusing
 * convertView. A null entry in the list is drawn as a PersonAddView instead. Both kinds of view
 * get the listener passed to the constructor. addToList and removeFromList change the list in
 * place without calling notifyDataSetChanged.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.sydatro.android.activity.family.FamilyActivity;
import jp.sydatro.android.model.Person;
import jp.sydatro.android.view.family.PersonAddView;
import jp.sydatro.android.view.family.PersonView;

/**
 * Showing members of a family
 */
public class FamilyMemberAdapter extends BaseAdapter {
    private static final String TAG = FamilyMemberAdapter.class.getSimpleName();

    private Context mContext;
    private List<Person> mPersons;
    private FamilyActivity.viewOnClickListener mListener;

    public FamilyMemberAdapter (Context context, List<Person> list, final FamilyActivity.viewOnClickListener listener) {
        mContext = context;
        mPersons = list;
        mListener = listener;
    }

    public void addToList (Person o) {
        mPersons.add(o);
    }

    /**
     * List.remove(Object) removes only the first element equal to o.
     */
    public void removeFromList (Person o) { mPersons.remove(o); }

    @Override
    public int getCount() {
        return mPersons.size();
    }

    @Override
    public Person getItem(int position) {
        return mPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Person row = mPersons.get(position);
        // A null row selects PersonAddView, and render is still called with that null.
        PersonView view = (row != null) ? new PersonView(mContext, mListener) : new PersonAddView(mContext, mListener);
        view.render(row);
        return view;
    }
}
