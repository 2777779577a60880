/*
 * Loads the native vulkan_wrapper library when the class first initializes, then shows the
 * activity_main layout in onCreate.
 */
package com.wellato.vulkanlibrary

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainActivity: AppCompatActivity() {
    companion object {
        init {
            System.loadLibrary("vulkan_wrapper")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
