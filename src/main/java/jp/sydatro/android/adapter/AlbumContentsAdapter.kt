/*
 * Supplies one fragment page per entry of months to a ViewPager. Each page is built fresh, with
 * its month's year and month packed into the fragment arguments, and the page count follows the
 * list size. If restoring saved pager state throws IllegalStateException, the failure is recorded
 * and an event is posted on the shared bus, and the exception is not rethrown.
 */
package jp.sydatro.android.adapter

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.sydatro.android.R
import jp.sydatro.android.event.EventResetFragments
import jp.sydatro.android.fragment.album.AlbumMonthlyContentFragment
import jp.sydatro.android.lib.EventBusHolder
import jp.sydatro.android.struct.AlbumMonth
import jp.sydatro.android.util.album.AlbumTracker

class AlbumContentsAdapter(fm: FragmentManager, private val months: List<AlbumMonth>) : FragmentStatePagerAdapter(fm) {

    /**
     * Called by the pager only when it has no fragment for this position, so the same index may be
     * rebuilt after state is dropped.
     */
    override fun getItem(position: Int): Fragment {
        return AlbumMonthlyContentFragment().apply {
            arguments = Bundle().apply {
                putInt("year", months[position].year)
                putInt("month", months[position].month)
            }
        }
    }

    override fun getCount(): Int {
        return months.size
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: IllegalStateException) {
            // Saved fragment state could not be restored; ask for the album tab to be rebuilt
            AlbumTracker.trackAlbumFragmentManagerException()
            EventBusHolder.get().post(EventResetFragments(R.id.tabAlbumButton))
        }
    }
}
