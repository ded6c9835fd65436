package jp.sydatro.android.util.album

import jp.sydatro.android.R

/**
 * Holds one process-wide tile/calendar view mode, which starts as tile and is flipped by toggle.
 */
object AlbumState {
    private sealed class State {
        object Tile : State()
        object Calendar : State()
    }

    private var state: State = State.Tile

    fun toggle() {
        state = when (state) {
            State.Tile -> State.Calendar
            State.Calendar -> State.Tile
        }
    }

    val isTile: Boolean
        get() = state == State.Tile

    /**
     * Returns the calendar selector in tile mode and the tile selector otherwise.
     */
    val buttonId: Int
        get() = if (isTile) {
            R.drawable.selector_button_navi_calendar
        } else {
            R.drawable.selector_button_navi_tile
        }

    val type: Int
        get() = if (isTile) {
            1
        } else {
            0
        }
}
