// Stand-in for com.github.stfalcon-studio:StfalconImageViewer, which no registry here serves: only
// what ImageGalleryActivity calls. A full-screen dialog pages through the images, with the overlay
// on top; the loader fills each page, page changes are reported and closing calls the dismiss listener.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class StfalconImageViewer<T> private constructor(builder: Builder<T>) {

  private val dialog = Dialog(
    builder.context,
    if (builder.hiddenStatusBar) android.R.style.Theme_Black_NoTitleBar_Fullscreen
    else android.R.style.Theme_Black_NoTitleBar
  )

  init {
    val pager = ViewPager(builder.context)
    pager.adapter = object : PagerAdapter() {
      override fun getCount() = builder.images.size

      override fun isViewFromObject(view: View, item: Any) = view === item

      // Each page is a plain ImageView, so this stub has no pinch-zoom, swipe-to-dismiss or open
      // and close transitions, all of which the library's viewer provides.
      override fun instantiateItem(container: ViewGroup, position: Int): Any =
        ImageView(builder.context).also {
          container.addView(it)
          builder.imageLoader(it, builder.images[position])
        }

      override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
        container.removeView(item as View)
    }
    pager.currentItem = builder.startPosition
    pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(position: Int) = builder.imageChangeListener(position)
    })
    dialog.setContentView(FrameLayout(builder.context).apply {
      addView(pager)
      builder.overlayView?.let { addView(it) }
    })
    dialog.setOnDismissListener { builder.dismissListener() }
  }

  fun show() = dialog.show()

  fun dismiss() = dialog.dismiss()

  class Builder<T>(
    internal val context: Context,
    internal val images: Array<T>,
    internal val imageLoader: (ImageView, T) -> Unit
  ) {
    internal var startPosition = 0
    internal var hiddenStatusBar = false
    internal var overlayView: View? = null
    internal var imageChangeListener: (Int) -> Unit = {}
    internal var dismissListener: () -> Unit = {}

    fun withStartPosition(position: Int) = apply { startPosition = position }

    fun withImageChangeListener(listener: (Int) -> Unit) = apply { imageChangeListener = listener }

    fun withHiddenStatusBar(hidden: Boolean) = apply { hiddenStatusBar = hidden }

    fun withDismissListener(listener: () -> Unit) = apply { dismissListener = listener }

    fun withOverlayView(view: View) = apply { overlayView = view }

    fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).apply { show() }
  }
}
