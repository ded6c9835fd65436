/*
 * Shows the official channels in a RecyclerView, which is the root of the layout. Once the
 * activity is created, the channel list is loaded and bound to an adapter together with one shared
 * click listener. A tap reads the position from the tapped view's tag and looks up that channel.
 * It then posts an EventShowOfficialAccount on the event bus and logs a tracking call with the
 * channel's id.
 */
package jp.sydatro.android.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.NewsChannelsAdapter;
import jp.sydatro.android.event.EventShowOfficialAccount;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.struct.OfficialChannel;
import jp.sydatro.android.util.news.NewsTracker;

public class NewsOfficialChannelFragment extends Fragment {

    private RecyclerView mChannelsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root view of fragment_news_official_channel to be a RecyclerView.
        mChannelsView = (RecyclerView) inflater.inflate(R.layout.fragment_news_official_channel, container, false);
        return mChannelsView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final List<OfficialChannel> channels = OfficialChannel.getChannels();
        // With a null channel list no adapter is set, so the list shows nothing.
        if (channels != null) {
            mChannelsView.setAdapter(new NewsChannelsAdapter(getActivity(), channels, getListener(channels)));
        }
    }

    private View.OnClickListener getListener(final List<OfficialChannel> channels) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is cast to int, so every clickable cell must carry an Integer position
                // tag.
                int position = (int) view.getTag();
                // One is subtracted from the tag, so a tag of 1 selects channels.get(0) and a tag
                // of 3 selects channels.get(2).
                OfficialChannel channel = channels.get(position - 1);
                EventBusHolder.get().post(new EventShowOfficialAccount(channel, false));
                NewsTracker.INSTANCE.trackNewsOfficialAccountListCellTap(channel.getId());
            }
        };
    }
}
