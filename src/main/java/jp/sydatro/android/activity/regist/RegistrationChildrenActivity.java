/*
 * Collects up to three child profiles during sign-up, then sends them to Registration together
 * with the profile carried by the Intent that opened this screen. Each child is entered in
 * InputChildProfileActivity, which is started for a result. onActivityResult passes the returned
 * Intent to reflectChild, which appends or replaces a row, resizes the list and switches between
 * the add button and the after view. On recreation the children are saved and then restored as
 * Intents through that same reflectChild path. mAdapter is created in onCreate, and every other
 * step relies on it being there.
 */
package jp.sydatro.android.activity.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;

import jp.sydatro.android.AdjustManager;
import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.StartupHandler;
import jp.sydatro.android.adapter.RegistrationChildListAdapter;
import jp.sydatro.android.lib.Registration;
import jp.sydatro.android.lib.WNSimpleListener;
import jp.sydatro.android.struct.ChildProfile;
import jp.sydatro.android.struct.RegistrationProfile;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.tracker.RegistrationTracker;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialHandler;

public class RegistrationChildrenActivity extends RegistrationBaseActivity {

  /**
   * reflectChild hides the add button and shows mChildAfter once the row count reaches this value,
   * so a third child removes the way to add a fourth.
   */
  private static final int MAX_CHILD_COUNT = 3;

  /**
   * setListHeight adds this many dp to each row when it sizes the list.
   */
  private static final int LIST_BORDER_DP = 1;

  @InjectView(R.id.registration_children) ListView mRegistrationChildren;

  @InjectView(R.id.registration_child_after) View mChildAfter;

  @InjectView(R.id.add_child_button) TextView mAddChildButton;

  /**
   * The null checks elsewhere treat a missing adapter as an empty list with no children.
   */
  private RegistrationChildListAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContent(R.layout.activity_registration_children);
    ButterKnife.inject(this);

    // This has to run before restoreChildren, because reflectChild writes into mAdapter and the
    // buttons.
    setComponent();

    // The first child form opens right away on a fresh start; a recreated screen restores its
    // children instead. Cancelling it while the list is still empty finishes this screen too.
    if (savedInstanceState == null) {
      startInputChildProfileFirst();
    } else {
      restoreChildren(savedInstanceState);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each child is stored as its Intent form, so the restore step can read it back with
    // ChildProfile.fromIntent.
    ArrayList<Intent> saved = new ArrayList<>();
    for (ChildProfile child : getChildren()) {
      saved.add(child.toIntent());
    }
    outState.putParcelableArrayList("children", saved);
  }

  private void restoreChildren(Bundle state) {
    ArrayList<Intent> saved = state.getParcelableArrayList("children");
    if (saved == null) {
      return;
    }
    // Each saved child is added back as the child form's result adds it.
    for (Intent data : saved) {
      // Using the add request code appends each child in its saved order and also refreshes the
      // list height, the buttons and the label.
      reflectChild(GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE, data);
    }
  }

  /**
   * The screen counts as modified once at least one child row exists.
   */
  @Override boolean isModified() {
    return mAdapter != null && mAdapter.hasChildren();
  }

  /**
   * ACTIVITY_RESULT_INPUT_CHILD_PROFILE_FIRST marks the first form. Its result may carry
   * click_link, which skips straight to registration.
   */
  private void startInputChildProfileFirst() {
    Intent intent = new Intent(this, InputChildProfileActivity.class);
    intent.putExtra("is_first", true);
    startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE_FIRST);
  }

  private void startInputChildProfile() {
    Intent intent = new Intent(this, InputChildProfileActivity.class);
    // child_number is one-based and gives the next free slot: with two rows this is 3.
    intent.putExtra("child_number", mAdapter.getCount() + 1);
    startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE);
  }

  private void setComponent() {
    setTitleLabel(getString(R.string.registration_child_title));
    setChildren();
    setAddButtonText();
  }

  private void setChildren() {
    // The list starts empty, and rows only ever come in through reflectChild.
    mAdapter = new RegistrationChildListAdapter(this, new ArrayList<>());
    mRegistrationChildren.setAdapter(mAdapter);
    mRegistrationChildren.setOnItemClickListener(onClickListener());
  }

  private void setAddButtonText() {
    // The label shows the next child number, for example 2 when one child is listed.
    mAddChildButton.setText(getString(R.string.registration_children_add_button, mAdapter.getCount() + 1));
  }

  @OnClick(R.id.add_child_button) void addChild() {
    startInputChildProfile();
    RegistrationTracker.trackAddButtonOnRegistrationChildrenTap();
  }

  @OnClick(R.id.register_button) void register() {
    ArrayList<ChildProfile> children = getChildren();
    // The tracker gets the number of children that were sent.
    register(children);
    RegistrationTracker.trackFinishButtonOnRegistrationChildrenTap(children.size());
  }

  private void register(ArrayList<ChildProfile> children) {
    // The listener's exec starts a tutorial, opens the main screen through StartupHandler and
    // posts the sign-up event.
    Registration.register(this, RegistrationProfile.fromIntent(getIntent()),
        children, new WNSimpleListener() {
          @Override public void exec() {
            setTutorialStatus();
            new StartupHandler().openSydatroActivity(RegistrationChildrenActivity.this, null);
            AdjustManager.postEvent(AdjustManager.Key.SignUp);
          }
        });
  }

  private void setTutorialStatus() {
    if (WNSharedPreferences.INSTANCE.isFlagUp(this, "from_school_link")) {
      // The flag is removed as it is read, so the school tutorial is chosen only once.
      WNSharedPreferences.INSTANCE.remove(this, "from_school_link");
      TutorialHandler.start(Tutorial.Id.FirstSchool);
    } else {
      TutorialHandler.start(Tutorial.Id.FirstUser);
    }
  }

  private ArrayList<ChildProfile> getChildren() {
    ArrayList<ChildProfile> children = new ArrayList<>();
    if (mAdapter != null) {
      int count = mAdapter.getCount();
      for (int i = 0; i < count; i++) {
        ChildProfile child = mAdapter.getItem(i);
        // Null rows are skipped, so the result can be shorter than the adapter count.
        if (child != null) {
          children.add(child);
        }
      }
    }
    return children;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancel with no children yet closes the screen, for example cancelling the first form on a
    // fresh start. A cancel with at least one child falls through and does nothing, because the
    // next check needs RESULT_OK.
    if (mAdapter == null || (resultCode == Activity.RESULT_CANCELED && !mAdapter.hasChildren())) {
      finish();
      return;
    }

    if (resultCode == Activity.RESULT_OK && data != null) {
      // When the first form returns click_link, registration starts with the children listed so
      // far, and the child in that result is not added.
      if (requestCode == GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE_FIRST &&
          data.getBooleanExtra("click_link", false)) {
        register(getChildren());
        return;
      }
      reflectChild(requestCode, data);
    }
  }

  private void reflectChild(int requestCode, Intent data) {
    // The child is parsed before the request code is checked, and the button refresh below runs
    // for every code.
    ChildProfile child = ChildProfile.fromIntent(data);
    if (requestCode == GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE ||
        requestCode == GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE_FIRST) {
      mAdapter.add(child);
      setListHeight();
    } else if (requestCode == GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE_EDIT) {
      // Child numbers are one-based, so child number 2 maps to row 1. The old row is removed, and
      // then either the edited child goes back in at the same index or, with click_link, the row
      // stays gone.
      int index = child.getChildNumber() - 1;
      mAdapter.remove(mAdapter.getItem(index));
      if (!data.getBooleanExtra("click_link", false)) {
        mAdapter.insert(child, index);
      } else {
        // After a removal, the remaining rows are renumbered and the list shrinks to fit. An
        // in-place replace keeps the count, so it needs neither step.
        reIndex();
        setListHeight();
      }
    }

    // With fewer than three rows, the add button shows and mChildAfter hides. At three rows the
    // two swap.
    boolean isShow = mAdapter.getCount() < MAX_CHILD_COUNT;

    // ボタンの出し分け
    mAddChildButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    mChildAfter.setVisibility(isShow ? View.GONE : View.VISIBLE);
    setAddButtonText();
  }

  private void reIndex() {
    int count = mAdapter.getCount();
    for (int i = 0; i < count; i++) {
      ChildProfile child = mAdapter.getItem(i);
      if (child == null) {
        continue;
      }
      // Renumbering keeps child numbers equal to row position plus one. If row 2 of 3 is removed,
      // the old third child becomes number 2, so later edits find the right index.
      child.setChildNumber(i + 1);
    }
  }

  // 先頭行の高さを基準にListView全体の高さを設定
  private void setListHeight() {
    int height = 0;
    if (mAdapter.getCount() > 0) {
      // Only the first row is measured, with no size limits, and every row is assumed to be that
      // tall.
      View view = mAdapter.getView(0, null, mRegistrationChildren);
      view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      height = view.getMeasuredHeight();
    }

    mRegistrationChildren.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (height + WNCommonUtil.convertDpToPixel(this, LIST_BORDER_DP)) * mAdapter.getCount()));
  }

  private AdapterView.OnItemClickListener onClickListener() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
        ChildProfile child = mAdapter.getItem(pos);
        // A tap on a null row does nothing.
        if (child == null) {
          return;
        }
        // The intent carries the existing profile, including its child number, which the edit
        // result uses to find the row.
        Intent intent = child.toIntent();
        // The form result comes back under the edit request code, and reflectChild uses it to
        // replace the row at the child number's index.
        intent.putExtra("is_update", true);
        intent.setClassName(RegistrationChildrenActivity.this, InputChildProfileActivity.class.getName());
        startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_INPUT_CHILD_PROFILE_EDIT);
        RegistrationTracker.trackChildOnRegistrationChildrenTap();
      }
    };
  }
}
