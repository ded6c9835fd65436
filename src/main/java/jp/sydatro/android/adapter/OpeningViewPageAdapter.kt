/*
 * Supplies the pages of the opening screen's ViewPager, each one an OpeningViewPageFragment whose
 * arguments hold its page index and image URL. The page count is the size of the URL list, or 5
 * when the list is empty.
 */
package jp.sydatro.android.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import jp.sydatro.android.fragment.OpeningViewPageFragment

/**
 * Opening画面で使うViewPagerのAdapter
 */
class OpeningViewPageAdapter(fm: FragmentManager, private val imageUrlList: List<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return createPage(position)
    }

    override fun getCount(): Int {
        return if (imageUrlList.isNotEmpty()) {
            imageUrlList.size
        } else {
            OpeningViewPageAdapter.PAGE_COUNT
        }
    }

    /**
     * ページを生成する
     *
     * @param pageNumber 何ページ目か
     * @return 指定されたページ番号に対して生成されるFragmentを返す
     */
    private fun createPage(pageNumber: Int): Fragment {

        val fragment = OpeningViewPageFragment()
        val bundle = Bundle()
        bundle.putInt("page", pageNumber)
        // getOrNull stores null for a position past the list, which happens on all five pages when
        // the list is empty.
        bundle.putString("imageUrl", imageUrlList.getOrNull(pageNumber))
        fragment.arguments = bundle
        return fragment
    }

    companion object {

        /** ViewPagerのページ数 */
        const private val PAGE_COUNT = 5
    }

}
