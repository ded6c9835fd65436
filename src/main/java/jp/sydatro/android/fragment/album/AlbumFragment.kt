/*
 * Album screen container built on its parent class's bar layout. It places an AlbumTopFragment in
 * R.id.content through the child fragment manager, adds its own content view, sets the title, and
 * installs a toggle button on the left and a list button in the centre. A toggle tap flips the
 * shared AlbumState, redraws the button and posts EventToggleAlbumContent so the content switches,
 * then records the tap. A list tap opens AlbumListActivity. Back presses are delegated to the top
 * fragment.
 */
package jp.sydatro.android.fragment.album

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import jp.sydatro.android.R
import jp.sydatro.android.activity.album.AlbumListActivity
import jp.sydatro.android.event.EventToggleAlbumContent
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.util.album.AlbumState
import jp.sydatro.android.util.album.AlbumTracker

/**
 * アルバム画面のコンテナとなるFragment (ナビゲーションやコンテンツ切り替えと画面をつなぐ)
 */
class AlbumFragment : ContentTopLevelFragmentAbstract() {
    /**
     * Image inside the toggle button, assigned in createToggleButton; setToggleButton must not run
     * before that assignment.
     */
    private lateinit var toggleButton: ImageView

    private var topFragment: AlbumTopFragment? = null

    override fun onCreateView(inflater:LayoutInflater, container: ViewGroup? , savedInstanceState: Bundle? ): View? {

        //アルバムコンテンツをセット
        val ft = childFragmentManager.beginTransaction()
        // Keeps an existing top fragment instead of making a new one when the view is recreated,
        // so only the first creation builds it.
        topFragment = if (topFragment != null) {
            topFragment
        } else {
            AlbumTopFragment().also { topFragment = it }
        }
        // The replace is committed before super.onCreateView builds the container. Because commit
        // is asynchronous, the transaction runs only after the view exists.
        ft.replace(R.id.content, topFragment!!)
        ft.setTransition(FragmentTransaction.TRANSIT_UNSET)
        ft.commit()

        // ナビゲーション共通部分のView生成
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // コンテンツ部分のViewを追加
        val contentView = inflater.inflate(R.layout.fragment_album, null)

        // 画面コンテンツViewをContentLayoutに追加
        setContentAsView(contentView)

        // アルバム/一覧 切り替えボタン
        val albumResources = resources
        val albumTitle = albumResources.getString(R.string.album_title)
        setTitleLabel(albumTitle)
        val toggleButton = createToggleButton(inflater)
        val listButton = createListButton(inflater)
        // If either button fails to inflate, no navigation buttons are set at all.
        if (toggleButton != null && listButton != null) {
            val leftButtons = arrayOf(toggleButton)
            val centerButtons = arrayOf(listButton)
            setNaviButtons(
                leftButtons = leftButtons,
                rightButtons = null,
                centerButtons = centerButtons
            )
        }

        return view
    }

    private fun createToggleButton(inflater: LayoutInflater): View? {
        val topButtonView =
            inflater.inflate(R.layout.parts_button_navi_album_toggle, null)
        if (topButtonView != null) {
            toggleButton = topButtonView.findViewById<View>(R.id.album_toggle_image) as ImageView
            // Draws the current AlbumState before any tap, so the icon matches the state left by
            // earlier screens.
            setToggleButton()
            // AlbumState is toggled first, so the redrawn icon, the posted event and the tracked
            // type all see the new value.
            topButtonView.setOnClickListener {
                // トグル状態を切り替え
                AlbumState.toggle()

                // ボタンUIを切り替えたタイプに変更
                setToggleButton()

                // アルバムのコンテンツをトグル状態に合わせて切り替え
                EventBusHolder.get().post(EventToggleAlbumContent())

                AlbumTracker.trackAlbumLeftNavButtonTap(AlbumState.type)
            }
        }
        return topButtonView
    }

    /**
     * トグルスイッチのボタンを最新の状態を反映して表示させる
     */
    private fun setToggleButton() {
        // toggleTypeにあったUIをimageViewに設定
        toggleButton.setImageDrawable(
            ResourcesCompat.getDrawable(resources, AlbumState.buttonId, null)
        )
    }

    private fun createListButton(inflater: LayoutInflater): View? {
        val listButtonView = inflater.inflate(R.layout.parts_button_album_menu, null)
        if (listButtonView != null) {
            listButtonView.setOnClickListener {
                val intent = Intent(listButtonView.context, AlbumListActivity::class.java)
                startActivity(intent)
                AlbumTracker.trackAlbumRightNavButtonTap()
            }
        }
        return listButtonView
    }

    override fun onBackKeyDown(): Boolean {
        // Returns false when there is no top fragment, leaving the back press to the caller.
        return topFragment?.onBackKeyDown() ?: false
    }

    override fun onDestroy() {
        topFragment = null
        super.onDestroy()
    }
}
