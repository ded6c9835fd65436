/*
 * Fetches news data through AdApi with asynchronous Retrofit calls, stores it in the local
 * database through ModelBase, and reports to subclass hooks. Each entry point ends in
 * onFinishExecution. It comes after onApiSuccess when the response is stored, alone when the API
 * call fails, or after onRuntimeError when execute or executeTab finds no logged-in user. execute
 * and executeDefault replace the stored feed tables, executeTab adds only items not yet stored
 * plus the tab's item orders, and executeItem creates one item.
 */
package jp.sydatro.android.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.ItemOrder;
import jp.sydatro.android.model.news.NewsCategory;
import jp.sydatro.android.model.news.NewsFeature;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.OfficialAccount;
import jp.sydatro.android.model.news.Tab;
import jp.sydatro.android.model.retrofit.GetArticlesResponse;
import jp.sydatro.android.model.retrofit.GetItemResponse;
import jp.sydatro.android.model.retrofit.GetTabItemsResponse;
import jp.sydatro.android.network.AdApi;
import jp.sydatro.android.network.ApiCallback;
import jp.sydatro.android.util.WNCommonUtil;
import retrofit2.Call;

/**
 * お知らせフィードの取得
 */
public abstract class ArticleLoader {
    /**
     * Loads the full feed for the logged-in user. Without one, onRuntimeError and then
     * onFinishExecution run synchronously and no request is sent.
     */
    public void execute(final Context context) {
        User me = User.me();
        if (me == null) {
            //ログインしていない
            this.onRuntimeError();
            this.onFinishExecution();
            return;
        }

        Call<GetArticlesResponse> call = AdApi.createAdService().getArticles(
                WNCommonUtil.parseInt(me.getUserId(), -1),
                WNCommonUtil.parseInt(me.getFamilyId(), -1));
        call.enqueue(new ApiCallback<GetArticlesResponse>(context) {
            @Override
            @SuppressWarnings("ConstantConditions")
            protected void onSuccess(@NonNull GetArticlesResponse response) {
                // Saving comes before onApiSuccess so that the hook can read the newly stored
                // data. On failure both are skipped and only onFinishExecution is called.
                saveArticleData(response);
                onApiSuccess();
                onFinishExecution();
            }

            @Override
            protected void onFailure() {
                onFinishExecution();
            }
        });
    }

    /**
     * Same flow as execute, but it asks the one-time service for the default articles and needs no
     * logged-in user, so onRuntimeError is never called here.
     */
    public void executeDefault(final Context context) {
        Call<GetArticlesResponse> call = AdApi.createOnetimeAdService().getDefaultArticles();
        call.enqueue(new ApiCallback<GetArticlesResponse>(context) {
            @Override
            protected void onSuccess(@NonNull GetArticlesResponse response) {
                saveArticleData(response);
                onApiSuccess();
                onFinishExecution();
            }

            @Override
            protected void onFailure() {
                onFinishExecution();
            }
        });
    }

    /**
     * Unlike execute, this merges instead of replacing: stored items are kept, and only items from
     * this tab that are not yet stored are inserted.
     */
    public void executeTab(final Context context, Integer tabId) {
        User me = User.me();
        if (me == null) {
            //ログインしていない
            this.onRuntimeError();
            this.onFinishExecution();
            return;
        }

        Call<GetTabItemsResponse> call = AdApi.createAdService().getTabItems(
                WNCommonUtil.parseInt(me.getUserId(), -1),
                WNCommonUtil.parseInt(me.getFamilyId(), -1),
                tabId
        );
        call.enqueue(new ApiCallback<GetTabItemsResponse>(context) {
            @Override
            protected void onSuccess(@NonNull final GetTabItemsResponse response) {
                ModelBase.callInTransaction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        @NonNull List<NewsItem> items = response.getResult().getItems();
                        @NonNull Tab tab = response.getResult().getTab();
                        // Collects the ids of every stored NewsItem and removes incoming items
                        // whose id is already present. For example, stored {1, 2} and incoming {2,
                        // 3} leave only 3 to save, so stored rows are not rewritten by this save.
                        List<NewsItem> existItems = NewsItem.loadAll(NewsItem.class);
                        if (existItems != null) {
                            ArrayList<Integer> existItemIds = new ArrayList<>();
                            for (NewsItem item : existItems) {
                                existItemIds.add(item.id);
                            }
                            Iterator<NewsItem> iterator = items.iterator();
                            while (iterator.hasNext()) {
                                NewsItem item = iterator.next();
                                if (existItemIds.contains(item.id)) {
                                    iterator.remove();
                                }
                            }
                        }
                        // The filtered items and the tab's item orders are saved within the same
                        // callInTransaction call.
                        ModelBase.saveList(items, NewsItem.class);
                        ItemOrder.saveItemOrders(tab.getItemOrders());
                        return null;
                    }
                });
                // Runs only after the transaction call has returned, so the saved items and orders
                // are already written.
                onApiSuccess();
                onFinishExecution();
            }

            @Override
            protected void onFailure() {
                onFinishExecution();
            }
        });
    }


    /**
     * Needs no logged-in user. The fetched item is stored with create() and the other feed tables
     * are left untouched.
     */
    public void executeItem(final Context context, int itemId, int itemType) {
        Call<GetItemResponse> call = AdApi.createAdService().getItem(
                itemId, itemType);
        call.enqueue(new ApiCallback<GetItemResponse>(context) {
            @Override
            protected void onSuccess(@NonNull GetItemResponse response) {
                response.result.item.create();
                onApiSuccess();
                onFinishExecution();
            }

            @Override
            protected void onFailure() {
                onFinishExecution();
            }
        });
    }

    /**
     * ローカルDBにお知らせフィードのデータを保存
     */
    private static void saveArticleData(final GetArticlesResponse response) {
        // All five feed tables are emptied and refilled within a single callInTransaction call.
        ModelBase.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //一旦削除する
                ModelBase.deleteAll(NewsItem.class);
                ModelBase.deleteAll(ItemOrder.class);
                ModelBase.deleteAll(NewsCategory.class);
                ModelBase.deleteAll(OfficialAccount.class);
                ModelBase.deleteAll(NewsFeature.class);
                //改めて保存する
                ModelBase.saveList(response.result.items, NewsItem.class);
                Tab.saveTabs(response.result.tabs);
                // Item orders are taken from the response's tabs instead of from a separate field
                // of the result.
                ItemOrder.saveItemOrdersFromTabs(response.result.tabs);
                ModelBase.saveList(response.result.official_accounts, OfficialAccount.class);
                ModelBase.saveList(response.result.categories, NewsCategory.class);
                ModelBase.saveList(response.result.features, NewsFeature.class);
                return null;
            }
        });
    }

    /**
     * 必須パラメータが不足した時に呼ばれる
     */
    public abstract void onRuntimeError();

    /**
     * WEBAPIの処理が成功した時に呼ばれる
     * TODO APIの成功をブロードキャストにした方がいいのでは？
     * DBに保存された後に呼ばれるので保存したデータにアクセスして良い
     */
    public abstract void onApiSuccess();

    /**
     * 処理完了時に呼ばれる
     */
    public abstract void onFinishExecution();
}
