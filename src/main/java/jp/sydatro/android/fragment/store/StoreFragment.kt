/*
 * Hosts the store section's pages in its own child fragment manager, swapping them into the
 * R.id.storeFragment container under one shared tag. onCreate must run before the other methods:
 * it captures childFragmentManager and registers a back-stack listener that re-reads the tagged
 * fragment into currentFragment. onCreateView pushes StoreTopFragment only when the back stack is
 * empty. onBackKeyDown pops pages only while more than one is stacked, so the first page is never
 * popped here and back is left to the host.
 */
package jp.sydatro.android.fragment.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import jp.sydatro.android.R
import jp.sydatro.android.fragment.ContentTopLevelFragmentAbstract
import jp.sydatro.android.lib.WNFragment

class StoreFragment : ContentTopLevelFragmentAbstract() {
    lateinit var mFragmentManager: FragmentManager
    private var currentFragment: WNFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragmentManager = childFragmentManager
        mFragmentManager.addOnBackStackChangedListener {
            // Keeps currentFragment in step with the page shown after a pop, since changeFragment
            // updates it only on push.
            currentFragment = mFragmentManager.findFragmentByTag(STORE_FRAGMENT_TAG) as WNFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_store, container, false)
        showInitialFragment()
        return mView
    }

    private fun showInitialFragment() {
        // After recreation the restored back stack is not empty, so the top page is not pushed a
        // second time.
        if (mFragmentManager.backStackEntryCount == 0) {
            val fragment = StoreTopFragment()
            changeFragment(fragment)
        }
    }

    private fun changeFragment(newFragment: WNFragment) {
        // Asking for the page already shown returns early, so it adds no duplicate back-stack
        // entry.
        if (newFragment == currentFragment) {
            return
        }

        val transaction = mFragmentManager.beginTransaction()
        transaction.replace(R.id.storeFragment, newFragment, STORE_FRAGMENT_TAG)
        // Every page, including the first, gets a back-stack entry, so a count of 1 means only the
        // top page is showing.
        transaction.addToBackStack(null)
        transaction.commit()
        currentFragment = newFragment
    }

    override fun onBackKeyDown(): Boolean {
        // Example: the top page plus one opened page gives a count of 2, so back pops to the top
        // page and returns true; at a count of 1 it returns false.
        if (mFragmentManager.backStackEntryCount > 1) {
            mFragmentManager.popBackStack()
            return true
        }
        return false
    }

    companion object {
        private const val STORE_FRAGMENT_TAG = "storeFragment"
    }
}
