/*
 * Shows one user's health records as a graph over a background image plus a list that grows to fit
 * every row: three age-range tabs for a child and three tabs for an adult's current month.
 * onCreate restores the last viewed user, then showUser picks a default tab and month, and
 * loadData fetches from the server. When a fetch succeeds, the flow runs changeTab, then
 * setCurrentTab, showGraph and reloadData; reloadData reads the local database into mDatas and
 * hands it to the graph and the adapter. mCurrentUser, mCurrentTab, mCurrentYM, mDatas and
 * graphView are shared by all these steps, and showGraph must run before reloadData because
 * reloadData does nothing until a graph exists. User changes arrive as event-bus events, and edit
 * forms report back through onActivityResult, which reloads.
 */
package jp.sydatro.android.activity.health

import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.squareup.otto.Subscribe

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import jp.sydatro.android.R
import jp.sydatro.android.activity.WithBarActivity
import jp.sydatro.android.activity.family.ShareChildActivity
import jp.sydatro.android.adapter.HealthDataListAdapter
import jp.sydatro.android.event.EventHealthChangeUser
import jp.sydatro.android.fragment.health.HealthMenuFragment
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.lib.ExceptionReport
import jp.sydatro.android.lib.FamilySwitch
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.lib.WNFaceImageView
import jp.sydatro.android.lib.WNImageButton
import jp.sydatro.android.lib.WNSlidingMenu
import jp.sydatro.android.model.Family
import jp.sydatro.android.model.Status
import jp.sydatro.android.model.User
import jp.sydatro.android.model.UserData
import jp.sydatro.android.model.UserDatas
import jp.sydatro.android.util.ChildHealthSharePromptDialog
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.Moment
import jp.sydatro.android.util.WNAlertDialog
import jp.sydatro.android.util.WNCommonUtil
import jp.sydatro.android.util.WNModalLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.view.health.GraphView

/**
 * Row taps come through onItemClick; button taps come through the onClick override of the base
 * class, because every button is registered with this activity as its listener.
 */
class HealthActivity : WithBarActivity(), AdapterView.OnItemClickListener {

    /**
     * Replaced by a new GraphView on every showGraph call and null before the first one;
     * reloadData uses that null as the signal to skip drawing.
     */
    private var graphView: GraphView? = null
    /**
     * Tab number: 1–3 are the child age tabs and 4–6 the adult tabs. The same number keys mTabs,
     * mFormActivities and the switches below, and it stays null until showUser runs.
     */
    var mCurrentTab: Int? = null
    /**
     * Holds the records for the current tab and date range. loadDBData replaces it on each reload,
     * and showData sizes the list height from its row count.
     */
    private var mDatas = UserDatas()
    lateinit var mAdapter: HealthDataListAdapter
    /**
     * Only the year and month are read. Adult tabs query from its first day to its last day, and
     * it sets whether the next-month button shows.
     */
    private var mCurrentYM: Date? = null // 表示している年月
    /**
     * Maps tab number to the id of its tab button. It is used to set the selected state and the
     * click listeners, and to turn a clicked view id back into a tab number.
     */
    private val mTabs = SparseIntArray()
    /**
     * Latest cloth and shoe size records, keyed by data type id; this map is what the sizes form
     * receives in edit mode.
     */
    private val mSizeDatas: HashMap<String, UserData>

    lateinit var mCurrentUser: User
    lateinit var mSlidingMenu: WNSlidingMenu
    private var healthMenuFragment: HealthMenuFragment? = null

    /**
     * A new map is built on each read. Keys 1–6 follow the tabs, and key 9 is not a tab but the
     * sizes form opened from sizeLayout. A lookup with a null or unknown tab returns null, so no
     * form opens.
     */
    private val mFormActivities: Map<Int, Class<*>>
        get() {
            val mTest = LinkedHashMap<Int, Class<*>>()
            mTest[1] = HealthDataFormChildActivity::class.java
            mTest[2] = HealthDataFormChildActivity::class.java
            mTest[3] = HealthDataFormChildActivity::class.java
            mTest[4] = HealthDataFormAdult1Activity::class.java
            mTest[5] = HealthDataFormAdult2Activity::class.java
            mTest[6] = HealthDataFormAdult3Activity::class.java
            mTest[9] = HealthDataFormChildSizesActivity::class.java
            return mTest
        }

    /**
     * Runs before onCreate, so it can only record view ids, not look up views.
     */
    init {
        mTabs.put(1, R.id.healthTabChild1Button)
        mTabs.put(2, R.id.healthTabChild2Button)
        mTabs.put(3, R.id.healthTabChild3Button)
        mTabs.put(4, R.id.healthTabAdult1Button)
        mTabs.put(5, R.id.healthTabAdult2Button)
        mTabs.put(6, R.id.healthTabAdult3Button)

        mSizeDatas = HashMap<String, UserData>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(R.layout.view_health_graph)

        // Falls back to the logged-in user when the stored id loads no user or a user without an
        // id.
        val user_id = Status.getVal("healthOpeningUserId")
        val currentUser: User? = User.load(user_id)
        mCurrentUser = if (currentUser == null || currentUser.user_id == null) User.me() else currentUser
        mAdapter = HealthDataListAdapter(this, mDatas)

        setTitleName()
        setNaviButtons()
        setCurrentUser(mCurrentUser.user_id)
        setAdapter(layoutInflater)
        // Today is only a starting value; showUser moves the month to the latest record of the
        // default tab.
        setCurrentYM(Date())
        showUser()
        setSlidingMenu()
        setOnClickListener()
        showChildHealthSharePrompt()
        // Registered so the user-change event from the sliding menu reaches changeUser; unregistered
        // in onDestroy, or a closed health screen would take the event (and the family switch) first.
        EventBusHolder.get().register(this)

        // Called last because its callbacks read the user and tab that were set above.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.get().unregister(this)
    }

    private fun setTitleName() {
        setTitleLabel(getString(R.string.health_title, mCurrentUser.name))
    }

    private fun setNaviButtons() {
        // No listener is set on the user list button here; setOnClickListener later finds it by id
        // and routes its click to onClick.
        val naviUserListButton = layoutInflater.inflate(R.layout.parts_button_navi_user_list, null) as WNImageButton
        val naviCloseButton = layoutInflater.inflate(R.layout.parts_button_navi_close, null) as WNImageButton
        naviCloseButton.setOnClickListener { finish() }
        setNaviButtons(arrayOf(naviCloseButton), arrayOf(naviUserListButton))
    }

    /**
     * 対象ユーザーを変更し、変更後のユーザー情報を表示する。
     */
    private fun setCurrentUser(user_id: String) {
        // An unknown id falls back to the logged-in user. An infant without a birth date is
        // rejected with a dialog because the child tabs' date ranges are computed from that date.
        // The stored id and mCurrentUser then stay unchanged.
        val loadedUser = User.load(user_id)
        val user = loadedUser ?: User.me()!!

        if (user.isAkachan && user.birthDate() == null) {
            WNAlertDialog.show(this, "##DUMMY##", getString(R.string.can_not_change_user))
            return
        }

        // The input button shows for any infant or for the logged-in user and is hidden for other
        // adults; onItemClick applies the same rule to row edits.
        findViewById<View>(R.id.healthInputButton).visibility = if (user.isAkachan || user.user_id == User.me()!!.user_id) View.VISIBLE else View.GONE
        findViewById<View>(R.id.healthShareChildButton).visibility = if (isSharableChild(user)) View.VISIBLE else View.GONE

        // Saved so that the next onCreate opens on this user.
        Status.setVal("healthOpeningUserId", user.user_id)
        mCurrentUser = user
    }

    /**
     * True only for the user's own infant when the account belongs to more than one family.
     */
    private fun isSharableChild(user: User): Boolean {
        return user.isAkachan && Family.hasMultiFamily() && user.isOwnChild
    }

    private fun setAdapter(inflater: LayoutInflater) {
        mAdapter.setList(mDatas)
        val dataList = findViewById<ListView>(R.id.dataList)
        // The header view takes list position 0, so every data row sits one position after its
        // index in the adapter.
        dataList.addHeaderView(inflater.inflate(R.layout.row_health_data_head, null))
        dataList.adapter = mAdapter
        dataList.onItemClickListener = this
    }

    /**
     * Position 0 is the header and is ignored. Editing is allowed for an infant or for the
     * logged-in user, and the current tab picks the form; a row at position 3 opens adapter item 2
     * in edit mode.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (position == 0) {
            return
        }

        val loginUser = User.me() ?: return
        if (!mCurrentUser.isAkachan && mCurrentUser.user_id != loginUser.user_id) {
            return
        }

        val formActivity = mFormActivities[mCurrentTab]
        if (formActivity != null) {
            openInputForm(formActivity, HealthDataFormAbstract.MODE_EDIT, mAdapter.getItem(position - 1))
        }
    }

    /**
     * Updates only the label and the next-month button; the caller must reload the graph and data
     * itself.
     */
    private fun setCurrentYM(date: Date) {
        mCurrentYM = date
        val ymLabel = findViewById<TextView>(R.id.healthMonthTextView)
        ymLabel.text = Moment.getStringYM(mCurrentYM)
        setNextMonthButtonVisibility()
    }

    /**
     * 表示中の年月が今月の場合、次月ボタンを隠す。
     */
    private fun setNextMonthButtonVisibility() {
        // Compares only year and month. If the shown month is the current month, the next button
        // becomes INVISIBLE, which keeps its layout space; the previous button is never hidden.
        val nextMonthButton = findViewById<View>(R.id.healthNextMonthButton)
        val cal = Calendar.getInstance()
        cal.time = mCurrentYM
        val today = Calendar.getInstance()
        today.time = Date()
        val isHiddenNextMonthButton = cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
        nextMonthButton.visibility = if (isHiddenNextMonthButton) View.INVISIBLE else View.VISIBLE
    }

    /**
     * ユーザーの情報 を表示
     */
    private fun showUser() {
        // getDefaultTab decides the first tab. setCurrentTab then also moves the month to that
        // tab's latest record.
        val isChild = mCurrentUser.isAkachan

        val defaultTab = UserData.getDefaultTab(mCurrentUser)
        setCurrentTab(defaultTab)

        val userFaceImageView = findViewById<WNFaceImageView>(R.id.faceImageView)
        userFaceImageView.setUser(mCurrentUser)
        val userNameTextView = findViewById<TextView>(R.id.name)
        userNameTextView.text = mCurrentUser.name_screen
        if (isChild) {
            val age = findViewById<TextView>(R.id.age)
            // Age is computed from today and the birth date, so it reflects the day the screen is
            // shown.
            age.text = Moment.ageAndMonth(Date(), mCurrentUser.birthDate())
        }
        findViewById<View>(R.id.age).visibility = if (isChild) View.VISIBLE else View.GONE
        findViewById<View>(R.id.healthChildTab).visibility = if (isChild) View.VISIBLE else View.GONE
        findViewById<View>(R.id.healthAdultTab).visibility = if (isChild) View.GONE else View.VISIBLE
        // Month navigation is only for adults; child tabs cover fixed age ranges instead of
        // months.
        findViewById<View>(R.id.healthMonthLayout).visibility = if (isChild) View.GONE else View.VISIBLE
        findViewById<View>(R.id.sizeLayout).visibility = if (isChild) View.VISIBLE else View.GONE
    }

    /**
     * タブ表示、行表示
     */
    private fun setCurrentTab(tab: Int) {
        // Stored first because setDataListHeaderLabel and getDataTypeIds read mCurrentTab.
        mCurrentTab = tab
        setDataListHeaderLabel()

        for (i in 0 until mTabs.size()) {
            // Exactly the button whose key equals the tab is selected; all others are cleared.
            findViewById<View>(mTabs.valueAt(i)).isSelected = tab == mTabs.keyAt(i)
        }

        val dataTypeIds = getDataTypeIds(mCurrentTab!!)
        // The month jumps to the date of the newest record among the tab's data types, or to today
        // if there is none. For example, an adult whose last blood sugar entry is from an earlier
        // month opens tab 6 on that month.
        val latestData = UserData.loadOneLatestDataByDataTypeIds(mCurrentUser.user_id, dataTypeIds)
        val data = if (latestData != null) Moment.dateFromString(latestData.data_date) else Date()
        setCurrentYM(data)
    }

    private fun setDataListHeaderLabel() {
        // The adapter is told the tab so it can lay out row values to match these columns.
        mCurrentTab?.let { mAdapter.setTab(it) }
        val healthColumn1 = findViewById<TextView>(R.id.healthDataColumn1)
        val healthColumn2 = findViewById<TextView>(R.id.healthDataColumn2)
        val healthColumn3 = findViewById<TextView>(R.id.healthDataColumn3)
        // A tab outside 1–6 leaves the column labels as they were.
        when (mCurrentTab) {
            1, 2, 3 -> {
                healthColumn1.text = "年齢"
                healthColumn2.text = "身長"
                healthColumn3.text = "体重"
            }
            4 -> {
                healthColumn1.text = "記録日"
                healthColumn2.text = "体重"
                healthColumn3.text = "BMI"
            }
            5 -> {
                healthColumn1.text = "記録日"
                healthColumn2.text = "血圧（朝）"
                healthColumn3.text = "血圧（夜）"
            }
            6 -> {
                healthColumn1.text = "記録日"
                healthColumn2.text = "血糖値"
                healthColumn3.text = ""
            }
        }
    }

    /**
     * 指定のタブの体の健康データのIDを取得する。
     */
    private fun getDataTypeIds(tag: Int): List<String> {
        // An unknown tab gives an empty list. Child tabs include both the kilogram and the gram
        // weight types, so either unit of entry is found.
        val dataTypeIds = ArrayList<String>()
        when (tag) {
            1, 2, 3 -> {
                dataTypeIds.add(UserData.TYPE_HEIGHT)
                dataTypeIds.add(UserData.TYPE_WEIGHT_KG)
                dataTypeIds.add(UserData.TYPE_WEIGHT_G)
            }
            4 -> {
                dataTypeIds.add(UserData.TYPE_WEIGHT_KG)
                dataTypeIds.add(UserData.TYPE_BMI)
            }
            5 -> {
                dataTypeIds.add(UserData.TYPE_PRESS_M_MAX)
                dataTypeIds.add(UserData.TYPE_PRESS_M_MIN)
                dataTypeIds.add(UserData.TYPE_PRESS_E_MAX)
                dataTypeIds.add(UserData.TYPE_PRESS_E_MIN)
            }
            6 -> dataTypeIds.add(UserData.TYPE_BSI)
        }
        return dataTypeIds
    }

    /**
     * メニューを設定
     */
    private fun setSlidingMenu() {
        // Attaches the menu to this activity, then places a HealthMenuFragment in its container.
        // An IllegalArgumentException from the transaction is logged instead of crashing, and the
        // menu is then left empty.
        mSlidingMenu = WNSlidingMenu(this)
        mSlidingMenu.mode = 1
        mSlidingMenu.touchModeAbove = 0
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width)
        mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow)
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset)
        mSlidingMenu.setFadeDegree(0.35f)
        mSlidingMenu.attachToActivity(this, 1)
        mSlidingMenu.setMenu(R.layout.sliding_menu_container)

        healthMenuFragment = HealthMenuFragment()
        try {
            val ft = supportFragmentManager.beginTransaction()
            healthMenuFragment?.let {
                ft.replace(R.id.sliding_menu_container, it)
                ft.commit()
            }
        } catch (e: IllegalArgumentException) {
            ExceptionReport.log(e)
        }

    }

    /**
     * リスナー設定
     */
    private fun setOnClickListener() {
        // Every view here, and every tab button, is handled by the single onClick below.
        findViewById<View>(R.id.naviUserListButton).setOnClickListener(this)
        findViewById<View>(R.id.healthInputButton).setOnClickListener(this)
        findViewById<View>(R.id.healthPrevMonthButton).setOnClickListener(this)
        findViewById<View>(R.id.healthNextMonthButton).setOnClickListener(this)
        findViewById<View>(R.id.healthShareChildButton).setOnClickListener(this)
        findViewById<View>(R.id.sizeLayout).setOnClickListener(this)
        for (i in 0 until mTabs.size()) {
            findViewById<View>(mTabs.valueAt(i)).setOnClickListener(this)
        }
    }

    private fun showChildHealthSharePrompt() {
        // The prompt needs all three conditions: the preference still reads 0 for the logged-in
        // user, there are several families, and the user has children of their own.
        val needsSharePrompt = hasNeverSeenChildHealthSharePrompt() && Family.hasMultiFamily() && User.hasOwnChildren()
        if (needsSharePrompt) {
            val promptDialog = ChildHealthSharePromptDialog(this)
            promptDialog.show()
        }
    }

    private fun hasNeverSeenChildHealthSharePrompt(): Boolean {
        // The key is per logged-in user; a missing value reads as 0, which counts as not yet seen.
        return WNSharedPreferences.getInt(this, "seenChildHealthSharePrompt" + User.me()!!.userId, 0) == 0
    }

    /**
     * 保存済みの最新データIDの有無で取得方法を切り替えて、データを読み込む
     */
    private fun loadData() {
        // Stored per user. With a saved id, cached data is shown at once and only newer rows are
        // fetched. Without one, a full first-time load runs and nothing is shown until it
        // succeeds.
        val latestDataId = Status.getVal("latestDataId" + mCurrentUser.user_id)
        if (latestDataId != "") {
            // 最新データ取得
            showGraphAndData()
            UserData.loadLatestData(this, mCurrentUser.user_id, latestDataId, WNEventListener(this, object : WNEventListenerInterface {
                override fun onSuccess(result: Any?) {
                    // A result that is not an Int counts as no change. Errors are ignored in both
                    // branches, so whatever is on screen stays.
                    val affectRow = result as? Int
                    if (affectRow != null && affectRow > 0) {
                        // A new graph is built before reloadData, which draws only when graphView
                        // exists.
                        showGraph()
                        reloadData()
                    }
                }

                override fun onError(simpleMessage: String?, result: Any?) {}
            }))
        } else {
            // 初回データ取得
            UserData.loadDataFirstTime(this, mCurrentUser.user_id, WNEventListener(this, object : WNEventListenerInterface {
                override fun onSuccess(result: Any?) {
                    showGraphAndData()
                }

                override fun onError(simpleMessage: String?, result: Any?) {}
            }))
        }
    }

    /**
     * Does nothing while no tab has been chosen.
     */
    private fun showGraphAndData() {
        mCurrentTab?.let { changeTab(it) }
    }

    /**
     * Selects the tab (which also resets the month), rebuilds the graph, then loads and draws the
     * data, in that order.
     */
    private fun changeTab(tab: Int) {
        setCurrentTab(tab)
        showGraph()
        loadAndShowData()
    }

    /**
     * グラフ表示
     */
    private fun showGraph() {
        val bgDrawableId: Int
        when (mCurrentTab) {
            // A sex_id of "1" picks the boy background; any other value, including null, picks the
            // girl one.
            1 -> if (mCurrentUser.sex_id == "1") {
                bgDrawableId = R.drawable.bg_health_graph_boy_child1
            } else {
                bgDrawableId = R.drawable.bg_health_graph_girl_child1
            }
            2 -> if (mCurrentUser.sex_id == "1") {
                bgDrawableId = R.drawable.bg_health_graph_boy_child2
            } else {
                bgDrawableId = R.drawable.bg_health_graph_girl_child2
            }
            3 -> if (mCurrentUser.sex_id == "1") {
                bgDrawableId = R.drawable.bg_health_graph_boy_child3
            } else {
                bgDrawableId = R.drawable.bg_health_graph_girl_child3
            }
            4 -> bgDrawableId = R.drawable.bg_health_graph_adult1
            5 -> bgDrawableId = R.drawable.bg_health_graph_adult2
            6 -> bgDrawableId = R.drawable.bg_health_graph_adult3
            else -> bgDrawableId = 0
        }

        val bgImageView = findViewById<ImageView>(R.id.health_graph_bg)
        bgImageView.setImageResource(bgDrawableId)

        val graphViewLayout = findViewById<FrameLayout>(R.id.graph)
        // 先頭以外の子ビューを削除する。
        while (graphViewLayout.childCount > 1) {
            graphViewLayout.removeViewAt(1)
        }
        if (graphView != null) {
            graphViewLayout.removeView(graphView)
            graphView = null
        }
        // The new graph receives the background view. It is attached only when a tab is set, but
        // graphView is replaced in either case.
        val newGraphView = GraphView(this, bgImageView)
        mCurrentTab?.let {
            newGraphView.setTab(it)
            graphViewLayout.addView(newGraphView)
        }
        graphView = newGraphView
    }

    /**
     * データをDBから再読み込みして再描画。
     */
    private fun reloadData() {
        // Skips everything until showGraph has created a graph, so loadData's cached path has no
        // effect before a tab is set.
        if (graphView != null) {
            loadDBData()
            graphView!!.setGraphData(mDatas)
            graphView!!.draw()
            showData()
        }
    }

    private fun loadDBData() {
        val tab = mCurrentTab ?: return
        val dataTypeIds = getDataTypeIds(tab)
        // Marks the tab button selected again; the other buttons keep the state that setCurrentTab
        // gave them.
        val tabButton = findViewById<View>(mTabs.get(tab))
        tabButton.isSelected = true

        // Infant ranges come from birth date B: tab 1 covers B to B+1 year, tab 2 covers B+1 to
        // B+6 years, and tab 3 covers B+6 to B+18 years. Sizes are refreshed for infants only.
        if (mCurrentUser.isAkachan) {
            var from: String
            var to: String
            when (mCurrentTab) {
                1 -> {
                    from = Moment.stringFromDate(mCurrentUser.birthDate())
                    to = Moment.stringFromDate(Moment.nYearsLater(mCurrentUser.birthDate(), 1))
                }
                2 -> {
                    from = Moment.stringFromDate(Moment.nYearsLater(mCurrentUser.birthDate(), 1))
                    to = Moment.stringFromDate(Moment.nYearsLater(mCurrentUser.birthDate(), 6))
                }
                3 -> {
                    from = Moment.stringFromDate(Moment.nYearsLater(mCurrentUser.birthDate(), 6))
                    to = Moment.stringFromDate(Moment.nYearsLater(mCurrentUser.birthDate(), 18))
                }
                else -> {
                    from = ""
                    to = ""
                }
            }
            mDatas = UserData.loadDataFromTo(mCurrentUser.user_id, from, to, dataTypeIds)
            getAndSetClothAndShoesSize()
        } else if (mCurrentUser.user_id == User.me()!!.user_id || mCurrentUser.is_share_health_data != "0") {
            mDatas = UserData.loadDataFromTo(mCurrentUser.user_id, Moment.stringFromDate(Moment.firstDayOf(mCurrentYM)), Moment.stringFromDate(Moment.lastDayOf(mCurrentYM)), dataTypeIds)
        } else {
            mDatas = UserDatas()
        }
    }

    private fun getAndSetClothAndShoesSize() {
        // An entry is removed when no record exists, so the size form never receives a value left
        // from an earlier user.
        val clotheSizeIds = arrayListOf(UserData.TYPE_CLOTH)
        val clotheSize = UserData.loadOneLatestDataByDataTypeIds(mCurrentUser.user_id, clotheSizeIds)
        if (clotheSize != null) {
            findViewById<TextView>(R.id.latestClothSize).text = clotheSize.value
            mSizeDatas[UserData.TYPE_CLOTH] = clotheSize
        } else {
            findViewById<TextView>(R.id.latestClothSize).text = "--"
            mSizeDatas.remove(UserData.TYPE_CLOTH)
        }
        val shoesSizeIds = arrayListOf(UserData.TYPE_SHOES)
        val shoesSize = UserData.loadOneLatestDataByDataTypeIds(mCurrentUser.user_id, shoesSizeIds)
        if (shoesSize != null) {
            findViewById<TextView>(R.id.latestShoesSize).text = shoesSize.value
            mSizeDatas[UserData.TYPE_SHOES] = shoesSize
        } else {
            findViewById<TextView>(R.id.latestShoesSize).text = "--"
            mSizeDatas.remove(UserData.TYPE_SHOES)
        }
    }

    /**
     * User and list go to the adapter together because rows are formatted for the current user.
     */
    private fun showData() {
        mAdapter.setUser(mCurrentUser)
        mAdapter.setList(mDatas)
        setTitleName()

        // リストの高さを全行分に合わせる
        val dataListView = findViewById<ListView>(R.id.dataList)
        // Height is a 40dp header plus 60dp minus 3px per row. At a density of 2 with 5 rows, that
        // is 80 + 5 × 117 = 665px.
        val headHeight = WNCommonUtil.convertDpToPixel(this, 40)
        val rowHeight = WNCommonUtil.convertDpToPixel(this, 60) - 3
        val layoutParams = dataListView.layoutParams
        layoutParams.height = headHeight + rowHeight * mDatas.size
        dataListView.layoutParams = layoutParams
    }

    /**
     * グラフ生成とデータ読み込み。データ再読み込みの際に呼び出す
     */
    private fun loadAndShowData() {
        // Delegates to reloadData; a reload and a first display take the same path.
        reloadData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.naviUserListButton) {
            mSlidingMenu.showMenu()
            return
        }
        if (v.id == R.id.healthInputButton) {
            val formActivity = mFormActivities[mCurrentTab]
            if (formActivity != null) {
                openInputForm(formActivity, HealthDataFormAbstract.MODE_NEW, null)
            }
            return
        }
        if (v.id == R.id.healthPrevMonthButton) {
            // Moves one month, then rebuilds the graph and reloads for the new month; the data
            // range follows mCurrentYM.
            changeMonth(-1)
            showGraph()
            loadAndShowData()
            return
        }
        if (v.id == R.id.healthNextMonthButton) {
            changeMonth(1)
            showGraph()
            loadAndShowData()
            return
        }
        if (v.id == R.id.healthShareChildButton) {
            openShareChildActivity()
        }
        if (v.id == R.id.sizeLayout) {
            // Opens the sizes form in edit mode with the latest size records; a size with no
            // record is simply absent from the map.
            val formActivity = mFormActivities[9]
            if (formActivity != null) {
                openInputForm(formActivity, HealthDataFormAbstract.MODE_EDIT, mSizeDatas)
            }
            return
        }
        // A tab click goes through changeTab, so the month also jumps to that tab's latest record.
        for (i in 0 until mTabs.size()) {
            if (v.id == mTabs.valueAt(i)) {
                changeTab(mTabs.keyAt(i))
            }
        }
    }

    /**
     * Each map entry is put into a Bundle under its data type key, and that Bundle goes in as
     * "datas". The result returns under REQUEST_EDIT.
     */
    private fun openInputForm(formActivity: Class<*>, mode: String, hashMap: HashMap<String, UserData>?) {
        val intent = Intent(this, formActivity)
        // MODE_NEW opens an empty form for a new record, and MODE_EDIT passes existing data.
        intent.putExtra("mode", mode)
        intent.putExtra("user", mCurrentUser as Serializable)
        if (hashMap != null) {
            val bundle = Bundle()
            for ((key, value) in hashMap) {
                bundle.putSerializable(key, value)
            }
            intent.putExtra("datas", bundle)
        }
        startActivityForResult(intent, REQUEST_EDIT)
    }

    private fun openShareChildActivity() {
        val intent = Intent(this, ShareChildActivity::class.java)
        // The target screen receives the child's id and name to identify whom to share.
        intent.putExtra("userId", mCurrentUser.userId)
        intent.putExtra("userName", mCurrentUser.name)
        startActivity(intent)
    }

    /**
     * Calendar.add carries across years: January with -1 becomes December of the previous year.
     */
    private fun changeMonth(num: Int) {
        val cal = Calendar.getInstance()
        cal.time = mCurrentYM
        cal.add(Calendar.MONTH, num)
        val currentYM = cal.time
        setCurrentYM(currentYM)
    }

    /**
     * If setCurrentUser refuses the new user, the steps after it show and load the previous user
     * again.
     */
    private fun changeUser(user_id: String) {
        setCurrentUser(user_id)
        showUser()
        loadData()
        showGraphAndData()
    }

    /**
     * ユーザー切り替え
     */
    @Subscribe
    fun changeUser(event: EventHealthChangeUser) {
        // The modal loader covers the family switch. On success the user changes and the menu
        // closes. On error the loader just hides and the user stays the same.
        val loader = WNModalLoader(this)
        loader.show()
        FamilySwitch.switchFamilies(this, Me.getFamilyId(), WNEventListener(this, object : WNEventListenerInterface {
            override fun onSuccess(result: Any?) {
                loader.hide()
                changeUser(event.userId)
                mSlidingMenu.toggle()
            }

            override fun onError(simpleMessage: String?, result: Any?) {
                loader.hide()
            }
        }))
    }

    /**
     * Any form that returns an Intent triggers a server load and a redraw, whatever the result
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_EDIT -> if (data != null) {
                loadData()
                showGraphAndData()
            }
        }
    }

    companion object {
        /**
         * Sent with every form launch so that returns from the forms can be told apart in
         * onActivityResult.
         */
        private const val REQUEST_EDIT = 60
    }
}
