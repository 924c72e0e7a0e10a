/*
 * Shows one header image in an ImageView, loaded from the IMAGE_URL argument and cropped to fill
 * the view. HeaderImagePagerAdapter creates one instance per page through newInstance and passes
 * the URL in the bundle.
 */
package com.fenroro.loyalty.helper.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.ui.base.BaseFragment

class HeaderImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_header_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        // This is null when the bundle lacks IMAGE_URL; the helper receives it as is.
        val imageUrl = arguments?.getString(IMAGE_URL)
        // centerCrop fills the whole view and trims any edges that overflow.
        val requestOption = RequestOptions().centerCrop()

        imageView.onBindThumbnailImage(imageUrl, requestOption)
    }

    companion object {

        const val IMAGE_URL = "image_url"

        fun newInstance(bundle: Bundle = Bundle()): HeaderImageFragment = HeaderImageFragment().apply {
            arguments = bundle
        }
    }

}
