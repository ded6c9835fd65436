/*
 * Binds SchoolAttendFormActivity's layout views into its fields and routes their clicks to its
 * handler methods, then clears those fields again. inject looks up each view by resource id in the
 * given source, casts it into the matching field, and for clickable views attaches a debouncing
 * listener that calls the named handler on the target. reset nulls only the fields and leaves the
 * listeners on the views. inject needs the target's layout to be in place already, since every
 * lookup here is a required one.
 */
package jp.sydatro.android.activity.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class SchoolAttendFormActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolAttendFormActivity> implements ButterKnife.Injector<T> {
    /**
     * One local view variable is reused for each lookup. Each findRequiredView call throws with
     * the field or method named in its description string when the id is absent from source, so
     * one missing view stops the rest of the binding. The listeners capture target, so every click
     * runs the handler on the instance bound here.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.attendClsNameLabel, "field 'mClsNameLabel'");
        target.mClsNameLabel = finder.castView(view, R.id.attendClsNameLabel, "field 'mClsNameLabel'");
        view = finder.findRequiredView(source, R.id.btnAbsence, "field 'mAbsenceButton' and method 'onClickAbsenceButton'");
        target.mAbsenceButton = finder.castView(view, R.id.btnAbsence, "field 'mAbsenceButton'");
        // DebouncingOnClickListener drops any click, on this or another debounced view, that
        // arrives before the re-enable it posts to the view's queue has run. A quick double tap
        // therefore calls the handler once.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickAbsenceButton(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.btnLate, "field 'mLateButton' and method 'onClickLateButton'");
        target.mLateButton = finder.castView(view, R.id.btnLate, "field 'mLateButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickLateButton(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.btnEarly, "field 'mEarlyButton' and method 'onClickEarlyButton'");
        target.mEarlyButton = finder.castView(view, R.id.btnEarly, "field 'mEarlyButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickEarlyButton(
              );
            }
          }
        );
        // The date field is bound to a field so its text can be set, and it opens the same date
        // picker as the separate date button bound further down.
        view = finder.findRequiredView(source, R.id.selectDate, "field 'mSelectDate' and method 'onClickSelectDate'");
        target.mSelectDate = finder.castView(view, R.id.selectDate, "field 'mSelectDate'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickSelectDate(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.selectReason, "field 'mSelectReason' and method 'onClickSelectReason'");
        target.mSelectReason = finder.castView(view, R.id.selectReason, "field 'mSelectReason'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickSelectReason(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.selectGrade, "field 'mSelectGrade' and method 'onClickSelectGrade'");
        target.mSelectGrade = finder.castView(view, R.id.selectGrade, "field 'mSelectGrade'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickSelectGrade(
              );
            }
          }
        );
        // These views are bound for display or input only and get no click listener.
        view = finder.findRequiredView(source, R.id.friendlyDateLabel, "field 'mFriendlyDateLabel'");
        target.mFriendlyDateLabel = finder.castView(view, R.id.friendlyDateLabel, "field 'mFriendlyDateLabel'");
        view = finder.findRequiredView(source, R.id.attendMessage, "field 'mAttendMessage'");
        target.mAttendMessage = finder.castView(view, R.id.attendMessage, "field 'mAttendMessage'");
        view = finder.findRequiredView(source, R.id.layoutReason, "field 'mLayoutReason'");
        target.mLayoutReason = finder.castView(view, R.id.layoutReason, "field 'mLayoutReason'");
        view = finder.findRequiredView(source, R.id.layoutGrade, "field 'mLayoutGrade'");
        target.mLayoutGrade = finder.castView(view, R.id.layoutGrade, "field 'mLayoutGrade'");
        view = finder.findRequiredView(source, R.id.historyContentViewGroup, "field 'mHistoryContentViewGroup'");
        target.mHistoryContentViewGroup = finder.castView(view, R.id.historyContentViewGroup, "field 'mHistoryContentViewGroup'");
        // The send handler also disables this button while a post is in flight, so the debounce
        // and the disabled state together keep a fast tap from posting twice.
        view = finder.findRequiredView(source, R.id.btnSendAttend, "field 'mBtnSendAttend' and method 'onClickBtnSendAttend'");
        target.mBtnSendAttend = finder.castView(view, R.id.btnSendAttend, "field 'mBtnSendAttend'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickBtnSendAttend(
              );
            }
          }
        );
        // The last three views have no matching field. Only a click listener is attached to them,
        // and reset has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.btnSelectDate, "method 'onClickBtnSelectDate'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickBtnSelectDate(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.btnReasonPulldownButton, "method 'onClickBtnReasonPulldownButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickBtnReasonPulldownButton(
              );
            }
          }
        );
        view = finder.findRequiredView(source, R.id.btnGradePulldownButton, "method 'onClickBtnGradePulldownButton'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View view
            ) {
              target.onClickBtnGradePulldownButton(
              );
            }
          }
        );
    }

    /**
     * Nulls all thirteen fields that inject set, so the target keeps no view references. The
     * listeners stay attached to the views themselves.
     */
    @Override public void reset(T target) {
        target.mClsNameLabel = null;
        target.mAbsenceButton = null;
        target.mLateButton = null;
        target.mEarlyButton = null;
        target.mSelectDate = null;
        target.mSelectReason = null;
        target.mSelectGrade = null;
        target.mFriendlyDateLabel = null;
        target.mAttendMessage = null;
        target.mLayoutReason = null;
        target.mLayoutGrade = null;
        target.mHistoryContentViewGroup = null;
        target.mBtnSendAttend = null;
    }
}
