/*
 * Backs an expandable filter list in which each EntityTypeData in categoryDetails is a group row
 * and each of its tags is a checkable child row. Selection is stored on the tag objects themselves
 * through isChecked. Child clicks flip that flag in the shared list, and the getSelected methods
 * read it back by walking every group in list order. resetSelection clears every flag and asks the
 * list to redraw.
 */
package com.fenroro.loyalty.ui.entity.filter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.entities.EntityTypeTag
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.utils.DrawableUtil

class FilterExpandableAdapter(
    private val context: Context,
    private val categoryDetails: List<EntityTypeData>
) : BaseExpandableListAdapter() {

    /**
     * Read when views are built: the arrow is tinted only when a group view is first inflated,
     * while checkboxes are tinted on every child bind. Set this before the list draws, or recycled
     * group rows keep the old tint.
     */
    var primaryColor = Color.BLACK


    /**
     * One transparent shape from DrawableUtil, shared by every group icon as the placeholder while
     * its thumbnail loads.
     */
    private val mPlaceHolderDrawable = DrawableUtil.getShapeDrawable(
        8F,
        ContextCompat.getColor(context, android.R.color.transparent)
    )

    override fun getGroupCount(): Int {
        return categoryDetails.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group whose tags is null counts as having zero children, so getChild and getChildId,
        // which use !!, are only asked for positions inside a non-null list.
        return categoryDetails[groupPosition].tags?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return categoryDetails[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return categoryDetails[groupPosition].tags!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // A group with a null id throws here.
        return categoryDetails[groupPosition].id!!.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Tags with a null id report 0, so several children can share that id.
        return categoryDetails[groupPosition].tags!![childPosition].id?.toLong() ?: 0L
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Results follow group order, then tag order. For example, group A with tags 1 (checked) and
     * 2, and group B with one checked tag whose id is null, yields [1, 0].
     */
    fun getSelectedTagIds(): List<Int> {
        val selectedTags = mutableListOf<Int>()
        categoryDetails.forEach { group ->
            group.tags?.forEach { tag ->
                if (tag.isChecked) selectedTags.add(tag.id ?: 0)
            }
        }
        return selectedTags
    }

    fun getSelectedTags(): List<EntityTypeTag> {
        val selectedTags = mutableListOf<EntityTypeTag>()
        categoryDetails.forEach { group ->
            group.tags?.forEach { tag ->
                if (tag.isChecked) selectedTags.add(tag)
            }
        }
        return selectedTags
    }
    /**
     * Gives one entry per group that has at least one checked tag. The copy's tags holds only the
     * checked ones: a group with tags 1, 2 and 3, where only 2 is checked, becomes a copy with
     * tags [2]. Groups with nothing checked are dropped.
     */
    fun getSelectedEntityTypes(): List<EntityTypeData> =
        categoryDetails.mapNotNull { group ->
            val checkedTags = group.tags?.filter { it.isChecked }.orEmpty()
            if (checkedTags.isNotEmpty()) {
                group.copy().apply { tags = checkedTags }
            } else {
                null
            }
        }

    fun resetSelection() {
        categoryDetails.forEach { group ->
            group.tags?.forEach { tag ->
                tag.isChecked = false
            }
        }
        // Checkbox state is only pushed into views in getChildView, so visible rows must be
        // rebound to show the cleared flags.
        notifyDataSetChanged()
    }


    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val group = getGroup(groupPosition) as EntityTypeData
        val groupHolder: GroupViewHolder
        val view: View
        // Views are only looked up and tinted on inflation. A recycled view brings its holder
        // through view.tag instead.
        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.filter_group_item_view, parent, false)
            groupHolder = GroupViewHolder()
            groupHolder.imgIcon = view.findViewById(R.id.image_icon)
            groupHolder.textTitle = view.findViewById(R.id.text_title)
            groupHolder.imgArrow = view.findViewById(R.id.img_arrow)
            groupHolder.imgArrow?.setImageTintColor(primaryColor)
            groupHolder.position = groupPosition
            view.tag = groupHolder
        } else {
            view = convertView
            groupHolder = convertView.tag as GroupViewHolder
        }

        // Title and icon are rebound on every call because a recycled view may have shown another
        // group.
        groupHolder.textTitle?.text = group.name

        groupHolder.imgIcon?.let {
            onBindThumbnailImage(
                it,
                group.image,
                RequestOptions().placeholder(mPlaceHolderDrawable)
            )
        }
        return view

    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val child = getChild(groupPosition, childPosition) as EntityTypeTag
        // A fresh row is inflated for every child; convertView is not reused
        val childView = LayoutInflater.from(context)
            .inflate(R.layout.filter_child_item_view, parent, false)
        val textTitle = childView.findViewById<TextView>(R.id.text_title)
        val itemView = childView.findViewById<ViewGroup>(R.id.child_item_view)
        val checkBox = childView.findViewById<CheckBox>(R.id.checkBox)

        textTitle.text = child.name
        checkBox.isChecked = child.isChecked

        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(primaryColor))

        // The row carries its checkbox and positions as tags, so the click handler reads them from
        // the clicked view.
        itemView.setTag(R.id.check_box, checkBox)
        itemView.setTag(R.id.group_position, groupPosition)
        itemView.setTag(R.id.child_position, childPosition)

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val checkBox = v!!.getTag(R.id.check_box) as CheckBox
                val groupPosition = v.getTag(R.id.group_position) as Int
                val childPosition = v.getTag(R.id.child_position) as Int

                val mChild = getChild(groupPosition, childPosition) as EntityTypeTag
                // Both the box and the model are set from the model's previous value, so they stay
                // in step. For example, false turns the box checked and sets the flag to true.
                checkBox.isChecked = !mChild.isChecked
                mChild.isChecked = !mChild.isChecked

            }
        })
        return childView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Cached in a group view's tag so that reused views skip the findViewById lookups.
     */
    private class GroupViewHolder {
        var imgIcon: ImageView? = null
        var textTitle: TextView? = null
        var imgArrow: ImageView? = null
        var position = 0
    }

    private class ChildViewHolder {
        var itemView: ViewGroup? = null
        var textTitle: TextView? = null
        var checkBox: AppCompatCheckBox? = null
        var groupPosition = 0
        var childPosition = 0
    }
}
