/*
 * Blurs bitmaps on a background thread with VulkanImageProcessor and hands the result to the
 * callback, which must be a BlurView. A static initializer tries once to load the native wrapper
 * library and records the outcome in libraryLoaded. The constructor creates the processor and sets
 * the static initialized flag. Each blur run calls cleanup on the processor and clears
 * initialized. After that, blurAsync on any instance returns at once until another instance is
 * constructed.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.filters.VulkanImageProcessor;

public class VulkanBlurProcessor
{
  private VulkanImageProcessor processor;
  public static boolean initialized = false;
  public static boolean libraryLoaded = false; 
  private int bufferIndex = 0;
  private int bufferCount = 2;
  
  static
  {
    String[] effectNames = { "blur", "brightness", "colourClamp" };
    try
    {
      System.loadLibrary("vulkan_wrapper");
      libraryLoaded = true;
    }
    catch (Exception | UnsatisfiedLinkError e)
    {
      KonyApplication.getInstance().log(2, "VulkanFactoryWrapper", "unable load vulkan_wrapper library");
    }
  }
  
  public VulkanBlurProcessor(Context context)
  {
    try
    {
      this.processor = new VulkanImageProcessor(context);
      initialized = true;
    }
    catch (Exception e)
    {
      initialized = false;
      KonyApplication.getInstance().log(2, "VulkanFactoryWrapper", "unable to intialize  vulkan Context");
    }
  }
  
  public synchronized void blurAsync(final Bitmap inputImage, final float radius, final BlurCallback callBack)
  {
    // Returns silently when construction failed or a previous blur has already cleared the flag.
    if (!initialized || this.processor == null) {
      return;
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        // Locking on the processor serializes blur runs; the method's own lock covers only
        // starting the thread.
        synchronized (VulkanBlurProcessor.this.processor)
        {
          VulkanBlurProcessor.this.processor.configureInputAndOutput(inputImage, 2);
          Bitmap blurBitmap = VulkanBlurProcessor.this.processor.blur(radius, 0);
          ((com.solvavo.api.ui.BlurEffect.BlurView) callBack).setOverlayBitmap(blurBitmap);
          // bufferIndex cycles 0, 1, 0 because bufferCount is 2.
          VulkanBlurProcessor.this.bufferIndex = (VulkanBlurProcessor.this.bufferIndex + 1) % VulkanBlurProcessor.this.bufferCount;
          VulkanBlurProcessor.this.processor.cleanup();
          VulkanBlurProcessor.initialized = false;
        }
      }
    }).start();
  }
  
  public  interface BlurCallback 
  {
  }
}
