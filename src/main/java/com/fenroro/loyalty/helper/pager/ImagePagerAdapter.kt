/*
 * Supplies an ImageFragment for each PhotoDetail, passing only the photo's thumbnailImage as the
 * URL to load; GalleryFragment fills the list through addTitles.
 */
package com.fenroro.loyalty.helper.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fenroro.loyalty.ui.entity.detail.PhotoDetail

/**
 * Only the visible page's fragment is resumed.
 */
class ImagePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var list: List<PhotoDetail> = arrayListOf()

    fun addTitles(categoryDetails: List<PhotoDetail>){
        list = categoryDetails
        notifyDataSetChanged()
    }


    /**
     * The pager calls this for positions 0 until getCount, so list[position] stays in range while
     * the list is unchanged.
     */
    override fun getItem(position: Int): Fragment {
        return Bundle().apply {
            putString(ImageFragment.IMAGE_URL, list[position].thumbnailImage)
        }.let {
            ImageFragment.newInstance(it)
        }
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Every page is rebuilt after addTitles, so a new list never shows the old images.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
