/*
 * Follows or unfollows a news channel tab for the current user through AdApi, showing a modal
 * loader while the request runs. execute picks addTab or removeTab from isFollowed. Each success
 * writes the result into the local database inside one callInTransaction call before onApiSuccess.
 * Subclasses supply the three callbacks: onFinishExecution is called on every path that ends,
 * while onRuntimeError is used only when there is no current user.
 */
package jp.sydatro.android.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import jp.sydatro.android.R;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.ItemOrder;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.model.retrofit.AddTabResponse;
import jp.sydatro.android.model.retrofit.RemoveTabResponse;
import jp.sydatro.android.network.AdApi;
import jp.sydatro.android.network.ApiCallback;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;

// チャンネル切り替え用のボタン処理を集めるクラス
public abstract class ChannelSwitcher {

    /**
     * Created on each execute call and null before the first one, which hideLoader guards against.
     */
    private WNModalLoader mLoader = null;

    public ChannelSwitcher() {
    }

    /**
     * isFollowed true means the tab is currently followed, so it is removed; false adds it.
     */
    public void execute(Context context, int tabId, boolean isFollowed) {
        User me = User.me();
        // Without a current user, no loader is shown and no request is sent.
        if (me == null) {
            onRuntimeError();
            onFinishExecution();
            return;
        }
        mLoader = new WNModalLoader(context);
        if (!isFollowed) {
            mLoader.show(context.getString(R.string.news_channel_add_loader), false);
            addTab(context, me, tabId);
        } else {
            mLoader.show(context.getString(R.string.news_channel_remove_loader), false);
            removeTab(context, me, tabId);
        }
    }

    private void addTab(Context context, User me, int tabId) {
        // The user and family ids are parsed with -1 passed as the fallback to
        // WNCommonUtil.parseInt.
        AdApi.createAdService()
                .addTab(WNCommonUtil.parseInt(me.getUserId(), -1), WNCommonUtil.parseInt(me.getFamilyId(), -1), tabId)
                .enqueue(new ApiCallback<AddTabResponse>(context) {
                    @Override
                    protected void onSuccess(@NonNull AddTabResponse response) {
                        hideLoader();
                        saveAdditionalData(response.result.items, response.result.tab);
                        onApiSuccess();
                        onFinishExecution();
                    }

                    @Override
                    protected void onFailure() {
                        // A failed request only hides the loader and finishes; neither
                        // onApiSuccess nor onRuntimeError is called.
                        hideLoader();
                        onFinishExecution();
                    }
                });
    }

    private void removeTab(Context context, User me, final int tabId) {
        AdApi.createAdService()
                .removeTab(WNCommonUtil.parseInt(me.getUserId(), -1), tabId)
                .enqueue(new ApiCallback<RemoveTabResponse>(context) {
                    @Override
                    protected void onSuccess(@NonNull RemoveTabResponse response) {
                        hideLoader();
                        // Only the tab id from the response is used, to drop the tab and its item
                        // orders locally.
                        saveRemovedData(response.result.tab.getId());
                        onApiSuccess();
                        onFinishExecution();
                    }

                    @Override
                    protected void onFailure() {
                        hideLoader();
                        onFinishExecution();
                    }
                });
    }

    /**
     * The tab's existing item orders are removed before the orders from the response are saved, so
     * they are replaced rather than added to.
     */
    private static void saveAdditionalData(final List<NewsItem> items, final Tab tab) {

        ModelBase.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                NewsItem.addItems(items);
                tab.create();
                ItemOrder.removeItems(tab.id);
                ItemOrder.saveItemOrders(tab.getItemOrders());
                return null;
            }
        });

    }

    private static void saveRemovedData(final int tabId) {
        ModelBase.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Tab.removeTab(tabId);
                ItemOrder.removeItems(tabId);
                return null;
            }
        });
    }

    private void hideLoader() {
        if (mLoader == null) {
            return;
        }

        mLoader.hide();
    }

    public abstract void onApiSuccess();

    public abstract void onRuntimeError();

    public abstract void onFinishExecution();

}
