/*
 * Supplies a HeaderImageFragment for each image URL in its list, building fragments on demand and
 * keeping only saved state for pages off screen.
 */
package com.fenroro.loyalty.helper.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Only the current page's fragment is resumed; its neighbours stay at most started.
 */
class HeaderImagePagerAdapter (fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var list: List<String> = arrayListOf()

    fun addTitles(details: List<String>){
        // The given list replaces the old one, and notifyDataSetChanged makes the pager read
        // getCount again.
        list = details
        notifyDataSetChanged()
    }


    override fun getItem(position: Int): Fragment {
        return Bundle().apply {
            putString(HeaderImageFragment.IMAGE_URL, list[position])
        }.let {
            HeaderImageFragment.newInstance(it)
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
