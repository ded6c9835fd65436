/*
 * Notice tab screen listing the latest notices. Whenever the screen becomes visible, it marks all
 * notices read, records the read state for the family and zeroes the notice badge through a local
 * broadcast. Tapping a notice does not open anything itself. It returns, as the activity result,
 * an intent carrying the extras LivingCommentFormActivity reads, and lets the caller act on it.
 */
package jp.sydatro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.LivingNoticeListAdapter;
import jp.sydatro.android.lib.WNActivity;
import jp.sydatro.android.model.Notice;
import jp.sydatro.android.util.Me;

/**
 * お知らせタブ画面
 */
public class LivingNoticeActivity extends WNActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = LivingNoticeActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_notice);
        final List<Notice> noticesList = Notice.getLatestNotices(5);

        final View emptyView = this.findViewById(R.id.no_notice_view);

        // With no notices the adapter is never created, and the empty view stays visible.
        if(noticesList.size() > 0) {
            setAdapter(noticesList);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        setOnClickListener();
    }

    @Override
    public void onStart() {
        // Runs on every return to the foreground, not only on first creation, so notices arriving
        // meanwhile are also marked read.
        super.onStart();

        // お知らせを全て既読にする
        Notice.allReadFlagOn();

        // お知らせ既読情報登録
        Notice.setFamilyNoticeRead(Me.getFamilyId());

        // お知らせバッジクリア
        clearNoticeBadge();
    }

    /**
     * Set only when the list is non-empty, which is also the only case in which item clicks can
     * occur.
     */
    LivingNoticeListAdapter mAdapter;

    /**
     * お知らせ一覧をリストに設定
     */
    private void setAdapter(final List<Notice> noticesList) {
        mAdapter = new LivingNoticeListAdapter(this, noticesList);
        final ListView listView = (ListView)findViewById(R.id.chainListView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
    }

    /**
     * お知らせバッジを削除
     */
    private void clearNoticeBadge() {
        final Intent noticeBadgeIntent = new Intent();
        noticeBadgeIntent.putExtra("number", 0);
        // A LocalBroadcastManager broadcast stays inside this process; a receiver registered for
        // this action sets the badge to the "number" extra, here 0.
        noticeBadgeIntent.setAction("jp.sydatro.android.SET_NOTICE_BADGE");
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(noticeBadgeIntent);
    }

    private void setOnClickListener() {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.closeButton2).setOnClickListener(this);
        findViewById(R.id.noticeBg).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.closeButton || v.getId() == R.id.closeButton2 || v.getId() == R.id.noticeBg) {
            finish();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Extras match what LivingCommentFormActivity.treatIntent reads. The empty title is
        // non-null, so it replaces the title label, and hideKeyboard true keeps the input
        // unfocused.
        final Notice notice = mAdapter.getItem(position);
        final Intent intent = new Intent(this, LivingCommentFormActivity.class);
        intent.putExtra("tweet_id", notice.tweet_id);
        intent.putExtra("title", "");
        intent.putExtra("hideKeyboard", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
