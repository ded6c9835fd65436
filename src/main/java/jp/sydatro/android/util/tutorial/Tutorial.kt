/*
 * Models each tutorial as a singleton with an id, a version and a step list per version, and
 * tracks each user's progress through TutorialHistory records keyed by id, version and step index.
 * currentContent picks the step to show for a screen name. show inflates that step, wires its
 * clicks and inserts it into the activity's content root, and finish records the step as done.
 * nextContent and skip work from the highest recorded index instead of a screen name. All of these
 * return null or do nothing when there is no user id.
 */
package jp.sydatro.android.util.tutorial

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import jp.sydatro.android.R
import jp.sydatro.android.WNFirebaseRemoteConfig
import jp.sydatro.android.SydatroApplication
import jp.sydatro.android.model.TutorialHistory
import jp.sydatro.android.util.Me
import jp.sydatro.android.util.tutorial.content.FirstSchoolUserTutorialContentList
import jp.sydatro.android.util.tutorial.content.FirstUserTutorialContent
import jp.sydatro.android.util.tutorial.content.FistUserTutorialContentList
import jp.sydatro.android.util.tutorial.content.InvitedUserTutorialContentList
import jp.sydatro.android.util.tutorial.content.SchoolInviteUserTutorialContentList
import jp.sydatro.android.util.tutorial.content.SchoolMultiUserShareTutorialContentList
import jp.sydatro.android.util.tutorial.content.WaitForInvitedUserTutorialContentList

sealed class Tutorial {

  /**
   * Each key is the id stored in TutorialHistory and is matched by get to find the singleton.
   */
  enum class Id(val key: String) {
    FirstUser("first_user_tutorial"),
    InvitedUser("invited_user_tutorial"),
    FirstSchool("first_school_user_tutorial"),
    InviteSchool("school_invite_user_tutorial"),
    WaitForFamily("wait_for_invited_user_tutorial"),
    SchoolMultiFamilyPost("school_multi_user_share_tutorial");

    companion object {

      /**
       * Returns null for any key that matches none of the six entries.
       */
      fun get(key: String): Tutorial? = when (key) {
        FirstUser.key -> FirstUserTutorial
        InvitedUser.key -> InvitedUserTutorial
        FirstSchool.key -> FirstSchoolUserTutorial
        InviteSchool.key -> SchoolInviteUserTutorial
        WaitForFamily.key -> WaitForInvitedUserTutorial
        SchoolMultiFamilyPost.key -> SchoolMultiFamilyShareTutorial
        else -> null
      }
    }
  }

  abstract val id: String
  /**
   * Part of every history lookup, so changing it stops earlier records from matching and progress
   * restarts at step 0.
   */
  abstract val version: Int
  abstract val tutorials: TutorialContentList

  /**
   * Joins with underscores, e.g. id "invited_user_tutorial", version 1, index 2 gives
   * "invited_user_tutorial_1_2".
   */
  fun key(index: Int): String = arrayOf(id, version, index).joinToString("_")

  object FirstUserTutorial : Tutorial() {
    override val id: String get() = Id.FirstUser.key
    // Read again on every access: 2 when the CanTutorialSkip flag is true, otherwise 1, which
    // includes a null config, and progress stored under the other version is not counted.
    override val version: Int
      get() {
        val canSkip = SydatroApplication.firebaseRemoteConfig.config?.getBoolean(WNFirebaseRemoteConfig.Key.CanTutorialSkip.key)

        return if (canSkip == true) 2 else 1
      }
    override val tutorials: TutorialContentList get() = FistUserTutorialContentList
  }

  object InvitedUserTutorial : Tutorial() {
    override val id: String get() = Id.InvitedUser.key
    override val version: Int get() = 1
    override val tutorials: TutorialContentList get() = InvitedUserTutorialContentList
  }

  object FirstSchoolUserTutorial : Tutorial() {
    override val id: String get() = Id.FirstSchool.key
    override val version: Int get() = 1
    override val tutorials: TutorialContentList get() = FirstSchoolUserTutorialContentList
  }

  object SchoolInviteUserTutorial : Tutorial() {
    override val id: String get() = Id.InviteSchool.key
    override val version: Int get() = 1
    override val tutorials: TutorialContentList get() = SchoolInviteUserTutorialContentList
  }

  object WaitForInvitedUserTutorial : Tutorial() {
    override val id: String get() = Id.WaitForFamily.key
    override val version: Int get() = 1
    override val tutorials: TutorialContentList get() = WaitForInvitedUserTutorialContentList
  }

  object SchoolMultiFamilyShareTutorial : Tutorial() {
    override val id: String get() = Id.SchoolMultiFamilyPost.key
    override val version: Int get() = 1
    override val tutorials: TutorialContentList get() = SchoolMultiUserShareTutorialContentList
  }

  /**
   * Returns the step after the highest recorded index, e.g. max index 3 gives step 4, or null when
   * there is no user, no list for this version, or no step at that index.
   */
  fun nextContent(): Pair<Int, TutorialContent>? {
    val content = tutorials.get(version)
    val userId = Me.getUserId() ?: return null

    if (content == null) return null

    // -1 when nothing is recorded, so a new user starts at index 0.
    val currentIndex = TutorialHistory.getMaxIndex(id, version, userId)?.index ?: -1

    val nextIndex = currentIndex + 1
    return content.get(nextIndex)?.let { nextIndex to it }
  }

  /**
   * An empty root gives getChildAt(-1), which returns null, so the result is false.
   */
  private fun hasDialog(content: ViewGroup): Boolean = content.getChildAt(content.childCount - 1)?.id == R.id.abstractDialogBackground

  private fun getBaseContent(context: Context): ViewGroup {
    // Needs an Activity context; any other Context throws ClassCastException.
    return (context as Activity).findViewById<ViewGroup>(android.R.id.content)
  }

  private fun createView(context: Context, info: TutorialContent): View {
    return when (info.viewType) {
      // Inflated with no parent, so the root's layout attributes are dropped and addView gives it
      // default params.
      TutorialViewType.XML -> LayoutInflater.from(context).inflate(info.id, null)
      TutorialViewType.IMAGE -> createImageView(context, info)
    }
  }

  /**
   * Centers the image at its own size on a frame filled with the shade color.
   */
  private fun createImageView(context: Context, info: TutorialContent): FrameLayout {
    val layout = FrameLayout(context)
    layout.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.bg_shade_black, null))

    val view = ImageView(context)
    view.setImageResource(info.id)
    view.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
      gravity = Gravity.CENTER
    }

    layout.addView(view)
    return layout
  }

  /**
   * Returns the shown step's index and content, or null when no step targets this screen or adjust
   * throws InterceptException.
   */
  fun show(context: Context, name: String, listener: TutorialClickListener,
           interceptor: TutorialInterceptor? = null): Pair<Int, TutorialContent>? {
    val (index, content) = currentContent(name) ?: return null

    if (content.ignitionTarget.contains(name).not()) return null

    try {
      val baseInfo = createView(context, content)

      baseInfo.also { baseView ->
        baseView.tag = "tutorial_view"
        baseView.setTag(R.string.tutorial_index_key, key(index))

        if (content.clickable) {
          when (content.viewType) {
            TutorialViewType.IMAGE -> baseView.setOnClickListener {
              // The whole image is the only target; with no configured event, a CLICK event
              // carrying the view's id is sent.
              listener.onClick(it, content.clickEvents.firstOrNull() ?: TutorialClickEvent(it.id, FirstUserTutorialContent.ClickEvent.CLICK.name))
            }
            TutorialViewType.XML -> {
              content.clickEvents.forEach {
                // Each event is bound to its own child view when one exists, otherwise to the
                // whole overlay.
                baseView.setListener(it, listener)
              }
              baseView.setSkipLink(context, index)
            }
          }
        }

        // Runs before the view is attached, so an InterceptException leaves nothing on screen and
        // calls onFailure.
        interceptor?.adjust(baseView)

        val base = getBaseContent(context)

        // ダイアログが存在すれば、ダイアログの背面に表示する
        val dialogIndex = if (hasDialog(base)) base.childCount - 1 else -1
        // -1 appends on top; otherwise, with e.g. 3 children and the dialog at 2, the overlay goes
        // in at 2 and the dialog moves to 3.
        base.addView(baseView, dialogIndex)

        content.animator?.animate(context, baseInfo)
      }
    } catch (e: InterceptException) {
      interceptor?.onFailure()
      return null
    }
    return index to content
  }

  private fun View.setListener(clickEvent: TutorialClickEvent, listener: TutorialClickListener) {
    val view = findViewById<View>(clickEvent.viewId)
    if (view != null) {
      view.setOnClickListener {
        listener.onClick(it, clickEvent)
      }
      // The overlay swallows every touch so views beneath it cannot react, while the target child
      // still gets its clicks.
      setOnTouchListener { _, _ -> true }
    } else {
      // With no matching child, a tap anywhere on the overlay sends the event with the overlay as
      // its view.
      this.setOnClickListener {
        listener.onClick(this, clickEvent)
      }
    }
  }

  private fun View.setSkipLink(context: Context, index: Int) {
    findViewById<View>(R.id.skipLink)?.setOnClickListener {
      TutorialHandler.remove(context)
      TutorialHandler.exitTutorial()
    }
  }

  /**
   * Picks the latest step at or before the next unfinished index that lists name, e.g. steps 0 and
   * 2 list name: max index 1 gives step 2, while max index 0 gives nextIndex 1 and returns step 0
   * again.
   */
  private fun currentContent(name: String): Pair<Int, TutorialContent>? {
    val userId = Me.getUserId() ?: return null

    if (isFinish()) return null

    val currentIndex = TutorialHistory.getMaxIndex(id, version, userId)?.index ?: -1
    val nextIndex = currentIndex + 1

    // A next index equal to the list size also counts as finished.
    val content = tutorials.get(version)?.takeIf { it.getTutorialContentList().size != nextIndex }
    if (content != null) {
      val list = content.getTutorialContentList().withIndex().toList()

      val last = list.asReversed().firstOrNull { it.value.ignitionTarget.contains(name) && it.index <= nextIndex }
      return last?.let { it.index to it.value }
    }

    return null
  }

  /**
   * Adds a history row only if none exists for this id, version, index and user, so repeated calls
   * leave one record.
   */
  fun finish(name: String) {
    val (index, _) = currentContent(name) ?: return
    val userId = Me.getUserId() ?: ""
    val histories = TutorialHistory.get(id, version, index, userId)

    if (histories?.isEmpty() == true) {
      TutorialHistory().apply {
        this.id = this@Tutorial.id
        this.version = this@Tutorial.version
        this.index = index
        this.userId = userId
      }.create()
    }
  }

  /**
   * Like finish, but it marks the step after the highest recorded index, whatever screen is
   * showing.
   */
  fun skip() {
    val (index, _) = nextContent() ?: return
    val userId = Me.getUserId() ?: ""
    val histories = TutorialHistory.get(id, version, index, userId)

    if (histories?.isEmpty() == true) {
      TutorialHistory().apply {
        this.id = this@Tutorial.id
        this.version = this@Tutorial.version
        this.index = index
        this.userId = userId
      }.create()
    }
  }

  /**
   * Finished once the highest recorded index reaches maxIndex. With no user it reports false. With
   * no list for this version, -1 <= currentIndex always holds, so it reports true.
   */
  fun isFinish(): Boolean {
    val userId = Me.getUserId() ?: return false
    val currentIndex = TutorialHistory.getMaxIndex(id, version, userId)?.index ?: -1

    return (tutorials.get(version)?.maxIndex() ?: -1) <= currentIndex
  }
}
