/*
 * Shows one gallery photo in a PhotoView, loaded from the IMAGE_URL argument and scaled to fit
 * inside the view. ImagePagerAdapter creates one instance per page through newInstance, filling
 * the URL from the photo's thumbnailImage.
 */
package com.fenroro.loyalty.helper.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.RequestOptions
import uk.co.senab.photoview.PhotoView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.ui.base.BaseFragment

class ImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<PhotoView>(R.id.photo_view)
        // This is null when the bundle lacks IMAGE_URL.
        val imageUrl = arguments?.getString(IMAGE_URL)
        // fitCenter keeps the whole image visible, unlike the centerCrop used for header images.
        val requestOption = RequestOptions().fitCenter()

        imageView.onBindThumbnailImage(imageUrl, requestOption)
    }

    companion object {

        const val IMAGE_URL = "image_url"

        fun newInstance(bundle: Bundle = Bundle()): ImageFragment = ImageFragment().apply {
            arguments = bundle
        }
    }
}
