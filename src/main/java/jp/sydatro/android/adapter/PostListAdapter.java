/*
 * Holds the timeline rows for a ListView: Tweets, each followed by its Replies, plus other Post
 * rows such as suggestions and a loading row. addToList keeps Tweets in descending numeric
 * tweet_id order, drops duplicate Tweets and Replies, and slots each Reply after its parent Tweet
 * by post date. Temporary posts mark an upload in progress and are later swapped for the
 * registered post at the same index. The mutating methods never notify the view, so callers finish
 * with notifyDataSetChanged, which recomputes each Tweet's hasReply and each Reply's isLast from
 * its neighbour before redrawing.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.AppCacheControl;
import jp.sydatro.android.model.post.LivingLoadingRow;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Reply;
import jp.sydatro.android.model.post.ReplyComment;
import jp.sydatro.android.model.post.ReplyLike;
import jp.sydatro.android.model.post.ReplyOriginalStamp;
import jp.sydatro.android.model.post.ReplySmile;
import jp.sydatro.android.model.post.ReplyStamp;
import jp.sydatro.android.model.post.Suggestion;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetHealth;
import jp.sydatro.android.model.post.TweetMessage;
import jp.sydatro.android.model.post.TweetMovie;
import jp.sydatro.android.model.post.TweetNewsReaction;
import jp.sydatro.android.model.post.TweetPhoto;
import jp.sydatro.android.model.post.TweetPhotos;
import jp.sydatro.android.model.post.TweetSchool;
import jp.sydatro.android.model.post.TweetSchoolShare;
import jp.sydatro.android.model.post.TweetShare;
import jp.sydatro.android.model.post.TweetStamp;
import jp.sydatro.android.view.living.PostContentBaseView;

import org.json.JSONException;

public class PostListAdapter extends BaseAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = PostListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The caller's own list, stored without copying, so changes made here and by the caller are
     * seen by both.
     */
    private List<Post> mPosts;
    /**
     * The index of a class in this list is its view type id, so reordering the entries changes the
     * ids that getItemViewType reports.
     */
    private List<Class<? extends Post>> mViewTypes;

    /**
     * Handed only to newly created rows; it stays null when the two-argument constructor is used.
     */
    private LivingFragment.ViewClickListener mViewClickListener;

    /**
     * Read only when a row is first created, so rows built before setNoReactionMode is called keep
     * their reactions.
     */
    private boolean isNoReactionMode = false;

    public PostListAdapter(Context context, List<Post> items) {
        mContext = context;
        mPosts = items;
        initViewTypes();
    }

    public PostListAdapter(Context context, List<Post> items, LivingFragment.ViewClickListener viewClickListener) {
        mContext = context;
        mPosts = items;
        mViewClickListener = viewClickListener;
        initViewTypes();
    }

    /**
     * Fifteen classes, matched by exact class in getItemViewType, so a subclass of a listed class
     * does not share its parent's id.
     */
    private void initViewTypes() {
        mViewTypes = new ArrayList<Class<? extends Post>>();

        mViewTypes.add(TweetHealth.class);
        mViewTypes.add(TweetMessage.class);
        mViewTypes.add(TweetMovie.class);
        mViewTypes.add(TweetPhoto.class);
        mViewTypes.add(TweetPhotos.class);
        mViewTypes.add(TweetSchool.class);
        mViewTypes.add(TweetSchoolShare.class);
        mViewTypes.add(TweetShare.class);
        mViewTypes.add(TweetStamp.class);
        mViewTypes.add(TweetNewsReaction.class);
        mViewTypes.add(ReplyComment.class);
        mViewTypes.add(ReplyStamp.class);
        mViewTypes.add(ReplyOriginalStamp.class);
        mViewTypes.add(ReplySmile.class);
        mViewTypes.add(LivingLoadingRow.class);
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Post getItem(int position) {
        return mPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mPosts.get(position);
        // indexOf compares the runtime class exactly; a class missing from the list gives -1,
        // which AdapterView treats as ITEM_VIEW_TYPE_IGNORE, so that row is not recycled.
        return mViewTypes.indexOf(item.getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Post post = mPosts.get(position);

        PostContentBaseView itemView = null;
        if (convertView == null) {
            // 行を生成していない場合
            itemView = post.getContentView(mContext, parent);
            // The listener and the no-reaction mode are set only when a row is created; recycled
            // rows keep what they got then.
            itemView.setClickListener(mViewClickListener);
            // リアクションを消すモードをセット
            if (isNoReactionMode) {
                itemView.setNoReactionMode();
            }
        } else {
            itemView = (PostContentBaseView) convertView;
            // Clears what the row showed for its previous post before render fills it again.
            itemView.reset();
        }

        // 内容を表示
        itemView.render(mContext, post);
        return itemView;
    }

    /**
     * 現在アダプタが持っているPostのリストを全て走査して表示用のフラグを調整してから更新を通知する
     */
    @Override
    public void notifyDataSetChanged() {
        // Flags must be recomputed before the base class triggers getView, or rows would draw with
        // the reply layout of the old order.
        parseAndAdjustViews();
        super.notifyDataSetChanged();
    }

    /**
     * リアクションを消すフラグを有効にする
     */
    public void setNoReactionMode() {
        isNoReactionMode = true;
    }

    /**
     * adapterにpostを追加する
     * Tweetならtweet_id順の位置に入れる
     * Replyなら同じReplyが既にあれば追加せず終了し、そうでないなら親Tweetの後ろに投稿日時順で入れる
     *
     * @param o 追加表示するPost
     */
    public void addToList(Post o) {
        // Tweets and Replies go to their sorted slots; any other non-null Post is appended and
        // null is ignored.
        if (o instanceof Tweet) {
            Tweet tweet = (Tweet) o;
            addTweet(tweet.tweet_id, tweet);
        } else if (o instanceof Reply) {
            Reply reply = (Reply) o;
            String tweet_id = Tweet.getTweetIdFromObjectId(reply.object_id);
            addReply(tweet_id, reply);
        } else if (o != null) {
            mPosts.add(o);
        }
    }

    /**
     * adapterにpostを追加する リストの最後に追加
     *
     * @param post 追加表示するPost
     */
    public void addToListToBottom(Post post) {
        // Appends with no ordering or duplicate check.
        mPosts.add(post);
    }

    /**
     * tweet_idの降順になる位置にtweetを追加する
     */
    private void addTweet(String tweet_id, Tweet tweet) {
        // Skips non-Tweets and Tweets with a null id, then inserts before the first Tweet whose id
        // is numerically smaller. With Tweets 30, 20, 10, adding 25 stops at 20 and gives 30, 25,
        // 20, 10, leaving the Replies of 30 between 30 and 25.
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            if (mPosts.get(i) instanceof Tweet) {
                if (((Tweet) post).tweet_id != null) {
                    // 既にあれば追加しない
                    if (((Tweet) post).tweet_id.equals(tweet_id)) {
                        return;
                    }

                    // tweet_idが今あるTweetのものより大きければそこに追加
                    if (Integer.valueOf(((Tweet) post).tweet_id) < Integer.valueOf(tweet_id)) {
                        mPosts.add(i, tweet);
                        return;
                    }
                }
            }
        }

        // 一個も無いか追加するものがより小さければリストの最後尾へ
        mPosts.add(tweet);
    }

    /**
     * Replyの投稿日時から、追加する位置を指定
     */
    private void addReply(String tweet_id, Reply reply) {
        // Works in three passes: reject a duplicate, find the parent Tweet, then find the
        // insertion slot after it.
        int parentLocation = -1;
        int location = -1;

        // 同じreply_idで同じクラスのReplyが既にあれば追加しない
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            if (post instanceof Reply) {
                if (((Reply) post).reply_id != null) {
                    if (((Reply) post).reply_id.equals(reply.reply_id)) {
                        // A Reply counts as a duplicate only when both reply_id matches and the
                        // incoming class_name is the fully qualified name of the existing Reply's
                        // subclass, so a comment and a stamp can share a reply_id.
                        if ((post instanceof ReplyComment && reply.class_name.equals(ReplyComment.class.getName())) || (post instanceof ReplyStamp && reply.class_name.equals(ReplyStamp.class.getName()))
                                || (post instanceof ReplyOriginalStamp && reply.class_name.equals(ReplyOriginalStamp.class.getName())) || (post instanceof ReplySmile && reply
                                .class_name.equals(ReplySmile.class.getName()))) {
                            return;
                        }
                    }
                }
            }
        }

        // The parent is the first Tweet whose tweet_id equals the id derived from the Reply's
        // object_id.
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            if (mPosts.get(i) instanceof Tweet) {
                if (((Tweet) post).tweet_id != null) {
                    if (((Tweet) post).tweet_id.equals(tweet_id)) {
                        parentLocation = i;
                        break;
                    }
                }
            }
        }

        // 親がなければ追加しない
        if (parentLocation == -1) {
            // A Reply whose parent Tweet is not in the list is dropped.
            return;
        }

        // 親Tweetの後ろで、次のTweetか投稿日時がより新しいReplyの位置を探す
        for (int i = parentLocation + 1; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            if (post instanceof Tweet) {
                location = i;
                break;
            }
            if (post instanceof Reply) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
                try {
                    // Strictly greater, so a Reply with an equal timestamp goes after the existing
                    // one.
                    if (formatter.parse(((Reply) post).post_date).getTime() > formatter.parse(reply.post_date).getTime()) {
                        location = i;
                        break;
                    }
                } catch (ParseException e) {
                    // An unparseable date is logged and that Reply is passed over as if it were
                    // older.
                    ExceptionReport.log(e);
                }
            }
        }

        if (location == -1) {
            // No later Tweet and no newer Reply means the new Reply goes at the end.
            location = mPosts.size();
        }

        if (location != -1) {
            mPosts.add(location, reply);
        }
    }

    /**
     * 投稿完了までリストに一時的に表示するPostを追加する
     *
     * @param o 追加するPost
     * @return 追加したindexを返す
     */
    public int addTemporaryPost(Post o) {
        // The flag is set even when the post ends up not inserted and -1 is returned.
        o.isPosting = true;

        if (o instanceof Tweet) {
            // 最初のTweetの位置に追加
            int idx = getFirstTweetIndex();

            // tweetがない場合は末尾に追加
            if (idx < 0) {
                // With no Tweets present it is appended and its index is size minus one.
                mPosts.add(o);
                return mPosts.size() - 1;
            }

            mPosts.add(idx, o);
            return idx;

        } else if (o instanceof Reply) {
            for (int i = 0; i < mPosts.size(); i++) {
                Post post = mPosts.get(i);
                // Here the parent is matched on object_id directly rather than through tweet_id as
                // in addReply.
                if (post instanceof Tweet && ((Tweet) post).object_id != null && ((Tweet) post).object_id.equals(((Reply) o).object_id)) {
                    // tweetより後のPostの一番最後に追加
                    for (int j = i + 1; j < mPosts.size(); j++) {
                        Post afterPost = mPosts.get(j);

                        // 次のtweetがきたら直前に入れる
                        if (afterPost instanceof Tweet) {
                            mPosts.add(j, o);
                            return j;
                        } else if (afterPost instanceof LivingLoadingRow) {
                            mPosts.add(j, o);
                            return j;
                        }
                    }

                    // The parent is the last block in the list, so the Reply goes at the end.
                    mPosts.add(o);
                    return mPosts.size() - 1;
                }
            }
        }

        // Returned for a Reply without a parent in the list and for posts that are neither Tweet
        // nor Reply.
        return -1;
    }

    /**
     * 投稿開始時に追加した一時的なPostを削除
     *
     * @param o 削除するPost
     */
    public void removeTemporaryPost(Post o) {
        for (int i = 0; i < mPosts.size(); i++) {
            // Matches by equals, so it depends on how Post defines equality.
            if (mPosts.get(i).equals(o)) {
                mPosts.remove(i);
            }
        }
    }

    /**
     * 一時的に追加したPostと同じ位置に本登録したobjectと入れ替え
     */
    public void changeTemporaryPostToRealPost(Post p) {
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            // TempPostがある
            if (post.isPosting) {
                post.isPosting = false;

                // 両方Tweetのとき
                if (post instanceof Tweet && p instanceof Tweet) {
                    // 投稿中のプログレスバーを非表示にする
                    hidePostingProgress(p);

                    // 一時Postの動画ファイルを引き継ぐ
                    if (post instanceof TweetMovie && p instanceof TweetMovie) {
                        // The real TweetMovie takes over the local files of the upload.
                        setMovieTemporaryContent((TweetMovie) post, (TweetMovie) p);
                    }
                }

                // 一時的に入れたPostを本物のPostに置き換え
                mPosts.remove(post);
                mPosts.add(i, p);
            }
        }
    }

    /**
     * 一時Postの投稿ファイルを本登録したTweetMovieに引き継ぐ
     */
    private void setMovieTemporaryContent(final TweetMovie tweet, TweetMovie t) {
        // Shares the temporary post's postFiles reference and marks the real post as having come
        // from a temporary one.
        t.wasTemp = true;
        t.postFiles = tweet.postFiles;
    }

    private void hidePostingProgress(Post p) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it; the application context avoids depending on the adapter's context.
        Intent intent = new Intent();
        intent.putExtra("post", p);
        intent.setAction("jp.sydatro.android.HIDE_PROGRESS_BAR");
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * リストから指定したオブジェクトを削除する
     *
     * @param o 削除したいオブジェクト
     */
    public void removeFromList(Object o) {
        // List.remove(Object) drops only the first element equal to o and does nothing if none
        // matches.
        mPosts.remove(o);
    }

    /**
     * サジェストを一度削除してから再設定する
     */
    public void addSuggestionPost(List<Suggestion> suggestions) {

        // Old suggestions are collected first and removed afterwards, because removing while
        // iterating with for-each would throw ConcurrentModificationException.
        List<Suggestion> exists = new ArrayList<>();
        for (Post post : mPosts) {
            if (post instanceof Suggestion) {
                exists.add((Suggestion) post);
            }
        }
        for (Suggestion removable : exists) {
            mPosts.remove(removable);
        }

        // Inserted in the given order, so each insertion shifts rows after it; with indexes 2 and
        // 5, the second lands at 5 of the list that already contains the first.
        for (Suggestion suggestion : suggestions) {
            if (suggestion.isDisabled()) {
                continue;
            }
            // getPostIndex must be between 0 and the current size, or List.add throws
            // IndexOutOfBoundsException.
            mPosts.add(suggestion.getPostIndex(), suggestion);
        }
    }

    /**
     * Suggestionをリストから削除する
     *
     * @param suggestion 消したいSuggestion
     */
    public void removeSuggestionPost(Suggestion suggestion) {
        mPosts.remove(suggestion);
    }

    /**
     * mPostsの構造にあわせてViewに変更を加える tweetの次にReplyがあるか、Replyが最後かどうかで見た目が変わるのでそこを変更
     */
    private void parseAndAdjustViews() {
        // Each row's flag depends on the next row. For Tweet1, ReplyA, ReplyB, Tweet2: Tweet1
        // hasReply true, ReplyA isLast false, ReplyB isLast true, Tweet2 hasReply false. An empty
        // list leaves the loop at once.
        for (int i = 0; i < mPosts.size(); ) {
            Post current = mPosts.get(i);
            if (mPosts.size() > i + 1) {
                Post next = mPosts.get(i + 1);

                // Post　tweet
                if (current instanceof Tweet) {
                    // A next row that is neither Tweet nor Reply, such as a suggestion, leaves the
                    // current flag as it was.
                    if (next instanceof Tweet) {
                        ((Tweet) current).hasReply = false;
                    }
                    if (next instanceof Reply) {
                        ((Tweet) current).hasReply = true;
                    }
                }

                // Post Reply
                if (current instanceof Reply) {
                    if (next instanceof Tweet) {
                        ((Reply) current).isLast = true;
                    }
                    if (next instanceof Reply) {
                        ((Reply) current).isLast = false;
                    }
                }
            } else {
                // 最後のTweet
                if (current instanceof Tweet) {
                    ((Tweet) current).hasReply = false;
                }

                // 最後のReply
                if (current instanceof Reply) {
                    ((Reply) current).isLast = true;
                }
                // The last row has no neighbour, so it is handled here and the loop ends.
                break;
            }
            i++;
        }
    }

    /**
     * adapterが保持しているすべてのアイテムを消す notifyDataSetChangedが呼ばれないとviewの更新が行われないので注意<br>
     */
    public void deleteAll() {
        // Empties the shared list in place rather than replacing it, so the caller's reference
        // stays valid.
        while (mPosts.size() > 0) {
            mPosts.remove(0);
        }
    }

    /**
     * adapterから引数で指定したPostを消す Reply系の場合は直ぐ消して、tweetの場合は連続してReply系が無くなるまで消す
     *
     * @param post 消したいPost
     */
    public void delete(Post post) {
        if (post instanceof Tweet) {
            // 連続するReplyを消す
            int index = mPosts.indexOf(post);
            if (index != -1) {
                mPosts.remove(index);

                while (true) {
                    if (mPosts.size() <= 0 || mPosts.size() <= index) {
                        break;
                    }

                    if (mPosts.get(index) instanceof Reply) {
                        mPosts.remove(index);
                    } else {
                        break;
                    }
                }
            }
        }

        // Posts that are neither Tweet nor Reply are not removed by this method.
        if (post instanceof Reply) {
            removeFromList(post);
        }
    }

    /**
     * AppCacheControlの内容に応じて対象を消す
     *
     * @param cc AppCacheControl
     */
    public void deleteByAppCacheControl(AppCacheControl cc) throws JSONException {
        // A null control or null datas is ignored.
        if (cc == null || cc.datas == null) {
            return;
        }

        // JSONObject.getString throws JSONException when there is no id key, and that propagates
        // to the caller.
        String toDeleteId = cc.datas.getString("id");

        // screen picks the kind of row to match; only the first match is removed and the method
        // returns.
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);

            // tweetを消す
            if (cc.screen.equals("tweet") && post instanceof Tweet) {
                if (((Tweet) post).tweet_id != null) {
                    if (((Tweet) post).tweet_id.equals(toDeleteId)) {
                        // Removes the Tweet and then its trailing Replies, which shift into index
                        // i, the same cascade as delete.
                        mPosts.remove(post);

                        while (true) {
                            if (mPosts.size() <= 0 || mPosts.size() <= i) {
                                break;
                            }

                            if (mPosts.get(i) instanceof Reply) {
                                mPosts.remove(i);
                            } else {
                                break;
                            }
                        }

                        return;
                    }
                }
            }

            // commentを消す
            if (cc.screen.equals("comment") && post instanceof ReplyComment) {
                if (((ReplyComment) post).reply_id.equals(toDeleteId)) {
                    mPosts.remove(post);
                    return;
                }
            }

            // stampを消す
            if (cc.screen.equals("stamp") && post instanceof ReplyStamp) {
                if (((ReplyStamp) post).reply_id.equals(toDeleteId)) {
                    mPosts.remove(post);
                    return;
                }
            }

            // smileを消す
            if (cc.screen.equals("smile") && post instanceof ReplySmile) {
                if (((ReplySmile) post).reply_id.equals(toDeleteId)) {
                    mPosts.remove(post);
                    return;
                }
            }

            // likeを消す
            if (cc.screen.equals("like") && post instanceof Tweet) {
                // The like is removed from the Tweet's likes, not from the list; returning right
                // after the removal ends the for-each before it advances again.
                for (ReplyLike like : ((Tweet) post).likes) {
                    if (like.reply_id.equals(toDeleteId)) {
                        ((Tweet) post).likes.remove(like);
                        return;
                    }
                }
            }

            // オリジナルスタンプを消す
            if (cc.screen.equals("original_stamp_reply") && post instanceof ReplyOriginalStamp) {
                if (((ReplyOriginalStamp) post).reply_id.equals(toDeleteId)) {
                    mPosts.remove(post);
                    return;
                }
            }
        }
    }

    /**
     * 引数で指定されたuserIdを持つ全てのPostを削除
     *
     * @param userId 削除対象のuserId
     * @return 削除した数
     */
    public int deleteByUserId(String userId) {
        // Iterator.remove is the way to drop elements while iterating here; the count is the size
        // difference.
        int before = mPosts.size();
        Iterator<Post> iterator = mPosts.iterator();
        while (iterator.hasNext()) {
            Post post = iterator.next();
            // tweetを消す
            if (post instanceof Tweet) {
                if (((Tweet) post).user_id.equals(userId)) {
                    iterator.remove();
                }
            }
            // replyを消す
            if (post instanceof Reply) {
                if (((Reply) post).user_id.equals(userId)) {
                    iterator.remove();
                }
            }
        }
        return before - mPosts.size();
    }

    /**
     * いいねを加える
     */
    public void addLike(ReplyLike likeToAdd) {
        // Only the first Tweet with a matching object_id is considered, and a user already present
        // in its likes is not added twice.
        for (Post post : mPosts) {
            // いいねがつけられたtweetを探す
            if (post instanceof Tweet && ((Tweet) post).object_id != null && ((Tweet) post).object_id.equals(likeToAdd.object_id)) {
                for (ReplyLike like : ((Tweet) post).likes) {
                    if (like.user_id.equals(likeToAdd.user_id)) {
                        // 既に同じユーザのいいねがあれば終了
                        return;
                    }
                }
                ((Tweet) post).likes.add(likeToAdd);
                return;
            }
        }
    }

    /**
     * postsから同じtweet_idのTweetを探して内容を更新する
     */
    public void changeUpdatedTweet(Tweet tweet) {
        // Only the tweet text is copied from the first Tweet with the same tweet_id; its likes,
        // flags and position stay as they were.
        for (int i = 0; i < mPosts.size(); i++) {
            Post post = mPosts.get(i);
            if (post instanceof Tweet && tweet.tweet_id.equals(((Tweet) post).tweet_id)) {
                // tweetの本文だけ入れ替え
                ((Tweet) post).tweet = tweet.tweet;
                return;
            }
        }
    }

    /**
     * 一番最初に現れたTweetの位置を返す
     */
    public int getFirstTweetIndex() {
        int c = mPosts.size();
        for (int i = 0; i < c; i++) {
            if (mPosts.get(i) instanceof Tweet) {
                return i;
            }
        }

        // -1 when the list holds no Tweet.
        return -1;
    }
}
