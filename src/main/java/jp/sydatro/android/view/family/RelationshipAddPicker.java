/*
 * Shows a picker overlay on top of the activity's content view, with a grid that has one icon and
 * name per Relationship from Relationship.findAll(). show() inflates the overlay, fills the grid
 * and wires the cancel button, then attaches the overlay; remove() detaches it again. The picker
 * is the click listener for both the grid icons and the cancel button. onClick tells them apart by
 * the view's tag: an icon tap passes that relationship's id to the OnPickListener and closes the
 * overlay, while cancel closes it without a callback. remove() finds the overlay by its string
 * tag, not by the mView reference.
 */
package jp.sydatro.android.view.family;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Relationship;

/**
 * 家族に属性を追加する際の属性選択画面
 */
public class RelationshipAddPicker implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = RelationshipAddPicker.class.getSimpleName();
    private Activity mActivity;
    private OnPickListener mListener;
    /**
     * Set as the tag of the inflated root so remove() can find the overlay among the content
     * view's children. Every instance uses the same value, so remove() takes the first child with
     * this tag, whichever picker added it.
     */
    private String viewTag = "relationPicker";
    private View mView;

    /** 属性選択時に呼ばれるコールバック */
    public interface OnPickListener {
        /** 属性選択時に呼ばれる */
        public void onPick(String relationshipId);
    }

    public RelationshipAddPicker(Activity activity, OnPickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** 属性選択画面を表示する */
    public void show() {
        // With a null parent, the root's layout_ attributes are not applied; the view gets the
        // content container's default layout params when it is added.
        mView = mActivity.getLayoutInflater().inflate(R.layout.view_relationship_add_picker, null);
        mView.setTag(this.viewTag);

        // アダプタを設定する
        setAdapter();

        // クリックイベントを設定する
        setOnClickListener();

        // 属性選択画面を表示する
        ViewGroup topLevelViewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Each call inflates and adds a new overlay, so calling show() twice stacks two overlays
        // and each remove() takes away one.
        topLevelViewGroup.addView(mView);
    }

    /**
     * 画面を削除する。
     */
    public void remove() {
        ViewGroup topLevelViewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Stops at the first match: it removes by index and returns right away, so no shifted
        // index is visited. If no child has the tag, nothing happens.
        for (int i = 0; i < topLevelViewGroup.getChildCount(); i++) {
            Object tag = topLevelViewGroup.getChildAt(i).getTag();
            if (tag instanceof String) {
                if (tag.equals(viewTag)) {
                    topLevelViewGroup.removeViewAt(i);
                    return;
                }
            }
        }
    }

    /** アダプタを設定する */
    private void setAdapter() {
        GridView mGridView = (GridView) mView.findViewById(R.id.personGrid);
        // The adapter gets this picker as its listener, so icon taps reach onClick below.
        RelationshipAddGridAdapter adapter = new RelationshipAddGridAdapter(Relationship.findAll(), this);
        mGridView.setAdapter(adapter);
    }

    /** 属性選択画面内でクリックイベントを設定する */
    private void setOnClickListener() {
        View button = mView.findViewById(R.id.relatioshipCancelButton);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only grid icons carry a Relationship tag, set in getView. The cancel button does not, so
        // it falls through to the id check.
        if (v.getTag() != null && v.getTag() instanceof Relationship) {
            // 属性選択時のコールバックを呼ぶ
            mListener.onPick( ((Relationship) v.getTag()).relationship_id );

            // The callback runs first, while the overlay is still attached.
            remove();

        } else {
            if (v.getId() == R.id.relatioshipCancelButton) {
                // "キャンセル"選択時の処理
                remove();
            }
        }
    }

    /** GridViewの、属性一覧表示用カスタムアダプタ */
    private class RelationshipAddGridAdapter extends BaseAdapter {
        private List<Relationship> mRelationships;
        private View.OnClickListener listener;

        public RelationshipAddGridAdapter(List<Relationship> relationships, View.OnClickListener listener) {
            this.mRelationships = relationships;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return mRelationships.size();
        }

        @Override
        public Relationship getItem(int position) {
            return mRelationships.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Relationship relationship = getItem(position);
            // drawableから属性のアイコンを取得する
            @SuppressWarnings("deprecation")
            int resId = mActivity.getResources().getIdentifier("icon_relationship_circle" + relationship.relationship_id, "drawable", mActivity.getPackageName());

            // グリッド項目の View を毎回生成する
            convertView = mActivity.getLayoutInflater().inflate(R.layout.grid_item_family_relationship, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.relationshipImage);
            iv.setImageResource(resId);
            // onClick reads this tag to learn which relationship was tapped. Only the image has
            // the listener, so tapping the name text picks nothing.
            iv.setTag(relationship);
            iv.setOnClickListener(listener);

            TextView relationshipText = (TextView) convertView.findViewById(R.id.relationshipText);
            relationshipText.setText(relationship.name);

            return convertView;
        }

    }
}
