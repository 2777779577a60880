/*
 * Runs a TensorFlow Lite image classifier for the scripting layer. The constructor validates a
 * config table, loads the model and label list, builds an Interpreter and a direct input buffer,
 * and starts a background HandlerThread. recognizeImage2 and recognizeFrame decode encoded bytes
 * or a camera preview frame into a bitmap scaled to the model input size, then post the work to
 * that thread. There, processImage fills imgData through the subclass's addPixel, calls
 * runInference and ranks getConfidence over every label. The top three results, or an integer
 * error code, go back to the JS functions as messages on the main handler. The isProcessing flag
 * drops new requests while one is in flight, and releaseResource closes the interpreter and stops
 * the thread.
 */
package app.bridge;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;

/**
 * Subclasses define the tensor layout: getBytesPerChannel sizes imgData, addPixel writes one
 * pixel's channels at the buffer's current position, runInference fills their own output, and
 * getConfidence reads a per-label score from that output after each run.
 */
public abstract class ImageClassifier extends KonyJSObject {


  /**
   * Read-only memory map of the model file. It is handed to the Interpreter and cleared by
   * closeInterpreter.
   */
  private MappedByteBuffer modelBuffer;
  /**
   * One entry per line of the label file, in file order. Its size sets how many scores
   * processImage requests.
   */
  private List<String> labels;

  /**
   * Guards only the teardown of handlerThread and handler in releaseResource, separately from the
   * monitor on this.
   */
  Object lock = new Object();

  /**
   * Sized inputWidth * inputHeight in initialize2. getPixels writes into it, so only bitmaps
   * already scaled to the input size fit.
   */
  private int[] pixels = null;
  private final Interpreter.Options options = new Interpreter.Options();
  private GpuDelegate gpuDelegate = null;

  protected ByteBuffer imgData = null;
  protected Interpreter interpreter;
  protected HandlerThread handlerThread;
  protected Handler handler;

  private Object modelPath;
  private Object labelPath;
  private Function onSuccessFunction;
  private Function onFailureFunction;
  /**
   * A source value of 2 loads a raw resource (or a file in the preview raw directory), and 3 loads
   * a file path. Any other value throws while loading.
   */
  int modelPathSource = 2;
  int labelPathSource = 2;
  /**
   * A value of 6 turns on NNAPI and 5 adds a GpuDelegate. The default 4, and any other value,
   * leaves the interpreter options unchanged.
   */
  private int device = 4;
  /**
   * Defaults to 224 x 224 unless modelInputSize overrides either side.
   */
  private int inputWidth = 224;
  private int inputHeight = 224;
  /**
   * Zero means setNumThreads is never called, so the interpreter keeps its own default.
   */
  private int numThreads  = 0;
  /**
   * Set before work is posted and cleared on the background thread before a callback is raised.
   * While it is true, new requests are dropped with no callback at all.
   */
  private boolean isProcessing = false;
  /**
   * Persistent handle from createPersistent. It is reset to 0 after disposal, so later release
   * calls skip it.
   */
  private long jsObjectHandle;

  /**
   * parseConfig must run first because initialize2 sizes pixels and imgData from the parsed
   * dimensions and picks loaders from the parsed sources. Any LuaError from either call aborts
   * construction before the persistent handle is created.
   */
  public ImageClassifier(final Hashtable config, long nativeJSObj) {
    parseConfig(config);
    initialize2();
    jsObjectHandle = KonyJSVM.createPersistent(nativeJSObj);
  }


  /**
   * modelPath, labelPath, onSuccess and onFailure are required; the other keys keep their field
   * defaults when absent. Numeric values go through convertToType, are cast to Double and are
   * truncated by intValue, so 5.0 becomes 5.
   */
  private void parseConfig(Hashtable configHashTable) {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "parseConfigHashtable called");
    Object obj;
    Object _valueObj;
    // Processing "modelType" value
    obj = configHashTable.get("modelType");
    if (obj != null) {
      _valueObj = CommonUtil.convertToType(obj, 1);
      if (_valueObj == null) {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"modelType\" key ,expected Constant value");
      } else {
        int type = ((Double)_valueObj).intValue();
      }
    }
    // Processing "modelPath" value
    obj = configHashTable.get("modelPath");
    // A missing key fails both instanceof checks and throws, as does a value of any other type.
    if (obj instanceof String || obj instanceof KonyFile) {
      modelPath = obj;
    } else {
      throw new LuaError(101, "Error", "\"modelPath\" value is null or invalid type of value is passed ");
    }
    // Processing "modelPathSource" value
    obj = configHashTable.get("modelPathSource");
    if (obj != null) {
      _valueObj = CommonUtil.convertToType(obj, 1);
      if (_valueObj == null) {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"modelPathSource\" key ,expected Constant value");
      } else {
        modelPathSource = ((Double)_valueObj).intValue();
      }
    }
    // Processing "labelPath" value
    obj = configHashTable.get("labelPath");
    if (obj instanceof String || obj instanceof KonyFile) {
      labelPath = obj;
    } else {
      throw new LuaError(101, "Error", "\"labelPath\"value is null or invalid type of value is passed ");
    }
    // Processing "labelPathSource" value
    obj = configHashTable.get("labelPathSource");
    if (obj != null) {
      _valueObj = CommonUtil.convertToType(obj, 1);
      if (_valueObj == null) {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"labelPathSource\" key ,expected Constant value");
      } else {
        labelPathSource = ((Double)_valueObj).intValue();
      }
    }
    // Processing "modelInputSize" value
    obj = configHashTable.get("modelInputSize");
    if (obj != null) {
      // Width and height are read independently. A missing or unconvertible entry keeps its
      // default, so {width: 299} gives 299 x 224.
      if (obj instanceof LuaTable) {
        LuaTable inputTable = (LuaTable)obj;
        Object inputWidthObj = inputTable.getTable("width");
        inputWidthObj = CommonUtil.convertToType(inputWidthObj,1);
        if (inputWidthObj != null){
          inputWidth = ((Double)(inputWidthObj)).intValue();
        }
        Object inputHeightObj = inputTable.getTable("height");
        inputHeightObj = CommonUtil.convertToType(inputHeightObj,1);
        if (inputHeightObj != null){
          inputHeight = ((Double)(inputHeightObj)).intValue();
        }
      } else {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"modelInputSize\" key ,expected LuaTable value");
      }
    }
    obj = configHashTable.get("onSuccess");
    // Both callbacks are mandatory; the raise methods still check for null before sending.
    if (obj instanceof Function) {
      onSuccessFunction = (Function) obj;
    } else {
      throw new LuaError(101, "Error", "Invalid type of value passed to \"onSuccess\" key ,expected Function type value");
    }
    obj = configHashTable.get("onFailure");
    if (obj instanceof Function) {
      onFailureFunction = (Function) obj;
    } else {
      throw new LuaError(101, "Error", "Invalid type of value passed to \"onFailure\" key ,expected Function type value");
    }
    // Processing "device" value
    obj = configHashTable.get("device");
    if (obj != null) {
      _valueObj = CommonUtil.convertToType(obj, 1);
      if (_valueObj == null) {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"device\" key ,expected Constant value");
      } else {
        device = ((Double)_valueObj).intValue();
      }
    }
    // Processing "numOfThreads" value
    obj = configHashTable.get("numOfThreads");
    if (obj != null) {
      _valueObj = CommonUtil.convertToType(obj, 1);
      if (_valueObj == null) {
        throw new LuaError(101, "Error", "Invalid type of value passed to \"device\" key ,expected Constant value");
      } else {
        numThreads = ((Double)_valueObj).intValue();
      }
    }

  }

  /**
   * The model is mapped first and the labels second, and a null from either becomes a LuaError.
   * All options must be set before the Interpreter is constructed from them.
   */
  private void initialize2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "initialize() called");
    startBackgroundThread();
    pixels = new int[inputWidth * inputHeight];
    modelBuffer = loadModelFile2();
    if(modelBuffer == null)
      throw new LuaError(101, "Error", "model file not found ");
    labels = loadLabelList2();
    if(labels == null)
      throw new LuaError(101, "Error", "label file not found ");
    // Only one accelerator is chosen. The GpuDelegate is kept in a field so that closeInterpreter
    // can close it.
    switch (device) {
      case 6:
        options.setUseNNAPI(true);
        break;
      case 5:
        gpuDelegate = new GpuDelegate();
        options.addDelegate(gpuDelegate);
        break;
      default:
        break;
    }
    if(numThreads!=0)
      options.setNumThreads(numThreads);
    interpreter = new Interpreter(modelBuffer, options);
    // One image of width * height * 3 channels. At 224 x 224 with 4 bytes per channel this is
    // 150,528 * 4 = 602,112 bytes; with 1 byte per channel it is 150,528 bytes.
    imgData = ByteBuffer.allocateDirect(1 * inputWidth * inputHeight * 3 * getBytesPerChannel());
    // Native order makes multi-byte values written by addPixel match what the interpreter reads.
    imgData.order(ByteOrder.nativeOrder());
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "Created a Tensorflow Lite  KonyImageClassifier.");
  }

  /**
   * The handler is bound to the new thread's looper, so posted recognition tasks run one at a time
   * in posting order.
   */
  private void startBackgroundThread() {
    handlerThread = new HandlerThread("ImageClassifier");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  /**
   * An unknown source throws here instead of returning null, so the caller's "model file not
   * found" error covers only failed loads.
   */
  private MappedByteBuffer loadModelFile2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadModelFile() called");
    switch (modelPathSource) {
      case 2:
        return loadModelFromRawFolder2();
      case 3:
        return loadModelFromFilePath2();
      default:
        throw new LuaError(101, "Error", "Invalid value  passed to \"modelPathSource\" param ");
    }
  }

  private MappedByteBuffer loadModelFromRawFolder2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadModelFromRawFolder() called");
    Activity activityContext = KonyMain.getActivityContext();
    // A missing context or an empty path returns null, which initialize2 reports as a missing
    // model.
    if(activityContext == null || modelPath == null || modelPath.equals(""))  {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "activityContext or modelPath is null");
      return null;
    }
    try {
      MappedByteBuffer fileByteBuffer;
      // When getAppType() returns 3, the model is read from the raw directory as <path>.tflite, so
      // "mobilenet" becomes rawDir + "/mobilenet.tflite". Otherwise the path is treated as a raw
      // resource name in the app package.
      if(KonyMain.getAppType() == 3){
        String outPutDir = FunctionalPreview.getAppConfig().getRawDir();
        String modelFile = outPutDir + "/" + modelPath + ".tflite";
        File modelFileObj = new File(modelFile);
        FileInputStream inputStream = new FileInputStream(modelFileObj);
        FileChannel channel = inputStream.getChannel();
        fileByteBuffer =  channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
      }else{
        // A raw resource's descriptor can point into a larger file, so only the range from
        // getStartOffset for getDeclaredLength bytes is mapped.
        AssetFileDescriptor fileDescriptor = activityContext.getResources().openRawResourceFd( activityContext.getResources().getIdentifier((String)modelPath, "raw", activityContext.getPackageName()));
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        fileByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
      }
      return fileByteBuffer;
    } catch(Exception e) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "Exception:" + e.toString());
    }
    return null;
  }

  private MappedByteBuffer loadModelFromFilePath2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadModelFromFilePath() called");
    MappedByteBuffer fileByteBuffer = null;
    KonyFile konyFile = null;
    // A KonyFile is used as is and a String is wrapped with 0L. Any other type leaves konyFile
    // null, and null is returned.
    if(modelPath instanceof KonyFile)
      konyFile = (KonyFile)modelPath;
    else if(modelPath instanceof String)
      konyFile = new KonyFile((String)modelPath, 0L);
    if(konyFile != null) {
      try {
        FileInputStream inputStream = new FileInputStream(konyFile.getFilePath());
        FileChannel channel = inputStream.getChannel();
        fileByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
      } catch (Exception e) {
        KonyApplication.getLogger().log(2, "KonyImageClassifier", "Exception:" + e.toString());
        return null;
      }
    }
    return fileByteBuffer;
  }

  private List<String> loadLabelList2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadLabelList() called");
    // Returns null here for an empty path. A null from either loader also reaches initialize2 as
    // "label file not found".
    if (labelPath == null || labelPath.equals("")) {
      KonyApplication.getLogger().log(0, "KonyImageClassifier", "labelPath == null)");
      return null;
    }
    List<String> labels = null;
    switch (labelPathSource) {
      case 2:
        labels = loadLabelFileFromRawFolder();
        break;
      case 3:
        labels = loadLabelFileFromFilePath2();
        break;
      default:
        throw new LuaError(101, "Error", "Invalid value  passed to \"labelPathSource\" param ");
    }
    return labels;
  }

  private List<String> loadLabelFileFromRawFolder(){
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadLableFileFromRawFolder() called");
    Activity activity = KonyMain.getActivityContext();
    if(activity == null) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "activity context is null");
      return null;
    }
    List<String> labels = new ArrayList<String>();
    InputStream inputStream;
    try {
      // Mirrors the model loader: in the preview case the file is <rawDir>/<labelPath>.txt,
      // otherwise it is a raw resource of that name.
      if(KonyMain.getAppType() == 3){
        String outPutDir = FunctionalPreview.getAppConfig().getRawDir();
        String labelsFile = outPutDir + "/" + labelPath + ".txt";
        File labelsFileObj = new File(labelsFile);
        inputStream = new FileInputStream(labelsFileObj);
      }else {
        inputStream = activity.getResources().openRawResource(activity.getResources().getIdentifier((String) labelPath, "raw", activity.getPackageName()));
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String line;
      // Each line, empty ones included, becomes one label. Its list index i is the index passed to
      // getConfidence(i).
      while ((line = reader.readLine()) != null) {
        labels.add(line);
      }
      reader.close();
    } catch (Exception e) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "Exception:" + e.toString());
      return null;
    }
    return labels;
  }

  private List<String> loadLabelFileFromFilePath2() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "loadLabelFileFromFilePath() called");
    Activity activity = KonyMain.getActivityContext();
    if(activity == null) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "activity context is null");
      return null;
    }
    KonyFile konyFile = null;
    // Stays null if labelPath is neither type, which initialize2 turns into an error.
    List<String> labels = null;
    if(labelPath instanceof KonyFile)
      konyFile = (KonyFile)labelPath;
    else if(labelPath instanceof String)
      konyFile = new KonyFile((String)labelPath, 0L);
    if(konyFile != null) {
      try {
        labels = new ArrayList<String>();
        FileInputStream inputStream = new FileInputStream(konyFile.getFilePath());
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
          labels.add(line);
        }
        reader.close();
      } catch (Exception e) {
        KonyApplication.getLogger().log(2, "KonyImageClassifier", "Exception:" + e.toString());
        return null;
      }
    }
    return labels;
  }

  /**
   * rewind resets the position, so each call overwrites the previous image from the start. The
   * nested loops run width * height times and read pixels in order, so addPixel receives the ARGB
   * ints in the row-major order getPixels stored them; 224 x 224 gives 50,176 calls.
   */
  private void convertBitmapToByteBuffer2(Bitmap bitmap) {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "convertBitmapToByteBuffer() called");
    if (imgData == null) {
      KonyApplication.getLogger().log(0, "KonyImageClassifier", "imgData == null");
      return;
    }
    imgData.rewind();
    // The stride is the bitmap's own width, so the copy fills the array exactly when the bitmap
    // matches inputWidth x inputHeight.
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int pixel = 0;
    long startTime = SystemClock.uptimeMillis();
    for (int i = 0; i < inputWidth; ++i) {
      for (int j = 0; j < inputHeight; ++j) {
        final int val = pixels[pixel++];
        addPixel(val);
      }
    }
    long endTime = SystemClock.uptimeMillis();
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "Timecost to put values into ByteBuffer: " + (endTime - startTime));
  }

  /**
   * Null input reports code 8 and a call after release reports code 9, both at once on the calling
   * thread. A call made while busy returns with no callback.
   */
  public synchronized void recognizeImage2(final RawBytes rawBytes){
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "recognizeImage(RawBytes) called");
    if(rawBytes == null) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "rawBytes is null");
      raiseOnFailureCallback(8);
      return;
    }
    if(handler == null) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "recognizeImage is called after releasing ");
      raiseOnFailureCallback(9);
      return;
    }
    if(isProcessing){
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "Dropping frame !");
      return;
    }
    // The flag is set before posting, so a second call that arrives before the task starts is
    // dropped.
    isProcessing = true;
    handler.post(new Runnable(){
      @Override
      public void run(){
        try {
          InputStream inputStream = rawBytes.getInputStream();
          // Any exception while decoding, scaling or classifying is caught below and reported as
          // code 10.
          final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
          // Filtering is off here, unlike recognizeFrame, which scales with filtering on.
          final Bitmap resizedBitMap = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, false);
          final ArrayList<ImageClassifier.Recognition> resultsArray = processImage(resizedBitMap);
          // The flag is cleared before the callback, so the next request is accepted as soon as
          // the result is queued.
          isProcessing = false;
          raiseOnSuccessCallback(resultsArray);
          // The first finished request disposes the persistent handle; later requests find it at 0
          // and skip.
          releaseJSObject();
        }catch (Exception e){
          isProcessing = false;
          KonyApplication.getLogger().log(2, "KonyImageClassifier", "processingImage exception:" + e.toString());
          raiseOnFailureCallback(10);
          releaseJSObject();
        }
      }
    });
  }

  /**
   * Same flow as recognizeImage2 for raw preview frames. The frame, format and size are passed
   * unchanged to the background task, and no null check is made on the frame.
   */
  public void recognizeFrame(final byte[] frame, final int imageFormat, final int previewWidth, final int previewHeight){
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "recognizeImage called");
    if(handler == null) {
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "recognizeImage is called after releasing ");
      raiseOnFailureCallback(9);
      return;
    }
    if(isProcessing){
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "Dropping frame !");
      return;
    }
    isProcessing = true;
    handler.post(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = createResizedBitmap(frame, imageFormat, previewWidth, previewHeight);
        // A failed conversion reports code 10 and returns before classification.
        if (bitmap == null) {
          isProcessing = false;
          raiseOnFailureCallback(10);
          return;
        }
        try {
          final ArrayList<ImageClassifier.Recognition> resultsList = processImage(bitmap);
          isProcessing = false;
          raiseOnSuccessCallback(resultsList);
          releaseJSObject();
        } catch (Exception e) {
          isProcessing = false;
          KonyApplication.getLogger().log(2, "KonyImageClassifier", "processingImage exception:" + e.toString());
          raiseOnFailureCallback(10);
          releaseJSObject();
        }
      }
    });
  }

  /**
   * Classifies the given bitmap and returns the top results.
   */
  public synchronized ArrayList<ImageClassifier.Recognition> processImage(final Bitmap bitmap) throws Exception {
    // Synchronized on this, the same monitor releaseResource holds while closing the interpreter,
    // so the interpreter is not closed in the middle of a run.
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "processImage called");

    // At most three results are returned.
    int maxRecognition = 3;
    convertBitmapToByteBuffer2(bitmap);
    long startTime = SystemClock.uptimeMillis();
    runInference();
    long endTime = SystemClock.uptimeMillis();
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "Timecost to run model inference: "  + (endTime - startTime));

    // Find the best classifications.
    PriorityQueue<ImageClassifier.Recognition> pq= new PriorityQueue<ImageClassifier.Recognition> (3, new Comparator<ImageClassifier.Recognition>() {
      @Override
      public int compare(ImageClassifier.Recognition lhs, ImageClassifier.Recognition rhs) {
        // The reversed arguments put the highest confidence at the head. Scores 0.1, 0.7 and 0.2
        // are polled as 0.7, 0.2, 0.1.
        return Float.compare(rhs.getConfidence(), lhs.getConfidence());
      }
    });
    for (int i = 0; i < labels.size(); ++i) {
      // One Recognition per label: the id is the index as a decimal string, the score is read
      // after inference, and the location is null.
      pq.add(new ImageClassifier.Recognition("" + i, labels.size() > i ? labels.get(i) : "unknown", getConfidence(i), null));
    }
    ArrayList<ImageClassifier.Recognition> recognitions = new ArrayList<ImageClassifier.Recognition>();
    // min copes with short label lists: two labels give two results, and an empty list gives an
    // empty result.
    int recognitionsSize = Math.min(pq.size(), maxRecognition);
    for (int i = 0; i < recognitionsSize; ++i) {
      recognitions.add(pq.poll());
    }
    return recognitions;
  }


  /**
   * The full YUV frame is compressed to JPEG at quality 50, decoded back into a Bitmap, then
   * scaled with filtering to the model size. Any exception returns null.
   */
  private Bitmap createResizedBitmap(final byte[] frame , final int imageFormat, final int previewWidth, final int previewHeight){
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "createResizedBitmap called");
    try {
      YuvImage img = new YuvImage(frame, imageFormat, previewWidth, previewHeight, null);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      img.compressToJpeg(new Rect(0, 0, img.getWidth(), img.getHeight()), 50, output);
      byte[] imageBytes = output.toByteArray();
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
      return Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
    }
    catch (Exception e){
      KonyApplication.getLogger().log(2, "KonyImageClassifier", "Exception:" + e.toString());
      return null;
    }
  }

  /**
   * Only title and confidence are copied into each LuaTable; the id is dropped. An empty or null
   * list still sends an empty Vector to onSuccess.
   */
  private void raiseOnSuccessCallback(ArrayList<Recognition> recognitionArrayList){
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "raiseOnSuccessCallback called");
    Vector recognitionArray = new Vector();
    if(recognitionArrayList != null && recognitionArrayList.size() > 0) {
      for(Recognition rec : recognitionArrayList){
        LuaTable t = new LuaTable();
        t.setTable("title", rec.title);
        t.setTable("confidence", rec.confidence);
        recognitionArray.add(t);
      }
    }
    if(onSuccessFunction != null) {
      Message msg = Message.obtain();
      // Message code 7 carries the JS function in obj and its argument under "key0". The main
      // handler processes it on the main thread, not on the classifier thread.
      msg.what = 7;
      msg.obj = onSuccessFunction;
      Bundle b = new Bundle();
      b.putSerializable("key0", recognitionArray);
      b.putSerializable("hideProgress", true);
      msg.setData(b);
      KonyMain.getHandler().sendMessage(msg);
    }
  }

  /**
   * Uses the same message form as the success path, with the integer code under "key0": 8 for null
   * input, 9 after release, 10 for a decode or inference failure.
   */
  private void raiseOnFailureCallback(int errorCode) {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "raiseOnFailureCallback called");
    if(onFailureFunction != null) {
      Message msg = Message.obtain();
      msg.what = 7;
      msg.obj = onFailureFunction;
      Bundle b = new Bundle();
      b.putSerializable("key0", errorCode);
      b.putSerializable("hideProgress", true);
      msg.setData(b);
      KonyMain.getHandler().sendMessage(msg);
    }
  }
  /**
   * Each field is nulled after closing, so repeated calls do nothing. The interpreter is closed
   * before the delegate it uses.
   */
  public void closeInterpreter() {
    if (interpreter != null) {
      interpreter.close();
      interpreter = null;
    }
    if (gpuDelegate != null) {
      gpuDelegate.close();
      gpuDelegate = null;
    }
    modelBuffer = null;
  }

  /**
   * For subclasses, for example to size their output. labels is non-null after a successful
   * constructor.
   */
  protected int getLabelCount() {
    return labels.size();
  }
  /**
   * Get the number of bytes that is used to store a single color channel value.
   */
  protected abstract int getBytesPerChannel();

  /**
   * Add pixelValue to byteBuffer.
   *
   */
  protected abstract void addPixel(int pixelValue);

  /**
   * Run inference using the prepared input in {@link #imgData}. Afterwards, the result will be
   * provided by getConfidence().
   *
   */
  protected abstract void runInference();

  /**
   * Get the confidence for a given entry.
   *
   */
  protected abstract float getConfidence(int labelIndex);


  /**
   * Closing under this waits for any running processImage. The thread is then stopped under lock,
   * and handler is set to null, so later recognize calls report code 9. The persistent handle is
   * disposed last.
   */
  public void releaseResource() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "releaseResource is called");
    synchronized (this) {
      closeInterpreter();
    }
    synchronized (lock) {
      if (handlerThread == null) {
        return;
      }
      // On SDK versions above 18, quitSafely lets messages that are already due run before the
      // looper stops; quit discards everything still pending.
      if (KonyMain.sdkVersion > 18) {
        handlerThread.quitSafely();
      } else {
        handlerThread.quit();
      }
      handlerThread = null;
      handler = null;
    }
    releaseJSObject();
  }

  private void releaseJSObject() {
    KonyApplication.getLogger().log(0, "KonyImageClassifier", "releaseJSObject called");
    // The zero check makes disposal idempotent across releaseResource and the per-request calls.
    if(jsObjectHandle != 0){
      KonyJSVM.disposePersistent(jsObjectHandle);
      jsObjectHandle = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Releasing from finalize means an unreleased classifier stops its thread only when collected;
    // a second call to releaseResource returns early once handlerThread is null.
    releaseResource();
    super.finalize();
  }

  /**
   * An immutable result returned by a Classifier describing what was recognized.
   */
  public static class Recognition {
    /**
     * A unique identifier for what has been recognized. Specific to the class, not the instance of
     * the object.
     */
    private final String id;

    /**
     * Display name for the recognition.
     */
    private final String title;

    /**
     * A sortable score for how good the recognition is relative to others. Higher should be better.
     */
    private final Float confidence;

    /** Optional location within the source image for the location of the recognized object. */
    private RectF location;

    /**
     * location is the only field that is not final. processImage always passes null for it and
     * autoboxes the float score into confidence.
     */
    public Recognition(
            final String id, final String title, final Float confidence, final RectF location) {
      this.id = id;
      this.title = title;
      this.confidence = confidence;
      this.location = location;
    }

    /**
     * The boxed value is unboxed by Float.compare in processImage's comparator.
     */
    public Float getConfidence() {
      return confidence;
    }

    @Override
    public String toString() {
      // Each part is added only if present, and trim removes the trailing space. Id "3", title
      // "cat" and confidence 0.875 give "[3] cat (87.5%)".
      String resultString = "";
      if (id != null) {
        resultString += "[" + id + "] ";
      }

      if (title != null) {
        resultString += title + " ";
      }

      if (confidence != null) {
        resultString += String.format("(%.1f%%) ", confidence * 100.0f);
      }

      if (location != null) {
        resultString += location + " ";
      }

      return resultString.trim();
    }
  }

}
