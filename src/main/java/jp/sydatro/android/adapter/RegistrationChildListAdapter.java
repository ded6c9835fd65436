/*
 * Shows child profiles during registration, one row each with face photo, name and an age line
 * worded for boy or girl. Rows are inflated once, given a holder stored in the view's tag and then
 * reused, so setComponents rewrites every field.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNCircleFaceImageView;
import jp.sydatro.android.struct.ChildProfile;
import jp.sydatro.android.util.Moment;

import org.apache.commons.lang3.StringUtils;

public class RegistrationChildListAdapter extends ArrayAdapter<ChildProfile> {

    protected Context mContext;

    public RegistrationChildListAdapter(Context context, List<ChildProfile> children) {
        super(context, 0, children);
        this.mContext = context;
    }

    public boolean hasChildren() {
        // True when the adapter holds at least one profile.
        return this.getCount() > 0;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_registration_child, null);
            // The holder is kept in the tag so recycled rows skip the view lookups.
            convertView.setTag(new RegistrationChildViewHolder(convertView));
        }

        setComponents((RegistrationChildViewHolder) convertView.getTag(), getItem(position));

        return convertView;
    }

    private void setComponents(RegistrationChildViewHolder holder, ChildProfile child) {
        // A non-empty face path is shown through setCircleImage.
        if (StringUtils.isNotEmpty(child.getFaceImagePath())) {
            holder.mChildImage.setCircleImage(child.getFaceImagePath());
        } else {
            // A reused row drops the photo of the child it showed before.
            Picasso.get().cancelRequest((ImageView) holder.mChildImage);
            holder.mChildImage.setImageDrawable(null);
        }
        holder.mChildName.setText(child.getName());
        // Moment.ageAndMonth gets today and the birthday and its result is formatted into the male
        // or female age string.
        holder.mChildDetail.setText(mContext.getString(child.isBoy() ? R.string.text_age_male : R.string.text_age_female, Moment.ageAndMonth(new Date(), child.getBirthday())));
    }

    class RegistrationChildViewHolder {
        @InjectView(R.id.registration_child_image)
        WNCircleFaceImageView mChildImage;
        @InjectView(R.id.registration_child_name)
        TextView mChildName;
        @InjectView(R.id.registration_child_detail)
        TextView mChildDetail;

        private RegistrationChildViewHolder(View view) {
            // ButterKnife fills the @InjectView fields through the generated ViewInjector of this
            // holder.
            ButterKnife.inject(this, view);
        }
    }
}
