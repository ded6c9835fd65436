/*
 * Wraps a stored official account as a channel item and works out whether the user follows it,
 * caching the answer, by matching its id against the official-account tabs. getChannels builds one
 * item per loaded account, and putChannelValuesToIntent copies the channel's fields into Intent
 * extras.
 */
package jp.sydatro.android.struct;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.Tab;

public class OfficialChannel {
    /**
     * Cached follow state: null means not yet computed. reset returns it to null so the next
     * isFollowed call reads the tabs again.
     */
    private Boolean mIsFollowed;
    private OfficialAccount mOfficialAccount;

    public OfficialChannel(OfficialAccount officialAccount) {
        mOfficialAccount = officialAccount;
    }

    public static List<OfficialChannel> getChannels () {
        List<OfficialChannel> channels = new ArrayList<OfficialChannel>();
        for (OfficialAccount officialAccount : OfficialAccount.loadAll(OfficialAccount.class)) {
            channels.add(new OfficialChannel(officialAccount));
        }
        return channels;
    }

    public boolean isFollowed() {
        if (mIsFollowed == null) {
            List<Tab> tabs = Tab.getOfficialAccountTabs();
            for (Tab tab : tabs) {
                if (tab.getId() == mOfficialAccount.getId()) {
                    mIsFollowed = true;
                    return mIsFollowed;
                }
            }
            mIsFollowed = false;
        }
        return mIsFollowed;
    }

    public int getId() {
        return mOfficialAccount.getId();
    }

    public Intent putChannelValuesToIntent(Intent intent, Boolean isFromDeepLink) {
        // If the cache is empty, this call runs the tab lookup.
        intent.putExtra("isFollowed", isFollowed());
        intent.putExtra("name", getName());
        intent.putExtra("tabId", getId());
        intent.putExtra("description", getDescription());
        intent.putExtra("logoUrl", getLogoUrl());
        intent.putExtra("isFromDeepLink", isFromDeepLink);
        return intent;
    }

    public String getName() {
        return mOfficialAccount.getName();
    }

    public String getDescription() {
        return mOfficialAccount.getDescription();
    }

    public String getLogoUrl() {
        return mOfficialAccount.getLogoUrl();
    }

    /**
     * Every getter delegates to the wrapped account and throws when it is null, so callers should
     * check this first.
     */
    public boolean isEmpty() {
        return (mOfficialAccount == null);
    }

    public void reset() {
        mIsFollowed = null;
    }
}
