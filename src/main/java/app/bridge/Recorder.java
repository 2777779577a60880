/*
 * Records microphone audio as AAC in an MPEG-4 container to a file handed in from script, and
 * reports the outcome to script callbacks. The constructor reads the target file and an optional
 * callback table. start checks permission, takes audio focus, renames the target to an .m4a path
 * and begins recording, and stop finalizes the file and posts it to the success callback.
 * Failures, recorder errors and focus loss all end in notifyError, which also resets the recorder
 * and gives up focus.
 */
package app.bridge;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.Media.AudioControl;
import com.solvavo.api.io.KonyFile;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ny0k.PermissionChecker;

public class Recorder extends KonyJSObject implements
    MediaRecorder.OnErrorListener {

  private MediaRecorder recorder = null;

  private AudioControl focusHelper = null;

  private boolean isRecording = false;

  /**
   * Set once the recorder has been reset after use; resetRecorder skips its work while this is
   * true, so focus is abandoned and reset runs once per session.
   */
  private boolean isIdle = false;

  /**
   * Computed on the first start and reused by every later start, so each new recording is written
   * to the same path.
   */
  private String outputPath = null;

  private File outputFile = null;

  // User-provided callback functions
  Object onSuccess = null;

  Object onFailure = null;

  private AudioManager.OnAudioFocusChangeListener focusListener = null;

  private boolean hasAudioFocus = false;

  /**
   * parmList[0] must be a KonyFile, and parmList[1] may carry the callback table.
   */
  public Recorder(Object[] parmList, long theJSObject) {
    setJSObject(theJSObject);
    recorder = new MediaRecorder();
    recorder.setOnErrorListener(this);

    parseCallbacks(parmList);

    outputFile = ((KonyFile) parmList[0]).getFile();
    focusHelper = new AudioControl(KonyMain.getAppContext());
  }

  private void createFocusListener() {
    focusListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        // Code -3 only clears the flag and keeps recording, while -2 and -1 also end the recording
        // through stop, which delivers what was recorded so far.
        switch(focusChange) {
          case -3:
            hasAudioFocus = false;
            break;
          case -2:
          case -1:
            hasAudioFocus = false;
            stop();
            break;
          case 1:
            hasAudioFocus = true;
            break;
        }
      }
    };
  }

  /**
   * Only the two listed codes lead to a failure callback; any other code is logged and otherwise
   * ignored.
   */
  public void onError(MediaRecorder mp, int what, int extra) {

    String error = null;
    KonyApplication.getInstance().log(0, "MediaRecorder", "MediaRecorder-Error Media Error Listener called");
    if(what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
      error = "MEDIA_ERROR_SERVER_DIED";
    }

    if(what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
      error = "MEDIA_RECORDER_ERROR_UNKNOWN";
    }

    if(error != null) {
      isRecording = false;
      notifyError(onFailure, error);
    }
  }

  public void start() {
    try {
      PermissionChecker.checkPermissionOrThrow(256, "denied");
    }catch(Exception e) {
      KonyApplication.getInstance().log(0, "MediaRecorder", "Permission Denied");
      notifyError(onFailure, "PermissionDenied");
      return;
    }

    if(this.recorder != null) {
      if(!isRecording) {
        // Focus is requested before each recording; if it is refused, an error is reported and the
        // recorder is not configured.
        hasAudioFocus = requestAudioFocus();

        if(hasAudioFocus) {
          try {
            if(this.outputPath == null) {
              // For example, a target named rec.3gp is renamed to rec.m4a, and a target named rec
              // becomes rec.m4a.
              outputPath = renameWithExtension(outputFile, "m4a");
            }
            // MediaRecorder requires this order: reset, source, format, output file, encoder,
            // prepare, start; calling the setters out of order throws IllegalStateException.
            recorder.reset();
            isIdle = false;
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(this.outputPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.prepare();

            recorder.start();
            isRecording = true;
          }
          catch(FileNotFoundException e) {
            notifyError(onFailure, e.getMessage());
          }
          catch(IOException e) {
            notifyError(onFailure, e.getMessage());
          }
          catch(IllegalStateException e) {
            notifyError(onFailure, "Recorder started in Illegal State");
          }
        }
        else {
          notifyError(onFailure, "Record Focus not Granted");
        }
      }
    }
  }

  private void resetRecorder() {
    if(recorder != null && !isIdle) {
      abandonAudioFocus();
      recorder.reset();
      isIdle = true;
    }

  }

  public void stop() {
    if(recorder != null && isRecording) {

      try {
        // MediaRecorder.stop throws a RuntimeException when no valid audio has been captured, for
        // example when it is called right after start.
        recorder.stop();
      }
      catch(RuntimeException e) {
        isRecording = false;
        notifyError(onFailure, "No valid audio data recorded");
        return;
      }
      // Wraps the finished path in a script-side file object so the success callback receives a
      // file rather than a string.
      KonyFile destFile = (KonyFile)KonyJSVM
          .createJSObject("kony.io.File", new Object[] {new File(outputPath)});

      notifySuccess(onSuccess, destFile);
      isRecording = false;
      // Resetting after success releases focus and leaves the recorder ready for the next start.
      resetRecorder();
    }
  }

  private void parseCallbacks(Object[] parmList) {
    // Without a LuaTable at index 1, both callbacks keep their initial null.
    if(parmList.length > 1 && parmList[1] != null && parmList[1] instanceof LuaTable) {
      LuaTable callbacks = (LuaTable) parmList[1];
      onSuccess = callbacks.getTable("onSuccess");
      onFailure = callbacks.getTable("onFailure");
    }

  }

  public void release() {
    if(recorder != null) {
      if(isRecording) {
        stop();
      }

      // Must run before recorder is set to null, because resetRecorder checks it.
      resetRecorder();
      recorder.release();
      focusListener = null;
      recorder = null;
      outputFile = null;

    }
  }

  private void notifyError(Object errorcallback, String errormessage) {
    // Every error path resets the recorder and abandons focus first, even when no callback is set.
    resetRecorder();
    if(errorcallback != LuaNil.nil) {
      // The callback and its single argument, stored under key0, are posted to the script handler,
      // so the callback runs on that handler's thread rather than the caller's.
      Message message = Message.obtain();
      message.what = 1;
      message.obj = errorcallback;
      Bundle data = new Bundle(0);
      data.putSerializable("key" + 0, errormessage);
      message.setData(data);
      Handler handle = KonyMain.getActContext()
          .getLuaHandler();
      handle.sendMessage(message);
    }
  }

  /**
   * Follows the same message layout as notifyError but carries the recorded file, and does not
   * reset the recorder itself.
   */
  private void notifySuccess(Object successcallback, KonyFile filePath) {
    if(successcallback != LuaNil.nil) {
      Message message = Message.obtain();
      message.what = 1;
      message.obj = successcallback;
      Bundle data = new Bundle(0);
      data.putSerializable("key" + 0, filePath);
      message.setData(data);
      Handler handle = KonyMain.getActContext()
          .getLuaHandler();
      handle.sendMessage(message);
    }
  }

  private boolean requestAudioFocus() {
    if(focusListener == null)
      createFocusListener();
    hasAudioFocus = focusHelper.requestAudioFocus(focusListener,
        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    return hasAudioFocus;
  }

  private void abandonAudioFocus() {
    if(focusListener != null) {
      focusHelper.releaseAudioFocus(focusListener);
      hasAudioFocus = false;
    }
  }

  /**
   * Returns the new path when the rename succeeded or the source file did not exist; otherwise it
   * returns null.
   */
  private String renameWithExtension(File src, String newExtn) {

    if(src != null) {
      String path = null;
      // The pattern is quoted and anchored at the end, so only the trailing extension changes:
      // a.b.mp4 becomes a.b.m4a.
      String srcExtn = getExtension(src.getName());
      String newPath = "";

      if(srcExtn.equals("")) { // If file doesn't contain an extension,
        // append the new extension
        newPath = src + "." + newExtn;
      }
      else {
        // Replace the trailing file extension with the new extension
        newPath = src.toString()
            .replaceFirst(Pattern.quote("." + srcExtn) + "$",
                Matcher.quoteReplacement("." + newExtn));
      }

      File newFile = new File(newPath); // Rename the file; a new file is recorded at the new path
      boolean success = src.renameTo(newFile);
      if(success || !src.exists())
        path = newPath;
      return path;
    }
    return null;
  }

  private String getExtension(String path) {
    String ext = "";
    // With the last dot, notes.tar.gz yields only gz.
    int i = path.lastIndexOf('.');
    // A dot at index 0 or at the very end of the file name yields no extension.
    if(i > 0 && i < path.length() - 1) {
      ext = path.substring(i + 1);
    }
    return ext;
  }

}
