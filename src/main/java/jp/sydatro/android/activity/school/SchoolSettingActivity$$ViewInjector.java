/*
 * ButterKnife injector for SchoolSettingActivity, run by ButterKnife.inject(this) in that
 * activity's onCreate. inject looks up each view by id, assigns three of them to the activity's
 * fields through castView, and attaches a DebouncingOnClickListener to eight buttons that forwards
 * the click to the matching no-argument activity method. reset clears only the three fields; the
 * click listeners stay attached to their views. The target fields and methods must not be private,
 * because they are reached directly from this class in the same package.
 */
package jp.sydatro.android.activity.school;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.sydatro.android.R;

public class SchoolSettingActivity$$ViewInjector<T extends jp.sydatro.android.activity.school.SchoolSettingActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listClses, "field 'mClsList'");
        target.mClsList = finder.castView(view, R.id.listClses, "field 'mClsList'");
        view = finder.findRequiredView(source, R.id.layoutMultiClses, "field 'mLayoutMultiClses'");
        target.mLayoutMultiClses = finder.castView(view, R.id.layoutMultiClses, "field 'mLayoutMultiClses'");
        // btnMoviePlus is bound twice: as the mBtnMoviePlus field, which the activity shows or
        // hides, and as the click target for onClickMoviePlus. The description names both uses.
        view = finder.findRequiredView(source, R.id.btnMoviePlus, "field 'mBtnMoviePlus' and method 'onClickMoviePlus'");
        target.mBtnMoviePlus = finder.castView(view, R.id.btnMoviePlus, "field 'mBtnMoviePlus'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickMoviePlus();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnAddSchool, "method 'onClickAddSchool'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickAddSchool();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnAttend, "method 'onClickAttend'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickAttend();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnHistoryHomeShare, "method 'onClickHomeShare'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickHomeShare();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnPushNotification, "method 'onClickPushNotification'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickPushNotification();
                        }
                });
        // The method name onClickHowToUser is kept exactly as declared in the activity, because
        // the call below must match it.
        view = finder.findRequiredView(source, R.id.btnHowToUse, "method 'onClickHowToUser'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickHowToUser();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnPrivacyPolicy, "method 'onClickPrivacyPolicy'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickPrivacyPolicy();
                        }
                });
        view = finder.findRequiredView(source, R.id.btnUsePolicy, "method 'onClickUsePolicy'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                            target.onClickUsePolicy();
                        }
                });
    }

    /**
     * Nulls the injected view references so the target no longer holds them; listeners set in
     * inject are left in place.
     */
    @Override public void reset(T target) {
        target.mClsList = null;
        target.mLayoutMultiClses = null;
        target.mBtnMoviePlus = null;
    }
}
