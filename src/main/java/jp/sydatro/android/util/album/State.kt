/*
 * Two singleton states, Tile and Calendar, as a closed set.
 */
package jp.sydatro.android.util.album

private sealed class State {
    object Tile: State()

    object Calendar: State()
}
