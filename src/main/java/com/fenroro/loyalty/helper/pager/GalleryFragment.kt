/*
 * Shows a full-screen dialog that pages through PhotoDetail images, one ImageFragment per page,
 * using ImagePagerAdapter inside MyViewPager. Arguments are read in onCreate, the view is inflated
 * and wired in initView, and onStart stretches the dialog window to fill its parent. The toolbar
 * title comes from GALLERY_TITLE, and its subtitle follows the title of whichever photo is
 * showing. Closing works only through the toolbar navigation button, because touching outside and
 * back-press cancel are both turned off.
 */
package com.fenroro.loyalty.helper.pager

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.R
import com.fenroro.loyalty.ui.base.BaseDialogFragment
import com.fenroro.loyalty.ui.entity.detail.PhotoDetail

class GalleryFragment : BaseDialogFragment() {

    private var arrayList: List<PhotoDetail>? = null
    /**
     * Index of the photo to open first; it stays 0 when SELECTED_POSITION is absent.
     */
    private var selectedPosition = 0
    private var galleryTitle: String? = null
    private var brandLogo: String? = null

    private lateinit var viewPager: MyViewPager
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onViewCreated, so initView sees these values; with no arguments, every field
        // stays null or 0.
        arguments?.apply {
            selectedPosition = getInt(SELECTED_POSITION)
            arrayList = getParcelableArrayList(GALLERY_IMAGES)
            galleryTitle = getString(GALLERY_TITLE)
            brandLogo = getString(ICON)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.DialogFragment_FullScreen).apply {
            setCanceledOnTouchOutside(false)
            // Back presses cannot dismiss the dialog either, so the toolbar navigation is the way
            // out.
            isCancelable = false
            window?.apply {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                attributes.apply {
                    windowAnimations = R.style.DialogAnimation
                    // Writing the attributes back through the window makes the animation change
                    // take effect.
                    window?.attributes = this
                }
            }
        }
    }

    private fun initView(view: View) {
        toolbar = view.findViewById(R.id.gallery_toolbar)
        viewPager = view.findViewById(R.id.view_pager)

        toolbar.apply {
            setNavigationOnClickListener {
                dialog?.dismiss()
            }
            title = galleryTitle
        }



        // A null list becomes an empty one, so the pager shows zero pages instead of failing.
        ImagePagerAdapter(childFragmentManager).run {
            addTitles(arrayList ?: emptyList())
            viewPager.adapter = this
        }
        viewPager.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    toolbar.subtitle = arrayList?.get(position)?.title
                }

            })
        }

        // The subtitle is also set here because moving to the page the pager already shows, such
        // as 0, fires no onPageSelected.
        val data = arrayList?.get(selectedPosition)
        toolbar.subtitle = data?.title
        // Passing false jumps straight to the page with no scroll animation.
        viewPager.setCurrentItem(selectedPosition, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog window exists, so the dialog fills the screen in
        // both directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {

        const val SELECTED_POSITION = "selected_position"
        const val GALLERY_IMAGES = "gallery_images"
        const val GALLERY_TITLE = "gallery_title"
        const val ICON = "icon"

        fun newInstance(bundle: Bundle = Bundle()) = GalleryFragment().apply {
            arguments = bundle
        }
    }


}
