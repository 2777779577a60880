/*
 * Wraps one Android MediaPlayer as a script-visible object that plays a single audio file or URL,
 * and exposes isPlaying, volume, data and duration through getTable and setTable. The constructor
 * loads the source and starts an asynchronous prepare. playMedia either starts playback at once or
 * sets prepareRequested so that onPrepared starts it. Playback needs audio focus; a fresh start
 * also registers a becoming-noisy receiver and a one-second progress timer, which onCompletion
 * tears down after the last repeat. Progress, completion and error callbacks are posted as
 * Messages to the script handler, and a stop clears the state so the next play prepares the player
 * again.
 */
package com.solvavo.api.Media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaServer extends KonyJSObject implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String DATA_KEY = "data";
    private static final String VOLUME_KEY = "volume";
    private static final String IS_PLAYING_KEY = "isPlaying";
    private static final String DURATION_KEY = "duration";

    /**
     * sourceType stays at NO_SOURCE when the first argument is neither a file nor a String, and
     * loadDataSource then returns false.
     */
    private static final int SOURCE_FILE = 1;
    private static final int SOURCE_STRING = 2;
    private static int NO_SOURCE = -1;

    private static final String LOG_TAG = "MediaServer";
    private static final String LOG_ON_COMPLETE = "MediaServer-onComplete";
    private static final String LOG_ON_ERROR = "MediaServer-OnError";
    private static final String LOG_ON_PREPARED = "MediaServer-onPrepared";

    private MediaPlayer mediaPlayer = null;
    /**
     * Static, so every instance shares it, and each successful constructor overwrites it with the
     * current app context.
     */
    private static Context appContext = null;

    private AudioControl audioControl = null;

    private boolean prepared = false;//To know player is in prepared state or not.
    private boolean pausedByUs = false;//To know whether if we forcefully pause or user used pause API of Media Server.
    /**
     * Set when play is asked for while preparing or after a stop; onPrepared clears it and starts
     * playback.
     */
    private boolean prepareRequested = false;
    private boolean preparing = false;//To know	 player is in preparing state or not.
    /**
     * Makes repeated resetMediaPlayer calls do nothing until onPrepared clears it again.
     */
    private boolean isReset = false;//Track the reset call before called

    //Audio Focus Handling
    private boolean ducked = false;
    /**
     * Set on a transient focus loss so that regaining focus resumes playback only if audio was
     * playing at the moment of loss.
     */
    private boolean resumeOnFocus = false;
    private boolean wasPlayingBeforeFocusLoss = false;

    private KonyFile file = null;
    private String url = null;
    private int sourceType = NO_SOURCE;
    /**
     * Plays still to run: -1 loops forever and 0 makes startPlayback stop instead of start.
     * Example: playMedia(3) plays, completion sees 3 and replays with 2, completion sees 2 and
     * replays with 1, completion sees 1 and tears down, so the clip plays three times.
     */
    private int repeatCount = 1;
    /**
     * Last applied level in the range 0 to 1, kept so it can be restored after the focus listener
     * mutes the player for ducking.
     */
    private float volume = 1;
    /**
     * Script function objects posted back through the handler; LuaNil.nil means no callback is
     * set.
     */
    Object progressCallback = null;
    Object completionCallback = null;
    Object errorCallback = null;

    private Timer progressTimer = null;

    private boolean hasAudioFocus = false;

    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    private MusicIntentReceiver noisyReceiver = null;
    private IntentFilter noisyFilter = null;

    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        }catch(NoClassDefFoundError nfe){
        }catch (ClassNotFoundException cne) {
        }
    }
    /**
     * Listeners are attached before the source is set, so the onPrepared fired by the prepareAsync
     * inside setSourceFromArgs reaches this object. Only a source that loads leads to binding the
     * script object, setting the stream type and creating audioControl.
     */
    public MediaServer( Object[] args,long nativeObjectAddr ) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (setSourceFromArgs(args)) {
            setJSObject(nativeObjectAddr);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setVolume(volume);
            appContext = KonyMain.getAppContext();
            audioControl = new AudioControl(appContext);
        }
    }

    /**
     * Clears the play-state flags and releases focus, timer and noisy receiver, but does not call
     * MediaPlayer.reset; the native player keeps its data source.
     */
    public void resetMediaPlayer() {
        if ((mediaPlayer != null) && (!isReset)) {
            prepared = false;
            preparing = false;
            pausedByUs = false;
            isReset = true;
            repeatCount = 1;
            cancelProgressTimer();
            abandonFocus();
            unregisterNoisyReceiver();
        }
    }

    /**
     * After this mediaPlayer is null, so the control methods do nothing and getTable reports
     * false, 0 or null.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            resetMediaPlayer();
            mediaPlayer.release();
            sourceType = NO_SOURCE;
            file = null;
            url = null;
            focusListener = null;
            noisyReceiver = null;
            noisyFilter = null;
            mediaPlayer = null;
        }
    }

    @Override
    public Object getTable(Object key){
        Object value=null;
        // Keys are compared by identity after intern(); the key constants are literals and thus
        // interned, so == matches equal strings. A non-String key throws ClassCastException.
        String intern=((String)key).intern();
        if (intern == IS_PLAYING_KEY){
            value=isPlaying();
        }else if(intern == VOLUME_KEY) {
            value=getVolume();
        }else if (intern== DATA_KEY) {
            if (sourceType == SOURCE_FILE) {
                value=file;
            } else if (sourceType == SOURCE_STRING) {
                value=url;
            }
        }else if (intern == DURATION_KEY){
            value=getDurationSeconds();
        }else{
            value=super.getTable(key);
        }
        return value;
    }
    /**
     * Set the source of MediaServer, file or URL
     */
    private boolean setSourceFromArgs(Object[] args) {
        // The two instanceof checks exclude each other, so at most one source field is set; an
        // empty args array throws before any check.
        if (args[0] instanceof KonyFile) {
            sourceType = SOURCE_FILE;
            file = (KonyFile) args[0];
        }
        if (args[0] instanceof String) {
            sourceType = SOURCE_STRING;
            url = (String) args[0];
        }

        return loadDataSource(sourceType);
    }

    private boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Reads 0 until onPrepared has run, then converts the player's milliseconds to seconds and
     * returns a Double for the script side.
     */
    private Double getDurationSeconds() {
        int duration = 0;
        if (mediaPlayer != null) {
            if (prepared) {
                duration = mediaPlayer.getDuration();
            }
        }
        duration = CommonUtil.convertMilliSecondsToSeconds(duration);
        return new Double(duration);
    }

    @Override
    public void setTable(Object key, Object value) {
        // Only volume is writable; the value must be a Double, nil is ignored and other keys are
        // silently dropped.
        String intern=((String)key).intern();
        if (intern== VOLUME_KEY) {
            if (value != LuaNil.nil) {
                setVolume(Float.valueOf(((Double) value).floatValue()));
            }
        }
    }

    private Double getVolume() {
        double vol = 0;
        if (mediaPlayer != null) {
            vol = volume;
        }
        return new Double(vol);
    }

    /**
     * This method is used to set the volume.
     */
    private void setVolume(float volume) {
        // Clamps to the player's range, for example 1.5 becomes 1 and -0.2 becomes 0; nothing is
        // stored after release.
        if (volume > 1.0) {
            volume = 1;
        }
        if (volume < 0.0) {
            volume = 0;
        }

        if (mediaPlayer != null) {
            this.volume = volume;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Any failure is logged and returns false with prepared still false, which later makes
     * playMedia report MEDIA_ERROR_IO.
     */
    private boolean loadDataSource(int sourceType) {
        if (mediaPlayer == null || sourceType == NO_SOURCE) {
            return false;
        }
        FileInputStream fis = null;
        boolean result = false;
        try {
            if (sourceType == SOURCE_FILE) {
                File file1 = file.getFile();
                fis = new FileInputStream(file1);
                // MediaPlayer accepts the descriptor and the caller may close it afterwards, so
                // the finally block closing the stream keeps the source usable.
                mediaPlayer.setDataSource(fis.getFD());
                prepareAsync();
                result = true;
            } else if (sourceType == SOURCE_STRING) {
                mediaPlayer.setDataSource(url);
                prepareAsync();
                result = true;
            }
        } catch (FileNotFoundException fnfe) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, fnfe.getMessage());
            result = false;
        }catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MediaPlayer-started in an Illegal State");
            result=false;
        }catch(IllegalArgumentException e){
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Illegal Argument Passed to create,File/URL is not  valid");
            result=false;
        }catch(IOException e)
        {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, e.getMessage());
            result=false;
        }
        finally {
            CommonUtil.safeCloseStream(fis);
        }
        return result;
    }

    public void playMedia(int count) {
        if (mediaPlayer != null) {
            // A play asked for while an asynchronous prepare runs starts from onPrepared.
            if (preparing) {
                repeatCount = count;
                prepareRequested = true;
            } else {
                try {
                    // Here prepareRequested comes from stopMediaPlayer; after a stop the player
                    // must be prepared again, and playback then begins from onPrepared rather than
                    // here.
                    if (!prepared && prepareRequested) {
                        repeatCount = count;
                        prepareAsync();
                    } else if (prepared && !mediaPlayer.isPlaying()) {
                        repeatCount = count;
                        startPlayback();
                    } else if (!prepared) { // the source could not be opened (loadDataSource)
                        sendError(errorCallback, "MEDIA_ERROR_IO");
                    }
                } catch (java.lang.IllegalStateException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MediaPlayer Started in IllegalState");
                    sendError(errorCallback, "MediaPlayer Started in IllegalState");
                }
            }
        }
    }

    /** Starts playback once audio focus is granted; a repeat count of 0 stops the player instead. */
    private void startPlayback() throws IllegalStateException {
        if (mediaPlayer != null && prepared) {
            try {
                //request audio focus from OS
                hasAudioFocus = requestFocus();
                if (hasAudioFocus) {
                    // A resume after our own pause skips this, since the receiver and timer from
                    // the earlier start are still active. If focus is refused, nothing starts and
                    // no callback is sent.
                    if (!pausedByUs) {
                        registerNoisyReceiver();
                        startProgressTimer();
                    }
                    if (repeatCount == 0) {
                        stopMediaPlayer();
                    } else {
                        mediaPlayer.start();
                        pausedByUs = false;
                    }
                }
            } catch (java.lang.IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MediaPlayer-Prepared in an Illegal State");
                throw e;
            }
        }
    }

    /**
     * preparing is set only after prepareAsync returns; the exception is rethrown so playMedia's
     * catch turns it into an error callback.
     */
    private void prepareAsync() throws IllegalStateException {
        try {
            mediaPlayer.prepareAsync();
            preparing = true;
        } catch (java.lang.IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MediaPlayer-Prepared in an Illegal State");
            throw e;
        }
    }

    /**
     * The listener is built once and reused, so abandonFocus releases the same listener that
     * requested focus.
     */
    private boolean requestFocus() {
        if (focusListener == null) {
            createFocusListener();
        }
        hasAudioFocus = audioControl.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return hasAudioFocus;
    }


    private void abandonFocus() {
        if (focusListener != null) {
            audioControl.releaseAudioFocus(focusListener);
            hasAudioFocus = false;
            ducked = false;
        }
    }

    /**
     * Registers on every fresh start; the receiver and filter objects are created once and kept
     * until release.
     */
    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new MusicIntentReceiver();
            noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }
        appContext.registerReceiver(noisyReceiver, noisyFilter);
    }

    private void unregisterNoisyReceiver() {
        // Any exception, such as unregistering a receiver that is not currently registered, is
        // logged and ignored so teardown can go on.
        try {
            if (noisyReceiver != null) {
                appContext.unregisterReceiver(noisyReceiver);
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Noisy receiver not yet registered");
        }
    }

    private void createFocusListener() {
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Permanent loss only pauses and never resumes; a ducking loss mutes to zero
                // without touching the volume field, so regaining focus restores the stored level;
                // a transient loss records whether audio was playing so gain can resume.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        hasAudioFocus = true;
                        if (prepared) {
                            if (resumeOnFocus) {
                                if (wasPlayingBeforeFocusLoss) {
                                    // pausedByUs is true here from the transient-loss pause, so
                                    // startPlayback does not register the receiver or timer a
                                    // second time.
                                    startPlayback();
                                }
                                resumeOnFocus = false;
                            }
                            if (ducked) {
                                mediaPlayer.setVolume(volume, volume);
                                ducked = false;
                            }
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        hasAudioFocus = false;
                        pauseMediaPlayer();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        hasAudioFocus = false;
                        ducked = true;
                        mediaPlayer.setVolume(0.0f, 0.0f);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        hasAudioFocus = false;
                        // remember if we were playing(Start) now
                        wasPlayingBeforeFocusLoss = mediaPlayer.isPlaying();
                        resumeOnFocus = true;
                        pauseMediaPlayer();
                        break;
                }
            }
        };
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
    }

    /**
     * Posts a what=1 Message carrying the callback object to the script handler, which invokes it
     * with no arguments.
     */
    private void sendCallback(Object obj) {
        if (obj != LuaNil.nil) {
            Message callback = Message.obtain();
            callback.what = 1;
            callback.obj = obj;
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(callback);

        }
    }

    /**
     * The reset runs before the nil check, so the player state is cleared even when no error
     * callback is set; the message goes under key0.
     */
    private void sendError(Object obj, String message) {
        resetMediaPlayer();  
        if (obj != LuaNil.nil) {
            Message callback = Message.obtain();
            callback.what = 1;
            callback.obj = obj;
            Bundle errorData = new Bundle(0);
            errorData.putSerializable("key0", message);
            callback.setData(errorData);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(callback);

        }
    }

    /*
          * Send the new progress update to onProgressChange callback
          */
    private void sendProgressUpdate(Object obj, int currentTime) {
        if (obj != LuaNil.nil) {
            Message callback = Message.obtain();
            callback.what = 1;
            callback.obj = obj;
            Bundle progressData = new Bundle(2);
            progressData.putSerializable("key0", currentTime);
            progressData.putSerializable("hideProgress",true);
            callback.setData(progressData);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(callback);

        }
    }

    public void pauseMediaPlayer() {
        //pause only if possible
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUs = true;
        }
    }

    public void stopMediaPlayer() {
        // A stopped MediaPlayer must be prepared again before it can start; resetMediaPlayer
        // clears prepared and prepareRequested is set, so the next playMedia takes its re-prepare
        // branch.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepareRequested = true;
            resetMediaPlayer();
        }
    }

    public void seekMediaPlayer(int duration) {
        // Takes seconds and converts them to milliseconds; it is ignored before prepare.
        if (mediaPlayer != null && prepared) {
            duration = CommonUtil.convertSecondsToMilliSeconds(duration);
            mediaPlayer.seekTo(duration);
        }
    }

    /**
     * Rewinds, then goes through playMedia; after a completion the player is prepared and not
     * playing, so it reaches startPlayback with pausedByUs false and restarts the progress timer.
     */
    private void replayMedia(int count) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            playMedia(count);
        }
    }

    /**
     * Convenience method to get current time in seconds from MediaPlayer, 0 if the player is not prepared
     */
    private int getCurrentSeconds() {
        int currentTime = 0;
        if (mediaPlayer != null) {
            if (prepared) {
                currentTime = mediaPlayer.getCurrentPosition();
            }
        }
        return CommonUtil.convertMilliSecondsToSeconds(currentTime);
    }

    /**
     * Set callbacks to the MediaServer, it can be repeated several times.
     */
    public void setMediaCallbacks(Object progressCallback, Object completionCallback, Object errorCallback) {
        if (mediaPlayer != null) {
            this.progressCallback = progressCallback;
            this.completionCallback = completionCallback;
            this.errorCallback = errorCallback;
        }
    }

    /**
     * Starts keeping track of the progress on playback, adds progress updates to the queue
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            int durationSeconds = getDurationSeconds().intValue();
            int lastSeconds = 0;
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && lastSeconds < durationSeconds) {
                    lastSeconds = getCurrentSeconds();

                    KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG, String.valueOf(lastSeconds));
                    sendProgressUpdate(progressCallback, lastSeconds);
                }
            }
        };
        progressTimer.schedule(progressTask, 0L, 1000L);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG, LOG_ON_COMPLETE + " OnPlayBackCompleted");
        sendCallback(completionCallback);

        if (repeatCount == -1) {
            replayMedia(-1);
        } else if (repeatCount > 1) {
            repeatCount--;
            replayMedia(repeatCount);
        } else {
            cancelProgressTimer();
            abandonFocus();
            unregisterNoisyReceiver();
        }
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String error = null;
        if (what == MediaPlayer.MEDIA_ERROR_IO) {
            error = "MEDIA_ERROR_IO";
        }
        if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            error = "MEDIA_ERROR_TIMED_OUT";
        }
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error = "MEDIA_ERROR_SERVER_DIED";
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            error = "MEDIA_ERROR_UNSUPPORTED";
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            error = "MEDIA_ERROR_UNKNOWN";
        }
        if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            error = "MEDIA_ERROR_MALFORMED";
        }
        sendError(errorCallback, error);
        if (error != null) {
            KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,LOG_ON_ERROR + " " + error);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)  throws IllegalStateException{
        KonyApplication.getKonyLoggerInstance().log(0,LOG_TAG,LOG_ON_PREPARED + " Media Prepared Listener called");
        prepared = true;
        preparing = false;
        isReset = false;
        try{
            // Playback starts here when play was asked for while preparing or after a stop; a
            // prepare with no play asked for only readies the player.
            if (prepareRequested) {
                prepareRequested = false;
                startPlayback();
            }
        }catch (java.lang.IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MediaPlayer-started in an Illegal State");
            throw e;
        }
    }

    /**
     * Broadcast Receiver that pauses playback when audio output is about to become noisy (e.g. headphones unplugged).
     */

    private class MusicIntentReceiver extends BroadcastReceiver {
        public MusicIntentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pauseMediaPlayer();
            }
        }
    }

}
