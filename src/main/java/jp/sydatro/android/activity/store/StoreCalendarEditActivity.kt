/*
 * Edits a photo calendar shown in a CalendarPreView and held in a PhotoCalendar model. The screen
 * first shows the locally saved copy. When the server request succeeds, it replaces that copy with
 * the server's and saves it locally. Each tap on a preview area or bar button starts another
 * activity through startActivityForResult with its own request code, and onActivityResult
 * dispatches on that code to update the preview and usually the model. Photo taps pass through a
 * storage-permission handler first, with the tapped side kept in position so the granted callback
 * knows which side to open.
 */
package jp.sydatro.android.activity.store

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.model.store.Age
import jp.sydatro.android.model.store.Child
import jp.sydatro.android.model.store.DesignType
import jp.sydatro.android.model.store.GrowthRecord
import jp.sydatro.android.model.store.Order
import jp.sydatro.android.model.store.PhotoCalendar
import jp.sydatro.android.network.StoreCalendarService
import jp.sydatro.android.network.store.response.CalendarResponse
import jp.sydatro.android.util.PermissionHandler
import jp.sydatro.android.util.WNAPICallback
import jp.sydatro.android.util.WNConfirmDialog
import jp.sydatro.android.util.tracker.StoreCalendarTracker
import jp.sydatro.android.view.store.CalendarPreView

/**
 * Holds one mutable photoCalendarModel for the life of the screen; every listener reads it at tap
 * time and every result branch writes into it, so the value sent to the next activity reflects all
 * edits made so far.
 */
class StoreCalendarEditActivity : WithBarActivity() {
    // モデル
    private var photoCalendarModel: PhotoCalendar? = null

    // パーツ
    private val calendarPreView: CalendarPreView by lazy { findViewById(R.id.calendar_preview) as CalendarPreView }

    /**
     * Name of a CalendarPreView.Position value, written by the left or right photo listener just
     * before permissionHandler.exec(); it stays empty until the first photo tap.
     */
    private var position: String = ""

    /**
     * process() reads position when it runs, not when the handler is built, so it opens the photo
     * picker for whichever side was tapped last.
     */
    private val permissionHandler: PermissionHandler = object : PermissionHandler(this, REQUEST_CODE_PERMISSION_STORAGE) {
        override fun process() {
            permissionCallback(position) // パーミッション許可した後の処理
        }
    }.apply {
        // The handler asks only for external storage write access and shows
        // message_deny_storage_access when it is refused.
        necessaryPerm(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        this.deniedMessageId(R.string.message_deny_storage_access)
    }

    /**
     * 初期化
     * @param savedInstanceState Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleLabel(getString(R.string.store_edit_calendar_title)) // タイトル
        // The layout must be set before initCalendar, because calendarPreView is looked up lazily
        // with findViewById on its first use.
        setContent(R.layout.activity_store_calendar_edit)

        // Showing the local copy first gives the preview content while the server request in
        // updateCalendarByLazy is still pending.
        initCalendar()

        updateCalendarByLazy()
        setListener()
        setNaviButtons()
    }

    /**
     * 初回表示時のカレンダー準備
     */
    private fun initCalendar() {
        // When nothing is stored locally this is null, and the preview stays uninitialised until
        // the server response arrives.
        photoCalendarModel = PhotoCalendar.getLocal(this)
        // 編集画面用のカレンダー表示
        photoCalendarModel?.let {
            calendarPreView.init(it, CalendarPreView.Type.EDIT)
        }
    }

    /**
     * 画面表示をトラッキングする
     */
    override fun onStart() {
        super.onStart()
        StoreCalendarTracker.trackScreenPhotoCalendarEditPage()
    }

    /**
     * lazySyncs Photocalendar from Server and set UI
     */
    private fun updateCalendarByLazy() {
        StoreCalendarService.getInstance()
            .getCalendar()
            .enqueue(object : WNAPICallback<CalendarResponse>(this) {
                override fun onSuccess(response: CalendarResponse?) {
                    // The model becomes whatever the response converts to, replacing any local
                    // edits made before the reply, and that result is saved locally as well.
                    photoCalendarModel = response?.data?.convert()
                    photoCalendarModel?.saveLocal(this@StoreCalendarEditActivity)
                    photoCalendarModel?.let {
                        calendarPreView.init(it, CalendarPreView.Type.EDIT, true)
                    }
                }
            })
    }

    /**
     * アクションリスナ追加
     */
    private fun setListener() {
        // タイプ
        findViewById<View>(R.id.select_type_button).setOnClickListener() {
            StoreCalendarTracker.trackPhotoCalendarEditLayoutTypeButtonTap()
            val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarSelectTypeActivity::class.java)
            // Without a model the intent carries no layout type extra.
            photoCalendarModel?.let {
                intent.putExtra(PhotoCalendar.Key.LayoutType.key, it.layoutType.code)
            }
            startActivityForResult(intent, REQUEST_CODE_TYPE_EDIT)
        }

        // デザイン
        findViewById<View>(R.id.select_design_button).setOnClickListener() {
            StoreCalendarTracker.trackPhotoCalendarEditDesignButtonTap()
            val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarSelectDesignActivity::class.java)
            photoCalendarModel?.let {
                // The whole calendar is passed so the design screen can work on the current state.
                intent.putExtra(PhotoCalendar.Key.Object.key, it)
            }
            startActivityForResult(intent, REQUEST_CODE_DESIGN_EDIT)
        }

        // メッセージ
        calendarPreView.editMessageClickListener = View.OnClickListener {v->
            StoreCalendarTracker.trackPhotoCalendarEditMessageButtonTap()
            v?.let {
                val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarMessageEdit::class.java)
                intent.putExtra(PhotoCalendar.Key.Message.key, photoCalendarModel?.message)
                intent.putExtra(PhotoCalendar.Key.LayoutType.key, photoCalendarModel?.layoutType?.code)
                startActivityForResult(intent, REQUEST_CODE_MESSAGE_EDIT)
            }
        }

        //写真変更(左)
        calendarPreView.leftPhotoClickListener = View.OnClickListener {
            // Must be set before exec(), because the permission callback takes its side from this
            // field.
            this.position = CalendarPreView.Position.LEFT.name
            permissionHandler.exec()
        }

        //写真変更(右)
        calendarPreView.rightPhotoClickListener = View.OnClickListener {
            this.position = CalendarPreView.Position.RIGHT.name
            permissionHandler.exec()
        }

        //成長記録編集
        calendarPreView.editRecordClickListener = View.OnClickListener { v->
            StoreCalendarTracker.trackPhotoCalendarEditGrowthRecordButtonTap()
            // 子供未選択
            photoCalendarModel?.child ?: run {
                WNConfirmDialog.show(this@StoreCalendarEditActivity,
                        "",
                        this@StoreCalendarEditActivity.getString(R.string.store_edit_not_select_child_alert),
                        WNEventListener(this@StoreCalendarEditActivity, object : WNEventListenerInterface {
                            override fun onSuccess(obj: Any?) {
                                val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarSelectChildActivity::class.java)
                                intent.putExtra(StoreCalendarSelectPhoto.IntentKey.CHILD_ID.name, photoCalendarModel?.child?.id)
                                startActivityForResult(intent, REQUEST_CODE_SELECT_CHILD)
                            }
                            override fun onError(error: String?, obj: Any?) { }
                        }))
                return@OnClickListener
            }

            // Reached only when a child exists; the editor receives that child's current growth
            // record.
            val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarEditRecordActivity::class.java)
            intent.putExtra(StoreCalendarSelectPhoto.IntentKey.RECORD.name, photoCalendarModel?.child?.growthRecord)
            startActivityForResult(intent, REQUEST_CODE_RECORD_EDIT)
        }

        // プロフィール変更
        calendarPreView.editProfileClickListener = View.OnClickListener {
            StoreCalendarTracker.trackPhotoCalendarEditAgeButtonTap()
            val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarEditAgeActivity::class.java)
            intent.putExtra(StoreCalendarSelectPhoto.IntentKey.PROFILE.name, photoCalendarModel?.child?.age)
            startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT)
        }

        //子供選択変更
        calendarPreView.selectChildClickListener = View.OnClickListener {
            StoreCalendarTracker.trackPhotoCalendarEditChildButtonTap()
            val intent = Intent(this@StoreCalendarEditActivity, StoreCalendarSelectChildActivity::class.java)
            intent.putExtra(StoreCalendarSelectPhoto.IntentKey.CHILD_ID.name, photoCalendarModel?.child?.id)
            startActivityForResult(intent, REQUEST_CODE_SELECT_CHILD)
        }
    }

    /**
     * パーミッションを許可した後の処理
     */
    private fun permissionCallback(name: String) {
        // Any name other than RIGHT, the empty string included, is tracked as the left image.
        StoreCalendarTracker.trackPhotoCalendarEditPhotoImageTap(
                if (name == CalendarPreView.Position.RIGHT.name) StoreCalendarTracker.ImagePosition.Right
                else StoreCalendarTracker.ImagePosition.Left)

        val intent = Intent(this, StoreCalendarSelectPhoto::class.java)
        intent.putExtra(StoreCalendarSelectPhoto.IntentKey.POSITION.name, name)
        // The current model goes along with the side, and the picker returns a whole calendar that
        // is handled under REQUEST_CODE_SELECT_PHOTO.
        intent.putExtra(StoreCalendarSelectPhoto.IntentKey.PHOTO_CALENDAR.name, photoCalendarModel)
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO)
    }

    /**
     * ナビゲーションボタン設定
     */
    private fun setNaviButtons() {
        // 閉じるボタンの生成
        val closeButton = layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        closeButton.setOnClickListener(View.OnClickListener {
            // Closes the screen without setting a result.
            finish()
        })
        val leftButtons = arrayOf<View>(closeButton)

        // 決定ボタン
        val confirmButton = layoutInflater.inflate(R.layout.parts_button_navi_confirm, null) as WNImageButton
        val rightButtons = ArrayList<View>()
        // The confirm button is added only when a local order exists and is not activated;
        // otherwise the right side gets an empty array.
        Order.getLocal(this)?.let { order->
            if (!order.activated) {
                confirmButton.setOnClickListener(View.OnClickListener {
                    StoreCalendarTracker.trackPhotoCalendarEditConfirmButtonTap()
                    val it = Intent(this@StoreCalendarEditActivity, StoreCalendarEditPreviewActivity::class.java)
                    it.putExtra(PhotoCalendar.Key.Object.key, photoCalendarModel)
                    // A RESULT_OK from the preview activity closes this screen through
                    // REQUEST_CODE_COMPLETE.
                    startActivityForResult(it, REQUEST_CODE_COMPLETE)
                })
                rightButtons.add(confirmButton)
            }
        }

        // セット
        val leftButtonsArray = leftButtons
        val rightButtonsArray = rightButtons.toTypedArray()
        super.setNaviButtons(leftButtonsArray, rightButtonsArray, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK changes anything; a cancelled or other result falls through to super
        // without touching the model.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CODE_SELECT_CHILD -> {
                        // A missing extra gives null, which clears the model's child; the preview
                        // is told only when a model exists.
                        val child = data?.getParcelableExtra<Child>(PhotoCalendar.Key.Child.key)
                        photoCalendarModel?.child = child
                        photoCalendarModel?.let {
                            calendarPreView.changeChild(child)
                        }
                    }
                    REQUEST_CODE_TYPE_EDIT -> {
                        // The returned calendar replaces the model as a whole and is saved
                        // locally, one of the two places in this screen that call saveLocal.
                        data?.getParcelableExtra<PhotoCalendar>(PhotoCalendar.Key.Object.key)?.let {
                            calendarPreView.init(it, CalendarPreView.Type.EDIT, true)
                            photoCalendarModel = it
                            photoCalendarModel?.saveLocal(this)
                        }
                    }
                    REQUEST_CODE_DESIGN_EDIT -> {
                        // The returned code is mapped through DesignType.fromCode; if the extra is
                        // missing or maps to null, neither the preview nor the model changes.
                        val type = data?.getStringExtra(PhotoCalendar.Key.DesignType.key)?.let {
                            DesignType.fromCode(it)
                        }
                        type?.let {
                            calendarPreView.changeDesignType(it)
                            photoCalendarModel?.designType = it
                        }
                    }
                    REQUEST_CODE_MESSAGE_EDIT -> {
                        // A missing message becomes the empty string, so it clears the message in
                        // both the preview and the model.
                        val message = data?.getStringExtra(PhotoCalendar.Key.Message.key) ?: ""
                        calendarPreView.changeMessage(message)
                        photoCalendarModel?.message = message
                    }
                    REQUEST_CODE_PROFILE_EDIT -> {
                        data?.let {
                            // Only the preview receives the new age; the model's child age is left
                            // as it was.
                            it.getParcelableExtra<Age>(PhotoCalendar.Key.Age.key)?.let {
                                calendarPreView.changeAge(it)
                            }
                        }
                    }
                    REQUEST_CODE_RECORD_EDIT -> {
                        data?.let {
                            it.getParcelableExtra<GrowthRecord>(PhotoCalendar.Key.Record.key)?.let { record->
                                photoCalendarModel?.child?.growthRecord = record
                                photoCalendarModel?.let {
                                    calendarPreView.changeRecord(record)
                                }
                            }
                        }
                    }
                    REQUEST_CODE_SELECT_PHOTO -> {
                        // The model is replaced by the returned calendar; if the extra is missing
                        // the model becomes null while the preview keeps its last state.
                        photoCalendarModel = data?.getParcelableExtra(PhotoCalendar.Key.Object.key)
                        photoCalendarModel?.let {
                            calendarPreView.init(it, CalendarPreView.Type.EDIT, true)
                        }
                    }
                    REQUEST_CODE_COMPLETE -> {
                        // The preview screen reported completion, so the editor closes too.
                        finish()
                    }
                }
            }
        }
        // super runs for every request and result code after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the request code and grant results are forwarded; the handler decides whether to
        // call process() or show the denied message.
        permissionHandler.onRequestPermissionResult(requestCode, grantResults)
    }

    /**
     * The activity request codes are distinct so each result reaches the right branch; the
     * permission code is used only with requestPermissions results.
     */
    companion object {
        // リクエストコード
        private val REQUEST_CODE_TYPE_EDIT = 1000
        private val REQUEST_CODE_DESIGN_EDIT = 1010
        private val REQUEST_CODE_MESSAGE_EDIT = 1020
        private val REQUEST_CODE_SELECT_PHOTO = 1030
        private val REQUEST_CODE_RECORD_EDIT = 1040
        private val REQUEST_CODE_PROFILE_EDIT = 1050
        private val REQUEST_CODE_SELECT_CHILD = 1060
        private val REQUEST_CODE_COMPLETE = 1063

        // Permission Code
        private val REQUEST_CODE_PERMISSION_STORAGE = 130
    }
}
