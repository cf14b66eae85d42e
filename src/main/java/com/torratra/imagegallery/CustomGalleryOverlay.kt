/*
 * Overlay inflated from custom_gallery_overlay that ImageGalleryActivity places over the viewer.
 * It holds a page counter, a close button and an optional video request button, all wired through
 * its setters.
 */
package com.torratra.imagegallery

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.torratra.R

/**
 * Only a Context constructor exists, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class CustomGalleryOverlay(context: Context) : RelativeLayout(context) {
  init {
    inflate(context, R.layout.custom_gallery_overlay, this)
  }

  fun setPageText(text: String) {
    findViewById<TextView>(R.id.pageCount).text = text
  }

  fun onCloseClick(onClick: (View) -> Unit) {
    findViewById<ImageButton>(R.id.closeButton)
      .setOnClickListener(onClick)
  }

  fun videoRequestClick(buttonText: String?, listener: ((View) -> Unit)?) {
    val videoRequestBtn = findViewById<Button>(R.id.videoRequestBtn)
    // Blank or null text, or a null listener, removes the button from galleryOverlay entirely
    // instead of hiding it.
    if (buttonText.isNullOrBlank() || listener == null) {
      findViewById<RelativeLayout>(R.id.galleryOverlay).removeView(videoRequestBtn)
    } else {
      videoRequestBtn.apply {
        setOnClickListener(listener)
        text = buttonText
      }
    }
  }
}
