package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Vulkan blur of the native vulkan_wrapper library, which is not part of this
 * source. Without it there is no Vulkan context: isVulkanInitialized stays false, blur hands
 * nothing back, and KonyBlur draws its blur with RenderScript.
 */
public class VulkanFactoryWrapper {

    /** Receives the blurred bitmap. */
    public interface Blur {
        void vulkanBlur(Bitmap blurredImage);
    }

    public static boolean isVulkanInitialized = false;

    public VulkanFactoryWrapper(Context context) {
    }

    public void blur(Bitmap input, float radius, Blur callback) {
    }
}
