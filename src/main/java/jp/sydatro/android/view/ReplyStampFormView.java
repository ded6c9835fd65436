/*
 * Builds the reply stamp picker shown over a living fragment. Along the top are shortcut buttons,
 * one per stamp group; below them is a stamp list drawn by PostStampDelegater and a preview pane.
 * mStampGroupList holds one map per group with the keys "stampGroup", "button" and, for new
 * groups, "new". The constructor creates the preview and the delegater, and onAttachedToWindow
 * fills the group list, the shortcuts and the first view. Tapping a stamp once previews it and
 * tapping the same stamp again posts it. A post saves a "reply" StampHistory entry and hands the
 * stamp and object id to the fragment.
 */
package jp.sydatro.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.SelectStampInterface;
import jp.sydatro.android.activity.stamp.StampAdditionActivity;
import jp.sydatro.android.activity.stamp.StampSettingActivity;
import jp.sydatro.android.fragment.living.LivingFragment;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.model.StampHistory;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.stamp.OriginalStampTracker;
import jp.sydatro.android.util.stamp.StampConst;
import jp.sydatro.android.util.stamp.StampUtils;
import jp.sydatro.android.view.post.PostStampDelegater;
import jp.sydatro.android.view.post.StampPreView;

public class ReplyStampFormView extends LinearLayout implements View.OnClickListener, SelectStampInterface {

    private final static String TAG = ReplyStampFormView.class.getSimpleName();

    /**
     * Set to null on detach, so clicks and permission callbacks that use it expect the view to
     * still be attached.
     */
    private LivingFragment mFragment;

    /**
     * Passed to the fragment with every posted stamp.
     */
    private String mObjectId;

    /**
     * A new handler replaces this one each time an edit or create is requested, always with
     * request code 130.
     */
    public PermissionHandler permissionHandler;

    /**
     * スタンプリストの表示項目
     */
    private List<HashMap<String, Object>> mStampGroupList = new ArrayList<>();

    /**
     * Index into mStampGroupList; set to 0 on attach and left as it is when history is shown.
     */
    private int mCurrentStampGroupIndex;

    private StampPreView stampPreView = null;

    /**
     * The stamp now in the preview, compared by reference in setSelectedStamp; only the cancel
     * button clears it.
     */
    private Stamp selectedStamp = null;
    /**
     * Created in setupStampListView from the constructor, so it exists before onAttachedToWindow
     * calls showStamps or showHistory.
     */
    private PostStampDelegater postStampDelegeter = null;

    /**
     * Always Home; passed as the location to every OriginalStampTracker call.
     */
    private OriginalStampTracker.At at = OriginalStampTracker.At.Home;

    private RecyclerView listView;

    public ReplyStampFormView(LivingFragment fragment, String object_id) {
        super(fragment.getActivity());
        this.mFragment = fragment;
        this.mObjectId = object_id;
        LayoutInflater.from(fragment.getActivity()).inflate(R.layout.view_reply_stamp_form, this);

        // The preview is set up before the list, and the list setup creates the delegater that the
        // attach code relies on.
        listView = (RecyclerView) findViewById(R.id.stamp_list_view);
        ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.replyStampFormBackground);
        setupPreview(fragment, viewGroup);

        setupStampListView(listView, mFragment.getContext());
    }

    private void setupPreview(LivingFragment fragment, ViewGroup viewGroup) {
        stampPreView = new StampPreView(fragment.getActivity(), viewGroup, StampPreView.SUBMIT_BUTTON_TEXT.POST);
        // スタンプ領域の高さを除いたプレビューの高さを算出
        DisplayMetrics metrics = WNCommonUtil.getDisplayMetrics(fragment.getActivity());
        // One stamp cell is a quarter of the screen width minus 20dp. At density 3 on a 1080x1920
        // screen this is (1080 - 60) / 4 = 255.
        int width_v = (metrics.widthPixels - WNCommonUtil.convertDpToPixel(fragment.getActivity(), 20)) / 4;
        // The preview takes the screen height minus 81dp and two and a half cells: 1920 -
        // (int)(243 + 637.5) = 1920 - 880 = 1040.
        int area_v = metrics.heightPixels - (int) ((double) WNCommonUtil.convertDpToPixel(fragment.getActivity(), 81) + (double) width_v * 2.5);
        stampPreView.setHeight(area_v);

        // The buttons are told apart by id; all of them read selectedStamp, so they assume a stamp
        // has been previewed.
        stampPreView.setOnClickListener((View v) -> {
            StampGroup sg;
            switch (v.getId()) {
                // Clearing selectedStamp after hiding the preview means the next tap on the same
                // stamp shows the preview again instead of posting.
                case R.id.calcelPost:
                    // Cancel, edit, post and image tap look the group up by the selected stamp's
                    // group name.
                    sg = StampGroup.loadById(StampGroup.class, selectedStamp.stamp_group_name);
                    OriginalStampTracker.trackPreviewCancelButtonTap(selectedStamp, at, Integer.valueOf(sg.stamp_type));
                    stampPreView.remove();
                    selectedStamp = null;
                    break;
                case R.id.editStamp:
                    OriginalStampTracker.trackPreviewEditButtonTap(selectedStamp, at);
                    sg = StampGroup.loadById(StampGroup.class, selectedStamp.stamp_group_name);
                    // Editing goes through the storage permission flow in startEditStamp.
                    startEditStamp(selectedStamp, sg);
                    break;
                case R.id.postStamp:
                    sg = StampGroup.loadById(StampGroup.class, selectedStamp.stamp_group_name);
                    OriginalStampTracker.trackPreviewPostButtonTap(selectedStamp, at, Integer.valueOf(sg.stamp_type));
                    ReplyStampFormView.this.post(selectedStamp);
                    break;
                case R.id.previewImage:
                    sg = StampGroup.loadById(StampGroup.class, selectedStamp.stamp_group_name);
                    OriginalStampTracker.trackPreviewStampImageTap(selectedStamp, at, Integer.valueOf(sg.stamp_type));
                    // Tapping the preview image posts the stamp, just like the post button.
                    ReplyStampFormView.this.post(selectedStamp);
                    break;
                case R.id.postLine:
                    OriginalStampTracker.trackPreviewLineButtonTap(selectedStamp, at);
                    // LINE and Instagram sharing go to the delegater and don't look up the stamp
                    // group.
                    postStampDelegeter.postLine(selectedStamp);
                    break;
                case R.id.postInstagram:
                    OriginalStampTracker.trackPreviewInstagramButtonTap(selectedStamp, at);
                    postStampDelegeter.postInstagram(selectedStamp);
                    break;
                default:
                    break;
            }
        });
    }

    public void startEditStamp(final Stamp stamp, final StampGroup stampGroup){
        // The handler is given the storage write permission and a denial message before exec;
        // process builds the edit intent and starts it for result with request code 600.
        permissionHandler = new PermissionHandler(mFragment.getActivity(), 130) {
            @Override
            protected void process() {
                Intent intent = postStampDelegeter.makeStampEditIntent(stamp, stampGroup);
                mFragment.startActivityForResult(intent, 600);
            }
        };

        permissionHandler.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionHandler.deniedMessageId(R.string.message_deny_storage_access);
        permissionHandler.exec();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        System.gc();

        // Order matters: loadStampGroup fills the list, renderShortcuts adds each "button" entry,
        // and setCurrentGroupIndex reads those entries. loadStampGroup appends without clearing
        // the list first.
        loadStampGroup();

        renderShortcuts();
        setCurrentGroupIndex(0);

        // Opens on history when any "reply" history exists, and otherwise on the first group's
        // stamps.
        if (StampHistory.countHistoryStamps("reply") > 0) {
            showHistory();
        } else {
            showStamps();
        }

        setListener();

        // スタンプ領域の高さ算出
        View stampArea = findViewById(R.id.stampArea);
        // The cast expects the stamp area to sit in a LinearLayout. The height comes from
        // calcStampAreaHeight.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stampArea.getLayoutParams();
        layoutParams.height = calcStampAreaHeight(mFragment.getActivity());
        stampArea.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the fragment and the group list so this view no longer holds them after it leaves
        // the window.
        mFragment = null;
        mStampGroupList = null;
        super.onDetachedFromWindow();
    }

    /**
     * リスナーをセット
     */
    protected void setListener() {
        // リプライスタンプ領域以外（背景）タップ時に閉じる
        this.findViewById(R.id.replyStampFormBackground).setOnClickListener(mFragment);

        // 閉じるボタン
        this.findViewById(R.id.stampShortcutCloseButton).setOnClickListener(mFragment);

        // ショートカットボタン類
        this.findViewById(R.id.stampShortcutHistoryButton).setOnClickListener(this);
        // The history, addition and setting buttons go to this view's onClick; the background and
        // close button go to the fragment.
        this.findViewById(R.id.stampShortcutAdditionButton).setOnClickListener(this);
        this.findViewById(R.id.stampShortcutSettingButton).setOnClickListener(this);
    }

    /**
     * リスト表示項目をセット
     */
    private void loadStampGroup() {
        // Groups keep the order StampGroup.find returns; a group's position here is its shortcut
        // index.
        for (StampGroup stampGroup : StampGroup.find()) {
            HashMap<String, Object> stampGroupItem = new HashMap<>();
            stampGroupItem.put("stampGroup", stampGroup);
            mStampGroupList.add(stampGroupItem);
        }
    }

    /**
     * ショートカットボタンを生成して配置
     */
    private void renderShortcuts() {
        // Each group's button is wrapped in a FrameLayout, so a "New" icon can be stacked on it
        // when the group is new.
        for (int i = 0; i < mStampGroupList.size(); i++) {
            HashMap<String, Object> stampGroupItem = mStampGroupList.get(i);
            StampGroup stampGroup = (StampGroup) stampGroupItem.get("stampGroup");

            // ボタンの生成と配置
            WNImageButton button = createShortcutButton(i, stampGroup);

            stampGroupItem.put("button", button);

            LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                    WNCommonUtil.convertDpToPixel(mFragment.getActivity(), 50),
                    WNCommonUtil.convertDpToPixel(mFragment.getActivity(), 44));

            ViewGroup shortcutBase = (ViewGroup) this.findViewById(R.id.stampShortcutBase);

            // FrameLayoutに覆い被せることで'New'マークを重ねて表示する
            FrameLayout buttonFrame = new FrameLayout(mFragment.getActivity());
            buttonFrame.addView(button);

            // The overlay is stored under "new" so deleteNewBadge can hide it later.
            if (StampConst.IS_NEW.equals(stampGroup.is_new)) {
                View overlay = getNewIcon();
                buttonFrame.addView(overlay);

                stampGroupItem.put("new", overlay);
            }

            // Each frame goes in before the last two existing children, so those two stay at the
            // end. With three children to start, the first group lands at index 1 and the second
            // at index 2. The base must already hold at least two children.
            shortcutBase.addView(buttonFrame, shortcutBase.getChildCount() - 2, buttonLayoutParam);
        }
    }

    /**
     * Right-aligned in the frame, so the icon sits over the button's top-right corner.
     */
    private ImageView getNewIcon() {
        ImageView imageView = new ImageView(mFragment.getActivity());
        imageView.setImageResource(R.drawable.icon_stamp_new);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;

        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private WNImageButton createShortcutButton(int i, StampGroup stampGroup) {
        WNImageButton button = createImageButton();

        StampGroup.setStampShortcutImage(mFragment.getActivity(), stampGroup.stamp_group_name, button, stampGroup.isOriginal());
        // The tag holds the group index; getStampGroupIndexFromButton finds the index by matching
        // the button instead.
        button.setTag(i); // インデックスをセット（処理後取得できるように）
        button.setOnClickListener(this);
        return button;
    }

    /**
     * ImageButtonを生成
     *
     * @return WNImageButton
     */
    private WNImageButton createImageButton() {
        WNImageButton imageButton = new WNImageButton(mFragment.getActivity());
        imageButton.measure(WNCommonUtil.convertDpToPixel(mFragment.getActivity(), 50),
                WNCommonUtil.convertDpToPixel(mFragment.getActivity(), 44));
        imageButton.setBackgroundDrawable(null);
        imageButton.setPadding(0, 0, 0, 0); // Outer paddingを0にする
        imageButton.layout(0, 0, 0, 0); // Inner paddingを0にする
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageButton;
    }

    /**
     * スタンプグループのインデックスを指定してカレントに設定
     *
     * @param index int カレントとするグループのインデックス
     */
    private void setCurrentGroupIndex(int index) {
        // Only the button at the given index is marked selected; an index outside the list leaves
        // none selected.
        mCurrentStampGroupIndex = index;

        // 現在のグループに対応したボタンをSelectedに
        for (int i = 0; i < mStampGroupList.size(); i++) {
            WNImageButton button = (WNImageButton) mStampGroupList.get(i).get("button");
            button.setSelected(i == index);
        }
    }

    /**
     * Does nothing when there are no groups; otherwise shows the group at the current index.
     */
    public void showStamps() {
        if (mStampGroupList.size() > 0) {
            StampGroup sg = (StampGroup) mStampGroupList.get(mCurrentStampGroupIndex).get("stampGroup");
            postStampDelegeter.showStamp(sg);
        }
    }

    /**
     * Marks only the history button as selected and leaves mCurrentStampGroupIndex as it was.
     */
    private void showHistory() {
        this.findViewById(R.id.stampShortcutHistoryButton).setSelected(true);
        for (int i = 0; i < mStampGroupList.size(); i++) {
            WNImageButton button = (WNImageButton) mStampGroupList.get(i).get("button");
            button.setSelected(false);
        }
        postStampDelegeter.showHistory("reply");
    }

    /**
     * スタンプ追加画面表示
     */
    private void showStampAddition() {
        Intent intent = new Intent(mFragment.getActivity(), StampAdditionActivity.class);
        mFragment.startActivity(intent);
    }

    /**
     * スタンプ設定画面表示
     */
    private void showStampSetting() {
        Intent intent = new Intent(mFragment.getActivity(), StampSettingActivity.class);
        mFragment.startActivity(intent);
    }

    /**
     * ボタンが押された場合のハンドラ
     */
    @Override
    public void onClick(View v) {
        // Any other view that reaches here is taken to be a group shortcut button.
        if (v.getId() == R.id.stampShortcutHistoryButton) {
            // 履歴表示
            showHistory();
        } else if (v.getId() == R.id.stampShortcutAdditionButton) {
            // スタンプの追加画面へ
            showStampAddition();
        } else if (v.getId() == R.id.stampShortcutSettingButton) {
            // スタンプの設定画面へ
            showStampSetting();
        } else {
            // 履歴以外のスタンプグループは選択状態を解除
            this.findViewById(R.id.stampShortcutHistoryButton).setSelected(false);
            // 他のボタンが押された場合はそのスタンプグループをカレントに設定してスタンプを表示
            setCurrentGroupIndex(getStampGroupIndexFromButton(v));
            showStamps();
            deleteNewBadge();
        }
    }

    private void deleteNewBadge() {
        // new バッジは未表示にし、状態をDBに保存
        StampGroup stampGroup = (StampGroup) mStampGroupList.get(mCurrentStampGroupIndex).get("stampGroup");
        // The "new" entry exists whenever is_new matches, because renderShortcuts adds the overlay
        // under the same test.
        if (StampConst.IS_NEW.equals(stampGroup.is_new)) {
            View view = (View) mStampGroupList.get(mCurrentStampGroupIndex).get("new");
            view.setVisibility(GONE);
            // Clearing the flag and saving the group keeps the badge off on later renders, and
            // stops this branch from running again.
            stampGroup.is_new = null;
            stampGroup.insertStampGroup();
        }
    }

    /**
     * ボタンが押された場合に対象のボタンのグループのインデックスを取得
     */
    private int getStampGroupIndexFromButton(View v) {
        // Compares against the stored buttons and falls back to 0 when none matches.
        for (int i = 0; i < mStampGroupList.size(); i++) {
            if (mStampGroupList.get(i).get("button").equals(v)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * スタンプが選択された時の処理
     * 同じスタンプが再度選択された場合は投稿し、それ以外はプレビューを表示する
     *
     * @param stamp 選択されたスタンプ
     */
    @Override
    public void setSelectedStamp(Stamp stamp) {
        // Reference equality: the same Stamp object tapped twice is posted, and its tap is tracked
        // with the group's stamp type.
        if (selectedStamp == stamp) {
            StampGroup stampGroup = StampGroup.loadById(StampGroup.class, stamp.stamp_group_name);
            OriginalStampTracker.trackSelectedStampTap(stamp, at, Integer.valueOf(stampGroup.stamp_type));
            post(stamp);
        } else {
            if (stamp.isOriginal()) {
                String revision = StampUtils.getLatestOriginalStampRevision(getContext(), stamp);
                // An original stamp whose latest revision is "0000" opens the create/edit screen
                // instead of the preview, and selectedStamp is left as it was.
                if ("0000".equals(revision)) {
                    permissionHandler = new PermissionHandler(mFragment.getActivity(), 130) {
                        @Override
                        protected void process() {
                            // Here the group is taken from the current group index, not from the
                            // stamp's group name as the preview buttons do.
                            StampGroup stampGroup = (StampGroup) mStampGroupList.get(mCurrentStampGroupIndex).get("stampGroup");
                            OriginalStampTracker.trackTapForCreate(stamp, at, Integer.valueOf(stampGroup.stamp_type));
                            Intent intent = postStampDelegeter.makeStampEditIntent(stamp, stampGroup);
                            mFragment.startActivityForResult(intent, 600);
                        }
                    };
                    permissionHandler.necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionHandler.deniedMessageId(R.string.message_deny_storage_access);
                    permissionHandler.exec();
                    return;
                }
            }
            // The preview is shown first and the stamp is then recorded, so a second tap on it
            // will post.
            this.stampPreView.show(stamp);
            selectedStamp = stamp;
        }
    }

    /**
     * スタンプを投稿
     *
     * @param stamp Stamp 投稿するスタンプ
     */
    private void post(Stamp stamp) {
        // A null stamp posts nothing and writes no history.
        if (stamp != null) {
            // 履歴に追加
            if (stamp.isOriginal()) {
                // オリジナルスタンプの場合は「スタンプバリューID_リビジョン」を保存
                // 今のリビジョンを取得
                String revision = StampUtils.getLatestOriginalStampRevision(mFragment.getActivity(), stamp);
                // Original stamps are saved as value and revision joined by an underscore, e.g.
                // value "12" with revision "0003" gives "12_0003".
                StampHistory history = new StampHistory("reply", stamp.stamp_group_name, stamp.stamp_value + "_" + revision);
                history.save();
            } else {
                StampHistory history = new StampHistory("reply", stamp.stamp_group_name, stamp.stamp_value);
                history.save();
            }
            mFragment.postReplyStamp(stamp, mObjectId);
        }
    }

    /**
     * スタンプエリアの高さを計算
     *
     * @param context Context
     * @return int
     */
    private int calcStampAreaHeight(Context context) {
        // 表示に必要なスタンプ大きさを算出
        DisplayMetrics dm = WNCommonUtil.getDisplayMetrics((Activity) context);
        // The context must be an Activity. At density 3 on a 1080-pixel-wide screen: a cell is
        // (1080 - 60) / 4 = 255, and the height is 255 * 2 + 330 = 840.
        int widthOfImage = (dm.widthPixels - WNCommonUtil.convertDpToPixel((Activity) context, 20)) / 4;
        return (widthOfImage * 2) + WNCommonUtil.convertDpToPixel((Activity) context, 110);
    }

    private void setupStampListView(RecyclerView listView, Context context) {
        // The delegater gets this view as its SelectStampInterface. Each stamp click blocks a
        // double tap and then passes the Stamp stored in the clicked view's tag to
        // setSelectedStamp.
        postStampDelegeter = new PostStampDelegater(this);
        postStampDelegeter.init(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WNCommonUtil.banDoubleTap(v);
                Stamp stamp = (Stamp) v.getTag();
                setSelectedStamp(stamp);
            }
        }, mFragment.getActivity().getWindowManager().getDefaultDisplay());
    }

}
