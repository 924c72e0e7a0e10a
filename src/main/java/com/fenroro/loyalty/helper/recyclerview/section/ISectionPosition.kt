/*
 * Maps a position to its sectioned position; the adapter's sectionListener holds one.
 */
package com.fenroro.loyalty.helper.recyclerview.section

interface ISectionPosition {
    fun getSectionedPosition(position: Int) : Int
}
