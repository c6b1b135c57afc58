/*
 * Reads the file list from ImageGalleryLauncher.galleryContainer and the storage type from the
 * launching intent. It then shows an ImageGalleryFragment built from both.
 */
package com.tortevio.unified.mvvm.other.imagegallery

import android.os.Bundle
import app.base.FragmentContainerActivity
import imagegallery.ImageGalleryLauncher

class ImageGalleryActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fileItemsContainer = ImageGalleryLauncher.galleryContainer
        val storageType = ImageGalleryLauncher.readStorageType(intent)

        val fragment = ImageGalleryFragment.newInstance(fileItemsContainer, storageType)
        showFragment(fragment)
    }
}
