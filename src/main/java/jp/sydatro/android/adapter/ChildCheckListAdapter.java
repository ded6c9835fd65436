/*
 * Binds a list of SelectableChild items to rows that show the child's name, a selection switch,
 * and either a face photo or a default image. getView inflates a row only when there is no view to
 * reuse and stores a Holder with the row's views as the view's tag. setFamilyRow then rebinds
 * every field from the item at the requested position. setChildSelected writes the switch state
 * back into the same list object the caller passed in, and the next bind of that row reads it from
 * there.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.RoundedTransform;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.family.SelectableChild;

import org.apache.commons.lang3.StringUtils;

/**
 * 子どもを選択するListView用アダプター
 */
public class ChildCheckListAdapter extends BaseAdapter {
    /**
     * Passed as the first argument to RoundedTransform when the face photo is loaded in setFace.
     */
    private static final int FACE_RADIUS = 100;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SelectableChild> mChildList;

    public ChildCheckListAdapter(Context context, List<SelectableChild> items) {
        mContext = context;
        // The inflater is fetched once here and reused for every new row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChildList = items;
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public SelectableChild getItem(int position) {
        return mChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_child_check_list, null);
            // The Holder is created only for a freshly inflated row; a recycled convertView
            // already carries one, which setFamilyRow reads back through getTag.
            convertView.setTag(getHolder(convertView));
        }

        // Every field is rebound for each call, so a reused row never keeps the previous child's
        // name, switch state or photo.
        setFamilyRow(convertView, position);
        return convertView;
    }

    protected class Holder {
        TextView childName;
        SwitchCompat childCheckBox;
        WNImageView defaultFace;
        WNCircleFaceImageView childFace;
    }

    private ChildCheckListAdapter.Holder getHolder(View view) {
        ChildCheckListAdapter.Holder holder = new ChildCheckListAdapter.Holder();
        holder.childName = (TextView) view.findViewById(R.id.child_name);
        holder.childCheckBox = (SwitchCompat) view.findViewById(R.id.child_checkbox);
        holder.defaultFace = (WNImageView) view.findViewById(R.id.default_face);
        holder.childFace = (WNCircleFaceImageView) view.findViewById(R.id.child_face);

        return holder;
    }

    private void setFamilyRow(View view, int position) {
        SelectableChild child = getItem(position);
        ChildCheckListAdapter.Holder holder = (ChildCheckListAdapter.Holder) view.getTag();

        holder.childName.setText(child.getChildName());
        // The switch is set from the model on each bind, so its state comes from SelectableChild
        // and not from the recycled view.
        holder.childCheckBox.setChecked(child.isSelected());

        // 子どもの顔写真を表示する
        String s3filename = child.getS3filename();
        // A null or empty file name both count as "no photo" and fall through to the default
        // image.
        if (StringUtils.isNotEmpty(s3filename)) {
            // 顔写真があるので、表示する
            holder.defaultFace.setVisibility(View.GONE);
            // Each branch sets both image views, because a recycled row may have been left in the
            // opposite state.
            holder.childFace.setVisibility(View.VISIBLE);
            setFace(holder.childFace,
                    child.getS3headpath(),
                    child.getS3filename());
        } else {
            // 顔写真がない場合、デフォルトの画像を表示する
            holder.defaultFace.setVisibility(View.VISIBLE);
            holder.childFace.setVisibility(View.GONE);
        }
    }

    private void setFace(
            WNCircleFaceImageView faceImageView, String faceS3path, String faceS3FileName) {
        // A throwaway User is filled with only the head path and file name so that its getFaceUrl
        // can build the image URL.
        User user = new User();
        user.s3headpath = faceS3path;
        user.face_image_s3filename = faceS3FileName;
        // The face is fitted to the view size, rounded with FACE_RADIUS and shown without a
        // fade-in.
        PicassoBuilder.with(mContext)
                .load(user.getFaceUrl())
                .fit()
                .transform(new RoundedTransform(FACE_RADIUS, 0))
                .noFade()
                .into((ImageView) faceImageView);
    }

    /**
     * Only the model changes here and notifyDataSetChanged is not called, so other rows are not
     * redrawn.
     */
    public void setChildSelected(int position, boolean isChecked) {
        getItem(position).setSelected(isChecked);
    }
}
