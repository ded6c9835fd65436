/*
 * Serves as the stamp-picking tab of the post form. onCreateView loads stamp groups into a list of
 * maps, draws one shortcut button per group into stampShortcutBase, registers a local broadcast
 * receiver and gives the RecyclerView to a PostStampDelegater, which renders the stamps. Tapping a
 * shortcut changes mCurrentStampGroupIndex and asks the delegater to show that group. Tapping a
 * stamp either selects it, and changeSelection passes it to PostFormActivity.setStamp, or, for an
 * original stamp without composited data, opens an edit screen behind a storage permission
 * request. A selection is refused while photos or a movie are already chosen in mSelectedState.
 */
package jp.sydatro.android.fragment.post;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.post.SelectStampInterface;
import jp.sydatro.android.activity.stamp.StampAdditionActivity;
import jp.sydatro.android.activity.stamp.StampSettingActivity;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.model.StampHistory;
import jp.sydatro.android.util.PermissionHandler;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.stamp.OriginalStampTracker;
import jp.sydatro.android.view.post.PostStampDelegater;

public class PostFormStampFragment extends PostFormBaseFragment implements View.OnClickListener, SelectStampInterface {
   /** TAG. */
   private final String TAG = getClass().getSimpleName();

   // 書き込みタブView
   private View mView = null;

   // スタンプグループリスト
   private List<HashMap<String, Object>> mStampGroupList = new ArrayList<HashMap<String, Object>>();

   // 現在選択されているタブのindex
   private int mCurrentStampGroupIndex = 0;

   /**
    * Index chosen by setStampGroup for onStart to open; -1 means none was found or requested, and
    * reset puts it back to -1.
    */
   private int defaultStampGroupIndex = -1;

   public boolean isSelected = false;

   Stamp mSelectedStamp = null;

   /**
    * Created in setupStampListView; postLine, postInstagram, showStamps, showHistory and
    * startEditStamp all go through it, so they need onCreateView to have run first.
    */
   private PostStampDelegater postStampDelegeter = null;

   /**
    * Kept so onRequestPermissionsResult can forward the result to the handler of the latest
    * startEditStamp call; each call replaces it.
    */
   private PermissionHandler permissionHandler = null;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mView = inflater.inflate(R.layout.fragment_post_stamp, container, false);

      mView.findViewById(R.id.stampShortcutCloseButton).setVisibility(View.GONE);

      RecyclerView listView = (RecyclerView) mView.findViewById(R.id.stamp_list_view);

      // Pushes the current selection, possibly null, to the host activity, which must be a
      // PostFormActivity for the cast in changeSelection to work.
      changeSelection();

      setListeners();

      // loadStampGroup appends without clearing, and setStampGroup may already have filled the
      // list before the view existed, so loading only when empty avoids duplicate groups.
      if (this.mStampGroupList.size() == 0) {
         loadStampGroup();
      }

      // Needs mView and a loaded list; it stores each shortcut button into its map, which
      // setCurrentGroupIndex and showHistory later read back under "button".
      renderShortcuts();

      setReceiver();

      // The delegater is created last; onStart, which runs after this, calls showStamps or
      // showHistory on it.
      setupStampListView(listView, mView.getContext());

      return mView;
   }

   /** スタンプリストの設定 */
   private void setupStampListView(RecyclerView listView, final Context context) {
      this.postStampDelegeter = new PostStampDelegater(mView);
      this.postStampDelegeter.init(listView, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            WNCommonUtil.banDoubleTap(v);
            // Each stamp view's tag is expected to hold its Stamp.
            Stamp stamp = (Stamp) v.getTag();
            // Non-original stamps are selected directly, original stamps only when isComposited
            // reports composited data; otherwise the tap is tracked and the edit screen opens.
            if (!stamp.isOriginal()) {
               setSelectedStamp(stamp); // 選択する
            } else if (stamp.isComposited(context)) {
               setSelectedStamp(stamp); // 選択する
            } else { // 合成データがない場合は作成に
               // The group comes from the current tab index, not from the stamp, so it is the
               // group whose stamps are on screen.
               HashMap<String, Object> groupMap = mStampGroupList.get(mCurrentStampGroupIndex);
               StampGroup sg = (StampGroup) groupMap.get("stampGroup");
               OriginalStampTracker.trackTapForCreate(stamp, OriginalStampTracker.At.INPUT, Integer.valueOf(sg.stamp_type));
               startEditStamp(stamp, sg);
            }
         }
      }, getActivity().getWindowManager().getDefaultDisplay());
   }


   // スタンプを編集する
   public void startEditStamp(final Stamp stamp, final StampGroup stampGroup) {
      // 130 is the permission request code given to the handler; process() builds the edit intent
      // and starts it with request code 600, which onActivityResult matches.
      this.permissionHandler = new PermissionHandler(getActivity(), 130) {
         @Override
         protected void process() {
            Intent intent = postStampDelegeter.makeStampEditIntent(stamp, stampGroup);
            startActivityForResult(intent, 600);
         }
      };
      this.permissionHandler.necessaryPerm("android.permission.WRITE_EXTERNAL_STORAGE");
      this.permissionHandler.deniedMessageId(R.string.message_deny_storage_access);
      this.permissionHandler.exec();
   }

   // スタンプを編集する
   public void startEditStamp() {
      // Requires a selected stamp; its group is looked up by stamp_group_name.
      StampGroup sg = StampGroup.loadById(StampGroup.class, this.mSelectedStamp.stamp_group_name);
      this.startEditStamp(this.mSelectedStamp, sg);
   }

   /** LINE連携する */
   public void postLine() {
      // Uses the current selection, which is null when nothing was chosen or after reset.
      this.postStampDelegeter.postLine(this.mSelectedStamp);
   }

   /** Instagram連携する */
   public void postInstagram() {
      this.postStampDelegeter.postInstagram(this.mSelectedStamp);
   }

   @Override
   public void onStart() {
      // 指定されたスタンプグループがあればそれを、なければ履歴か現在のグループを表示する
      if (this.defaultStampGroupIndex != -1) {
         this.setCurrentGroupIndex(this.defaultStampGroupIndex);
         this.showStamps();
      } else {
         this.setCurrentGroupIndex(mCurrentStampGroupIndex);
         long history = StampHistory.countHistoryStamps("tweet");
         if (history > 0) {
            this.showHistory();
         } else {
            this.showStamps();
         }
      }

      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Unregisters the receiver that onCreateView registered through setReceiver.
      removeReceiver();
   }

   private void changeSelection() {
      ((PostFormActivity) getActivity()).setStamp(this.mSelectedStamp);
   }

   @Override
   public void setSelectedStamp(Stamp stamp) {
      // A stamp cannot join a post that already has photos or a movie: with any image id, or a
      // movie id other than -1, a warning is shown and the selection stays unchanged.
      if (mSelectedState.imageIds.size() != 0) {
         super.warn("\u5199\u771f\u3068\u30b9\u30bf\u30f3\u30d7\u306f\u540c\u6642\u306b\u6295\u7a3f\u3067\u304d\u307e\u305b\u3093\u3002");
         return;
      }
      if (mSelectedState.movieId != -1) {
         super.warn("\u52d5\u753b\u3068\u30b9\u30bf\u30f3\u30d7\u306f\u540c\u6642\u306b\u6295\u7a3f\u3067\u304d\u307e\u305b\u3093\u3002");
         return;
      }
      mSelectedStamp = stamp;
      isSelected = true;
      changeSelection();
   }

   /**
    * スタンプグループをロードする
    */
   private void loadStampGroup() {
      // Groups are appended in the order StampGroup.find returns them; callers either check for an
      // empty list or replace the list first.
      for (StampGroup stampGroup : StampGroup.find()) {
         HashMap<String, Object> map = new HashMap<String, Object>();
         map.put("stampGroup", stampGroup);
         mStampGroupList.add(map);
      }
   }

   /**
    * ショットカットボタンを描画する
    */
   private void renderShortcuts() {
      // For each group a button tagged with its index is wrapped in a FrameLayout, with the new
      // badge overlaid when is_new is "1", and the map is updated to hold the views.
      for (int i = 0; i < mStampGroupList.size(); i++) {
         HashMap<String, Object> map = mStampGroupList.get(i);
         StampGroup stampGroup = (StampGroup) map.get("stampGroup");

         WNImageButton button = createShortcutButton(i, stampGroup);
         map.put("button", button);

         LinearLayout.LayoutParams stampGroupListParams = new LinearLayout.LayoutParams(
                 WNCommonUtil.convertDpToPixel(getActivity(), 50),
                 WNCommonUtil.convertDpToPixel(getActivity(), 44));

         ViewGroup base = (ViewGroup) mView.findViewById(R.id.stampShortcutBase);

         FrameLayout buttonLayout = new FrameLayout(getActivity());
         buttonLayout.addView(button);

         if ("1".equals(stampGroup.is_new)) {
            View newIcon = getNewIcon();
            buttonLayout.addView(newIcon);
            map.put("new", newIcon);
         }

         // Inserting at getChildCount() - 2 keeps the last two existing children at the end: with
         // only two fixed children, the first group goes to 0, the next to 1, and so on in list
         // order.
         base.addView(buttonLayout, base.getChildCount() - 2, stampGroupListParams);
      }
   }

   private ImageView getNewIcon() {
      ImageView newIcon = new ImageView(getActivity());
      newIcon.setImageResource(R.drawable.icon_stamp_new);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Puts the badge at the right edge of the button's frame.
      layoutParams.gravity = Gravity.RIGHT;
      newIcon.setLayoutParams(layoutParams);
      return newIcon;
   }

   /** ショットカットボタンを作成する */
   private WNImageButton createShortcutButton(int index, StampGroup stampGroup) {
      WNImageButton button = createImageButton();

      StampGroup.setStampShortcutImage(getActivity(), stampGroup.stamp_group_name, button, stampGroup.isOriginal());

      // The index tag is set, but onClick finds the group by comparing button identity through
      // getStampGroupIndexFromButton.
      button.setTag(index);
      button.setOnClickListener(this);
      return button;
   }

   /**
    * イメージボタンを作成する。
    */
   private WNImageButton createImageButton() {
      WNImageButton button = new WNImageButton(getActivity());
      // Measured at 50x44 dp, the same size as the LayoutParams used in renderShortcuts.
      button.measure(WNCommonUtil.convertDpToPixel(getActivity(), 50), WNCommonUtil.convertDpToPixel(getActivity(), 44));
      button.setBackgroundDrawable(null);
      button.setPadding(0, 0, 0, 0);
      button.layout(0, 0, 0, 0);
      button.setScaleType(ImageView.ScaleType.FIT_XY);
      return button;
   }

   /** 現在選択されている＜スタンプタブインデックスをセットする。＞ */
   private void setCurrentGroupIndex(int index) {
      // Only the button at index is marked selected and all others cleared; an index outside the
      // list leaves every button cleared, and showStamps then draws nothing.
      mCurrentStampGroupIndex = index;
      for (int i = 0; i < mStampGroupList.size(); i++) {
         HashMap<String, Object> hashMap = mStampGroupList.get(i);
         WNImageButton button = (WNImageButton) hashMap.get("button");

         // ★ 現在のタブのボタンを押下状態にする
         if (i == index) {
            button.setSelected(true);
         } else {
            button.setSelected(false);
         }
      }
   }

   /** スタンプを表示する */
   private void showStamps() {
      // Returns for an empty list or stale index; with zero groups, index 0 fails because 0 <= 0.
      if (mStampGroupList.size() <= mCurrentStampGroupIndex) {
         return;
      }

      HashMap<String, Object> groupMap = mStampGroupList.get(mCurrentStampGroupIndex);
      StampGroup sg = (StampGroup) groupMap.get("stampGroup");
      this.postStampDelegeter.showStamp(sg);
   }

   private void showHistory() {
      // History view: the history button is selected and every group button cleared, while
      // mCurrentStampGroupIndex is left as it is; "tweet" is the same key onStart counts.
      View historyButton = mView.findViewById(R.id.stampShortcutHistoryButton);
      historyButton.setSelected(true);
      for (int i = 0; i < mStampGroupList.size(); i++) {
         HashMap<String, Object> hashMap = mStampGroupList.get(i);
         WNImageButton button = (WNImageButton) hashMap.get("button");
         button.setSelected(false);
      }

      this.postStampDelegeter.showHistory("tweet");
   }

   /** スタンプ追加 */
   private void showStampAddition() {
      Intent intent = new Intent(getActivity(), StampAdditionActivity.class);
      startActivity(intent);
   }

   /** スタンプ設定 */
   private void showStampSetting() {
      Intent intent = new Intent(getActivity(), StampSettingActivity.class);
      startActivity(intent);
   }

   /** setListeners */
   private void setListeners() {
      View historyButton = mView.findViewById(R.id.stampShortcutHistoryButton);
      historyButton.setOnClickListener(this);
      View addButton = mView.findViewById(R.id.stampShortcutAdditionButton);
      addButton.setOnClickListener(this);
      View settingButton = mView.findViewById(R.id.stampShortcutSettingButton);
      settingButton.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      // Only the three fixed buttons and the group shortcuts register this listener, so any other
      // view reaching the final branch is treated as a group shortcut.
      super.onClick(v);

      if (v.getId() == R.id.stampShortcutHistoryButton) {
         this.showHistory();
      } else if (v.getId() == R.id.stampShortcutAdditionButton) {
         // Before leaving for the addition or setting screen, selection and indices are reset and
         // the now-null stamp is pushed to the activity.
         this.reset();
         changeSelection();
         this.showStampAddition();
      } else if (v.getId() == R.id.stampShortcutSettingButton) {
         this.reset();
         changeSelection();
         this.showStampSetting();
      } else {
         // A group tap clears the history highlight, switches the tab, shows its stamps and clears
         // its new badge.
         View historyButton = mView.findViewById(R.id.stampShortcutHistoryButton);
         historyButton.setSelected(false);

         this.setCurrentGroupIndex(this.getStampGroupIndexFromButton(v));
         this.showStamps();

         deleteNewBadge();
      }
   }

   private void deleteNewBadge() {
      // Only for a group still marked "1": the badge is hidden, is_new is cleared and the group
      // saved with insertStampGroup, so the badge is not drawn on a later renderShortcuts.
      StampGroup stampGroup = (StampGroup) mStampGroupList.get(mCurrentStampGroupIndex).get("stampGroup");

      if ("1".equals(stampGroup.is_new)) {
         View view = (View) mStampGroupList.get(mCurrentStampGroupIndex).get("new");
         view.setVisibility(View.GONE);
         stampGroup.is_new = null;
         stampGroup.insertStampGroup();
      }
   }

   /**
    * 押されたボタンに対応するスタンプタブのインデックスを返す。
    */
   private int getStampGroupIndexFromButton(View v) {
      // Matches the view against the stored buttons; a view not in the list yields 0, the first
      // group.
      for (int i = 0; i < mStampGroupList.size(); i++) {
         HashMap<String, Object> hashMap = mStampGroupList.get(i);
         View button = (View) hashMap.get("button");
         if (button.equals(v)) {
            return i;
         }
      }
      return 0;
   }

   private void setReceiver() {
      // STAMP_MODIFIED rebuilds the groups and shortcuts, STAMP_SHOW redraws the current group; an
      // existing receiver is unregistered before a new one replaces it, so only one stays
      // registered.
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("jp.sydatro.android.STAMP_MODIFIED");
      intentFilter.addAction("jp.sydatro.android.STAMP_SHOW");
      if (mReceiver != null) {
         removeReceiver();
      }
      mReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if ("jp.sydatro.android.STAMP_MODIFIED".equals(intent.getAction())) {
               resetStamps();
            } else if ("jp.sydatro.android.STAMP_SHOW".equals(intent.getAction())) {
               showStamps();
            }
         }
      };
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
   }

   private BroadcastReceiver mReceiver;

   private void resetStamps() {
      // A new list replaces the old one and the index returns to 0; the old wrappers are then
      // removed from the layout, and shortcuts are redrawn only while an activity is attached,
      // since renderShortcuts builds views and converts dp with getActivity().
      mStampGroupList = new ArrayList<HashMap<String, Object>>();
      mCurrentStampGroupIndex = 0;

      this.loadStampGroup();
      removeStampButton();

      if (getActivity() != null) {
         this.renderShortcuts();
      }
   }

   private void removeStampButton() {
      ViewGroup base = (ViewGroup) mView.findViewById(R.id.stampShortcutBase);
      // Walks from the end so a removal never shifts a child still to be visited; example:
      // children [F, F, X, Y] keep Y and X at 4 and 3, then remove both FrameLayouts at 2 and 1.
      int idx = base.getChildCount();
      while (idx > 0) {
         if (base.getChildAt(idx - 1) instanceof FrameLayout) {
            base.removeViewAt(idx - 1);
         }
         idx--;
      }
   }

   private void removeReceiver() {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
   }

   /**
    * Records the index of the group named stampGroupName for onStart; when names repeat the last
    * match wins, and with no match the earlier value is kept.
    */
   public void setStampGroup(String stampGroupName) {
      if (this.mStampGroupList.size() == 0) {
         loadStampGroup();
      }

      for (int i = 0; i < mStampGroupList.size(); i++) {
         HashMap<String, Object> groupMap = mStampGroupList.get(i);
         StampGroup stampGroup = (StampGroup) groupMap.get("stampGroup");
         if (stampGroup.stamp_group_name.equals(stampGroupName)) {
            this.defaultStampGroupIndex = i;
         }
      }
   }

   /**
    * Resets only selection state and indices; shortcut highlights and the delegater's view are
    * left as they are.
    */
   public void reset() {
      this.mCurrentStampGroupIndex = 0;
      this.defaultStampGroupIndex = -1;
      this.isSelected = false;
      this.mSelectedStamp = null;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 600 is the request code used by startEditStamp; on success the current group is redrawn
      // and, when all three extras are present, the edited stamp is rebuilt and selected, still
      // subject to the photo and movie check.
      if (resultCode == Activity.RESULT_OK && requestCode == 600) {
         showStamps();

         // 編集したスタンプを選択する
         String stampgroupName = data.getStringExtra("stamp_group_name");
         String value = data.getStringExtra("value");
         String directory = data.getStringExtra("directory");

         if (stampgroupName != null && value != null && directory != null) {
            setSelectedStamp(Stamp.getInstance(stampgroupName, value, directory));
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
      // Forwards only once startEditStamp has created a handler.
      if (this.permissionHandler != null) {
         this.permissionHandler.onRequestPermissionResult(requestCode, grantResults);
      }
   }
}
