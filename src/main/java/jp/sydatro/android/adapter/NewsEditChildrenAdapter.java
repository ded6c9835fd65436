/*
 * Shows families as list rows, each with its name, one check row per child and an add button, and
 * tracks which children are selected. Tapping a child row flips the selected flag of every child
 * with the same user id in all families, so a child listed under several families stays in step,
 * and then refreshes the list. getSelectedChildIds collects the selected ids without duplicates.
 * isModified and isAdded report whether any selection was toggled, or any child added through
 * addChild, since the adapter was built. The families and their child lists are edited in place.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.FamilyWithChildren;
import jp.sydatro.android.struct.NewsChild;
import jp.sydatro.android.util.CircleTransform;
import jp.sydatro.android.util.Moment;

import org.apache.commons.lang3.StringUtils;

public class NewsEditChildrenAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<FamilyWithChildren> mFamilies;

    private View.OnClickListener mListener;

    /**
     * Both flags start false and are only ever set to true: mModified by sync and mAdded by
     * addChild.
     */
    private boolean mModified = false;
    private boolean mAdded = false;

    /**
     * A per-row holder kept in the row's tag, so the view lookups happen once for each inflated
     * row.
     */
    private class NewsEditChildrenHolder {
        TextView familyName;
        ViewGroup children;
        View add;
    }

    public NewsEditChildrenAdapter(Context context, List<FamilyWithChildren> families, View.OnClickListener listener) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFamilies = families;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mFamilies.size();
    }

    @Override
    public FamilyWithChildren getItem(int position) {
        return mFamilies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a whole; taps are handled by the listeners on child rows and on
        // the add button.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.row_news_edit_children_family, null);
            // The holder is built only for a newly inflated row; a recycled row reuses the one
            // already in its tag.
            view.setTag(getHolder(view));
        }

        NewsEditChildrenHolder holder = (NewsEditChildrenHolder)view.getTag();

        FamilyWithChildren family = mFamilies.get(position);

        holder.familyName.setText(family.family_name);
        holder.familyName.setTag(family);

        // Child rows are rebuilt on every bind, because a recycled container may hold another
        // family's children.
        setChildren(holder.children, family.getChildren());

        // The add button carries the family_id as its tag, so mListener can tell which family to
        // add to.
        holder.add.setTag(family.family_id);
        holder.add.setOnClickListener(mListener);

        return view;
    }

    private void setChildren(ViewGroup container, List<NewsChild> children) {

        // Clearing first stops a recycled row from keeping the previous family's child rows.
        container.removeAllViews();
        for (NewsChild child : children) {
            View view = mInflater.inflate(R.layout.row_news_edit_children_family_child, null);

            String faceUrl = child.getFaceImageUrl();
            // With an empty URL no load is made; the face view was just inflated, so it holds no
            // older image.
            if (StringUtils.isNotEmpty(faceUrl)) {
                Picasso.get().load(faceUrl).transform(new CircleTransform()).fit().into((ImageView)view.findViewById(R.id.news_edit_children_face));
            }

            ((TextView)view.findViewById(R.id.news_edit_children_name)).setText(child.getName());
            String age = Moment.ageAndMonth(new Date(), Moment.dateFromString(child.getBirthday()));
            ((TextView)view.findViewById(R.id.news_edit_children_detail)).setText(mContext.getString(child.getGenderStringId(), age));


            CompoundButton check = view.findViewById(R.id.news_edit_children_check);
            // The check box only mirrors isSelected. The tap is handled on the whole row, which
            // flips the flag through sync and redraws.
            check.setChecked(child.isSelected());
            view.setOnClickListener(onCheck());
            // The tag holds the child, which the listener from onCheck reads back to know which
            // child was tapped.
            view.setTag(child);

            container.addView(view);
        }
    }

    private NewsEditChildrenHolder getHolder(View view) {
        NewsEditChildrenHolder holder = new NewsEditChildrenHolder();
        holder.familyName = (TextView)view.findViewById(R.id.news_edit_children_family_name);
        holder.children = (LinearLayout)view.findViewById(R.id.news_edit_children_family_children);
        holder.add = view.findViewById(R.id.news_edit_children_add);
        return holder;
    }

    private View.OnClickListener onCheck() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync((NewsChild) v.getTag());
            }
        };
    }

    private void sync(NewsChild newsChild) {
        // The new state comes from the tapped child alone. Tapping a selected child clears the
        // flag on every copy with its user id, including copies whose flag was already different.
        boolean selected = newsChild.isSelected();
        for (FamilyWithChildren family : mFamilies) {
            for (NewsChild child : family.getChildren()) {
                if (child.getUserId().equals(newsChild.getUserId())) {
                    child.setSelected(!selected);
                }
            }
        }
        // Redraws every family, which rebuilds their child rows so all copies show the new state.
        notifyDataSetChanged();
        mModified = true;
    }

    public List<Integer> getSelectedChildIds() {
        List<Integer> childIds = new ArrayList<>();
        for (FamilyWithChildren family : mFamilies) {
            for (NewsChild child : family.getChildren()) {
                // User ids are strings parsed for every child, selected or not, so a non-numeric
                // id makes parseInt throw NumberFormatException.
                int id = Integer.parseInt(child.getUserId());
                if (child.isSelected()) {
                    // A child listed under several families is added once, in the order it first
                    // appears.
                    if (! childIds.contains(id)) {
                        childIds.add(id);
                    }
                }
            }
        }
        return  childIds;
    }

    public boolean isModified() {
        return mModified;
    }

    public boolean isAdded() {
        return mAdded;
    }

    public void addChild(NewsChild newsChild) {
        for (FamilyWithChildren family : mFamilies) {
            // The child is appended to every family whose id equals its family id. If no family
            // matches, it is dropped, yet mAdded still becomes true.
            if (family.getFamilyId().equals(newsChild.getFamilyId())) {
                family.getChildren().add(newsChild);
            }
        }
        notifyDataSetChanged();
        mAdded = true;
    }
}
