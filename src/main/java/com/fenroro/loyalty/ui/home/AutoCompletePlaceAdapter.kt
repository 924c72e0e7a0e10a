/*
 * Shows Places autocomplete predictions in a RecyclerView and forwards row taps to the caller's
 * listener along with the tapped prediction. Each PlaceViewHolder inflates the location row and
 * gets the adapter as its OnViewClickListener. The adapter then looks up the item by position
 * before calling onItemViewClick.
 */
package com.fenroro.loyalty.ui.home

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class AutoCompletePlaceAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<AutocompletePrediction>):BaseRecyclerViewAdapter<AutocompletePrediction, BaseRecyclerViewHolder<in AutocompletePrediction>>(context, onRecyclerViewClickListener), OnViewClickListener{

    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {

        // The listener is optional; with none set the tap is dropped.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<AutocompletePrediction> {

        return PlaceViewHolder(parent.inflateView(R.layout.layout_loc_item_view), this)

    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in AutocompletePrediction>, position: Int) {

        viewHolder.onBindViewHolder(getItem(position), position)

    }

    class PlaceViewHolder(view: View, onViewClickListener: OnViewClickListener):BaseRecyclerViewHolder<AutocompletePrediction>(view, onViewClickListener){

        /**
         * One bold span, reused for every bind as the style argument to getFullText.
         */
        private val styleSpan = StyleSpan(Typeface.BOLD)
        private var textTitle: TextView=view.findViewById(R.id.text_title)

        init {

            // Taps anywhere on the row go to the base holder's onClickPerform.
            view.setOnClickListener(this::onClickPerform)

        }

        override fun onBindViewHolder(item: AutocompletePrediction, position: Int) {

            // toString keeps only the plain text, so the bold span does not reach the TextView.
            textTitle.text = item.getFullText(styleSpan).toString()

            val fullText = item.getFullText(styleSpan).toString()
            Log.d("Places", "####Address - " +fullText + " -> " + getPlaceTypes(item.placeTypes) )

        }

        /**
         * Appends a separator after every name, so [RESTAURANT, FOOD] gives "RESTAURANT, FOOD, "
         * and an empty list gives an empty string; only the debug log line uses it.
         */
        private fun getPlaceTypes(placeTypes: List<Place.Type>): String {

            var text=""

            placeTypes.forEach {

                text += it.name + ", "

            }

            return text

        }

    }

}
