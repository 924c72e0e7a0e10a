/*
 * Parcelable descriptor of one tab: its id, title and optional drawable and icon resource ids,
 * plus runtime selected and position fields. The parcel carries id, title, drawableResId and
 * iconResId in that order, and the Parcel constructor reads them back in the same order. The
 * selected and position fields are not written, so a restored item starts unselected at position
 * -1.
 */
package com.fenroro.loyalty.custom

import android.os.Parcel
import android.os.Parcelable

class TabItem(var tabItemId: Int = 0,
                var tabTitle: String): Parcelable {

    var selected: Boolean  = false
    var position = -1
    var iconResId = 0
    var drawableResId = 0

    constructor(tabItemId: Int = 0, tabTitle: String, iconResId: Int) : this(tabItemId, tabTitle) {
        this.iconResId = iconResId
    }

    constructor(tabItemId: Int = 0, tabTitle: String, drawableResId: Int, iconResId: Int = 0) : this(tabItemId, tabTitle, iconResId) {
        this.drawableResId = drawableResId
    }

    /**
     * A null title read back from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "") {
        drawableResId = parcel.readInt()
        iconResId = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tabItemId)
        dest.writeString(tabTitle)
        dest.writeInt(drawableResId)
        dest.writeInt(iconResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TabItem> {
        override fun createFromParcel(parcel: Parcel): TabItem {
            return TabItem(parcel)
        }

        override fun newArray(size: Int): Array<TabItem?> {
            return arrayOfNulls(size)
        }
    }
}
