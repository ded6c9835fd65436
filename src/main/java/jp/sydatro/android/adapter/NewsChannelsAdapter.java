/*
 * Lists official news channels in a RecyclerView below one header row. Position 0 is the header
 * and position p ≥ 1 shows channel p − 1, so the item count is the channel count plus one. Each
 * channel row shows a logo, name, description and a follow-on or follow-off icon. Taps on the
 * row's base view go to the caller's listener, with the adapter position in that view's tag. A
 * bottom border appears only on the last channel row.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.struct.OfficialChannel;

import org.apache.commons.lang3.StringUtils;

public class NewsChannelsAdapter extends RecyclerView.Adapter<NewsChannelsAdapter.OfficialChannelViewHolder> {

    /**
     * Position 0 gets the header layout and every other position gets the channel layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    private Context mContext;
    private List<OfficialChannel> mChannels;
    private View.OnClickListener mListener;

    public NewsChannelsAdapter(Context context, List<OfficialChannel> channels, View.OnClickListener listener) {
        mContext = context;
        mChannels = channels;
        mListener = listener;
    }

    @Override
    public OfficialChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, but not attached, because
        // RecyclerView attaches item views itself.
        View content = LayoutInflater.from(parent.getContext()).inflate(getViewLayout(viewType), parent, false);
        return new OfficialChannelViewHolder(content);
    }

    private int getViewLayout(int viewType) {
        return viewType == TYPE_HEADER ? R.layout.row_news_channel_header : R.layout.row_news_channel;
    }

    @Override
    public void onBindViewHolder(OfficialChannelViewHolder holder, int position) {
        // The header has no channel data, so binding stops here.
        if (isHeader(position)) {
            return;
        }
        // Offsets past the header: position 1 shows channel 0, and with 3 channels position 3
        // shows channel 2.
        OfficialChannel channel = mChannels.get(position - 1);

        String url = channel.getLogoUrl();
        // A logo load starts only for a non-empty URL. With an empty URL no load is made; any
        // earlier load on the row is cancelled and the logo cleared.
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).fit().centerInside().into(holder.logo);
        } else {
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageDrawable(null);
        }

        // The tag is the adapter position, header included, so a listener that maps it back to a
        // channel has to subtract one.
        holder.base.setTag(position);
        // A new forwarding listener is made on every bind; it only passes the click to mListener.
        holder.base.setOnClickListener(onCheck());

        int check = 0;
        // The icon is set in both branches, so a recycled holder never keeps the follow state of
        // another channel.
        if (channel.isFollowed()) {
            check = R.drawable.icon_official_account_follow_on;
        }else {
            check = R.drawable.icon_official_account_follow_off;
        }

        holder.check.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), check, null));

        holder.name.setText(channel.getName());
        holder.description.setText(channel.getDescription());
        // Visibility is set both ways so a recycled holder does not keep a stale border.
        holder.border.setVisibility(isLastView(position) ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener onCheck() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        };
    }

    @Override
    public int getItemCount() {
        // The extra item is the header.
        return mChannels.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }else {
            return TYPE_NORMAL;
        }
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    private boolean isLastView(int position) {
        // Because of the header, the final row's position equals the channel count. With 3
        // channels, only position 3 gets the border.
        return position == mChannels.size();
    }

    /**
     * One holder type serves both layouts; for the header its fields are never touched, because
     * binding returns early.
     */
    class OfficialChannelViewHolder extends RecyclerView.ViewHolder {
        View base;
        ImageView logo;
        ImageView check;
        TextView name;
        TextView description;
        View border;
        private OfficialChannelViewHolder(View itemView) {
            super(itemView);
            base = itemView.findViewById(R.id.news_channel);
            logo = itemView.findViewById(R.id.news_channel_logo);
            check = itemView.findViewById(R.id.news_official_account_check);
            name = itemView.findViewById(R.id.news_channel_name);
            description = itemView.findViewById(R.id.news_channel_description);
            border = itemView.findViewById(R.id.news_channel_image_border);
        }
    }
}
