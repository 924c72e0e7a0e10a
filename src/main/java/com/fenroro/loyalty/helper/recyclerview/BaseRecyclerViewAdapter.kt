/*
 * Keeps the items of a RecyclerView in two lists: list is what the adapter shows and counts, and
 * backupList holds the full set that filtering draws from. Add and remove calls change both lists
 * and then send the matching notify call. filter rebuilds list from backupList through the
 * subclass's filterBy test, while addFilterItems sets the shown items directly. Subclasses create
 * and bind their own view holders.
 */
package com.fenroro.loyalty.helper.recyclerview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.helper.recyclerview.section.ISectionPosition

import java.util.Locale

abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(protected var context: Context) : RecyclerView.Adapter<VH>(), AdapterDataHandler<T> {

    var primaryColor = Color.BLACK
    var actionColor = Color.BLACK
    /**
     * JvmName keeps these from clashing on the JVM with the setters the var properties already
     * generate.
     */
    @JvmName("writePrimaryColor") fun setPrimaryColor(color: Int) { primaryColor = color }
    @JvmName("writeActionColor") fun setActionColor(color: Int) { actionColor = color }
    protected val inflater: LayoutInflater
    var filterType: Int = 0
    protected var filter: String? = null
    protected var list: MutableList<T> = mutableListOf()
    val backupList: MutableList<T> = mutableListOf()
    protected var onRecyclerViewClickListener: OnRecyclerViewClickListener<T>? = null
    var sectionListener: ISectionPosition? = null

    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<T>?) : this(context) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches item views itself and parent
     * only supplies layout params.
     */
    fun ViewGroup.inflateLayout(@LayoutRes layoutIdRes: Int): View {
        return LayoutInflater.from(context).inflate(layoutIdRes, this, false)
    }

    @JvmName("inflateLayoutIn") protected fun inflateLayout(parent: ViewGroup, @LayoutRes layoutIdRes: Int) = parent.inflateLayout(layoutIdRes)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun addItem(t: T) {
        list.add(t)
        backupList.add(t)
        // itemCount is read after the add, so with 3 items the new one is notified at index 3.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: T) {
        list.add(position, t)
        backupList.add(position, t)
        notifyItemInserted(position)
    }

    override fun addItems(tList: List<T>) {
        backupList.clear()
        list.clear()
        addAllItem(tList)
    }

    override fun addAllItem(tList: List<T>) {
        backupList.addAll(tList)
        list.addAll(tList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): T {
        return list[position]
    }

    override fun getItems(): List<T> {
        return list
    }

    @get:JvmName("itemList") val items: List<T> get() = getItems()

    override fun removeAll() {
        list.clear()
        backupList.clear()
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        // backupList drops the first element equal to the removed one, not the one at the same
        // index.
        backupList.remove(list.removeAt(position))
        notifyItemRemoved(position)
    }

    override fun removeItem(t: T) {
        val position = list.indexOf(t)
        if (position == -1) return
        list.remove(t)
        backupList.remove(t)
        notifyItemRemoved(position)
    }

    fun setFilterKeyword(filterKeyword: String) {
        this.filter = filterKeyword
    }

    /**
     * Replaces only the shown list; backupList stays as it is, so a later filter call starts again
     * from the full set.
     */
    fun addFilterItems(list: List<T>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    open fun filterBy(keyword: String, t: T): Boolean {
        return false
    }

    fun filter(keyword: String) {
        // Strips leading and trailing characters up to space and lowercases, so "  Tea " becomes
        // "tea"; an empty result restores every item, and otherwise the default filterBy, which
        // returns false, leaves the list empty.
        val search = keyword.trim { it <= ' ' }.toLowerCase(Locale.getDefault())
        filter = search
        list.clear()
        if (search.isEmpty()) {
            list.addAll(backupList)
        } else {
            backupList.forEach {
                if(filterBy(search,it)){ list.add(it) }
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {

    }

    fun updateUI() {

    }
}
