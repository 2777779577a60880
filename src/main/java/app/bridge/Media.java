/*
 * Wraps an Android MediaPlayer as a script-visible object that plays audio from a file object or a
 * URL string. The constructor loads the source and starts asynchronous preparation. play either
 * records a pending start for onPrepared or starts at once. startPlayback requests audio focus,
 * registers a headphone-unplug receiver and starts a one-second progress timer. Progress,
 * completion and errors are reported by posting Messages with the stored callback objects to the
 * script handler. The flags prepared, preparing, startPending, stopped and pausedByUser track the
 * player's lifecycle, and reset clears them together with the timer, focus and receiver.
 */
package app.bridge;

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
import com.solvavo.api.Media.AudioControl;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Media extends KonyJSObject implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static int defaultType = -1;
	/**
	 * Static, so all instances share it; it is assigned only when the constructor's source load
	 * succeeds, and registerNoisyReceiver uses it.
	 */
	private static Context appContext = null;
	private MediaPlayer player = null;
	private AudioControl audioFocus = null;
	/**
	 * prepared holds from onPrepared until reset; preparing holds from a successful prepareAsync
	 * until onPrepared or reset; startPending asks for playback once preparation finishes.
	 */
	private boolean prepared = false, pausedByUser = false, startPending = false, preparing = false, stopped = false, ducked = false;
	private boolean pausedByFocus = false, wasPlayingBeforeFocusLoss = false;
	private KonyFile mediaSource = null;
	private String mediaUrl = null;
	// 1: file source, 2: URL source, -1: none
	private int sourceType = -1;
	/**
	 * Plays left: -1 repeats forever, values above 1 are decremented on each completion, and 0
	 * makes startPlayback stop instead of start.
	 */
	private int repeatCount = 1;
	private float volume = 1.0f;

	/**
	 * Callback objects are compared with LuaNil.nil before each notification, so a nil callback
	 * suppresses that message.
	 */
	Object onProgress = null, mediaCompleted = null, mediaFailed = null;
	private Timer progressTimer = null;
	private boolean hasAudioFocus = false;
	private AudioManager.OnAudioFocusChangeListener focusListener = null;
	private NoisyReceiver noisyReceiver = null;
	private IntentFilter noisyFilter = null;

	/**
	 * Listeners are attached before the source is loaded because prepareAsync inside loadSource
	 * reports back through them; when loading fails, the JS binding, stream type, volume and focus
	 * helper are skipped.
	 */
	public Media(Object[] params, long javascriptObj) {
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		boolean valueSet = initSource(params);
		if (valueSet) {
			setJSObject(javascriptObj);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			setVolume(volume);
			appContext = KonyMain.getAppContext();
			audioFocus = new AudioControl(appContext);
		}
	}

	/**
	 * A KonyFile in params[0] selects source type 1 and a String selects type 2; anything else
	 * leaves sourceType at -1, so loadSource returns false.
	 */
	private boolean initSource(Object[] params) {
		if (params[0] instanceof KonyFile) {
			sourceType = 1;
			mediaSource = (KonyFile) params[0];
		}
		if (params[0] instanceof String) {
			sourceType = 2;
			mediaUrl = (String) params[0];
		}
		return loadSource(sourceType);
	}

	/**
	 * Loads the file or url to player
	 * 
	 * @return true if success otherwise false
	 */
	private boolean loadSource(int type) {
		// Both source kinds end in prepare, which only starts asynchronous preparation, so true
		// means preparation began, not that the media is ready; every caught exception is logged
		// and turned into false.
		if (player != null && type != -1) {
			FileInputStream inputStream = null;
			try {
				if (type == 1) {
					File file = mediaSource.getFile();
					inputStream = new FileInputStream(file);
					player.setDataSource(inputStream.getFD());
					prepare();
					return true;
				}

				if (type == 2) {
					player.setDataSource(mediaUrl);
					prepare();
					return true;
				}

			} catch (FileNotFoundException nfx) {
				KonyApplication.getInstance().log(0, "MediaServer", nfx.getMessage());
				return false;
			} catch (IllegalStateException stx) {
				String msg = "MediaPlayer-started in an Illegal State";
				KonyApplication.getInstance().log(0, "MediaServer", msg);
				return false;
			} catch (IllegalArgumentException iex) {
				String msg = "Illegal Argument Passed to create,File/URL is not  valid";
				KonyApplication.getInstance().log(0, "MediaServer", msg);
				return false;
			} catch (IOException iox) {
				KonyApplication.getInstance().log(0, "MediaServer", iox.getMessage());
				return false;
			} finally {
				// On the URL path inputStream is still null here; on the file path the stream is
				// closed after setDataSource has taken the descriptor.
				CommonUtil.closeQuietly((Closeable) inputStream);
			}
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		KonyApplication.getInstance().log(0, "MediaServer",
				"MediaServer-onComplete OnPlayBackCompleted");
		notifyCompleted(mediaCompleted);
		// With play(3): the first completion restarts with 2, the second with 1, and the third
		// reaches the else branch, so three plays in all; notifyCompleted fires on each one.
		if (repeatCount == -1)
			restart(-1);
		else if (repeatCount > 1)
			restart(--repeatCount);
		else {
			stopProgressTimer();
			abandonAudioFocus();
			unregisterNoisyReceiver();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) throws IllegalStateException {
		KonyApplication.getInstance().log(
				0,
				"MediaServer",
				"MediaServer-onPrepared Media Prepared Listener called");

		// Clearing stopped lets a later reset run its cleanup again; a start recorded by play
		// while preparing, or by stop before re-preparing, is carried out here.
		prepared = true;
		preparing = false;
		stopped = false;

		try {
			if (startPending) {
				startPending = false;
				startPlayback();
			}
		} catch (IllegalStateException iex) {
			String msg = "MediaPlayer-started in an Illegal State";
			KonyApplication.getInstance().log(0, "MediaServer", msg);
			throw iex;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Standard what codes are mapped to names; an unmatched code leaves error null, which
		// still reaches the failure callback but is not logged. Returning true marks the error as
		// handled, so MediaPlayer does not follow it with onCompletion.
		String error = null;
		if (what == MediaPlayer.MEDIA_ERROR_IO)
			error = "MEDIA_ERROR_IO";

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

		notifyFailed(mediaFailed, error);
		if (error != null)
			KonyApplication.getInstance().log(0, "MediaServer",
					"MediaServer-OnError " + error);
		return true;
	}

	private void createFocusListener() {
		focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				// Playback resumes only after a transient loss that interrupted active playback,
				// and a ducked player gets the stored volume back.
				case AudioManager.AUDIOFOCUS_GAIN:
					hasAudioFocus = true;
					// resume playback
					if (prepared) {
						if (pausedByFocus) {
							// we were playing when we lost focus,
							// so resume now.
							if (wasPlayingBeforeFocusLoss) {
								startPlayback();
							}
							pausedByFocus = false;
						}
						if (ducked) {
							player.setVolume(volume, volume);
							ducked = false;
						}
					}
					break;

				// A permanent loss pauses without setting pausedByFocus, so regaining focus later
				// does not resume.
				case AudioManager.AUDIOFOCUS_LOSS:
					hasAudioFocus = false;
					pause();
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					hasAudioFocus = false;
					// isPlaying is read before pause so that a later gain knows whether to resume.
					wasPlayingBeforeFocusLoss = player.isPlaying();
					pausedByFocus = true;
					pause();
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					hasAudioFocus = false;
					// Ducking mutes to zero; ducked records that the stored volume must be
					// restored on gain.
					ducked = true;
					player.setVolume(0.0f, 0.0f);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void setTable(Object key, Object value) {
		// Keys are interned so == can compare them; only "volume" is handled, and its value must
		// be a Double or LuaNil.nil.
		String tkey = ((String) key).intern();
		if (tkey == "volume") {
			if (value != LuaNil.nil) {
				Float value1 = ((Double) value).floatValue();
				setVolume(value1.floatValue());
			}
		}
	}

	@Override
	public Object getTable(Object key) {
		// "data" returns the file object or URL according to sourceType, and null once release has
		// cleared it; unknown keys go to the superclass.
		String tempKey = ((String) key).intern();
		if (tempKey == "isPlaying")
			return isPlaying();
		if (tempKey == "volume")
			return getVolume();
		if (tempKey == "data") {
			if (sourceType == 1)
				return mediaSource;
			else
				return sourceType == 2 ? mediaUrl : null;
		}
		if (tempKey == "duration")
			return getDurationSeconds();

		return super.getTable(key);
	}

	private boolean isPlaying() {
		if (player != null)
			return player.isPlaying();
		else
			return false;
	}

	/**
	 * Reports 0 after release, otherwise the stored volume as last passed to setVolume.
	 */
	private Double getVolume() {
		double volume = 0;
		if (player != null)
			volume = this.volume;
		return new Double(volume);
	}

	/**
	 * Rewinds and replays with the given count; does nothing unless the player is still prepared.
	 */
	private void restart(int repeatCount) {
		if (player != null && prepared) {
			player.seekTo(0);
			play(repeatCount);
		}
	}

	// Position in seconds; the player reports milliseconds
	private int getCurrentPositionSeconds() {
		int currentMilliSec = 0;
		if (player != null && prepared) {
			currentMilliSec = player.getCurrentPosition();
		}
		return CommonUtil.convertMilliSecondsToSeconds(currentMilliSec);
	}

	// Duration in seconds; the player reports milliseconds
	private Double getDurationSeconds() {

		int currentDurationMillisec = 0, durationInSeconds = 0;
		if (player != null && prepared) {
			currentDurationMillisec = player.getDuration();
		}
		// CommonUtil.convertMilliSecondsToSeconds converts milliseconds to seconds. Before preparation, or after release, the
		// duration is 0.
		durationInSeconds = CommonUtil.convertMilliSecondsToSeconds(currentDurationMillisec);
		return new Double(durationInSeconds);

	}

	/**
	 * The player gets the value clamped to 0..1 while the field keeps the raw value:
	 * setVolume(1.5f) plays at 1.0 and getVolume returns 1.5. Nothing is stored after release.
	 */
	private void setVolume(float value) {
		float volume = value;
		if (value > 1)
			volume = 1;
		if (value < 0)
			volume = 0;
		if (player != null) {
			this.volume = value;
			player.setVolume(volume, volume);
		}
	}

	private void prepare() throws IllegalStateException {
		try {
			player.prepareAsync();
			// Set only after prepareAsync returns without throwing. play() only records a pending
			// start while this is true.
			preparing = true;
		} catch (IllegalStateException istex) {
			String msg = "MediaPlayer-Prepared in an Illegal State";
			KonyApplication.getInstance().log(0, "MediaServer", msg);
			throw istex;
		}
	}

	/**
	 * Playback begins only when audio focus is granted; if it is denied, nothing starts and no
	 * error is reported.
	 */
	private void startPlayback() throws IllegalStateException {
		if (player != null && prepared) {
			try {
				hasAudioFocus = requestAudioFocus();
				if (hasAudioFocus) {
					// On resume after a pause the receiver and timer are left alone, since pause
					// stopped neither of them.
					if (!pausedByUser) {
						registerNoisyReceiver();
						startProgressTimer();
					}
					// A count of 0 means play nothing: stop runs instead, leaving startPending set
					// so a later play re-prepares.
					if (repeatCount == 0) {
						stop();
					} else {
						player.start();
						pausedByUser = false;
					}
				}
			} catch (IllegalStateException ex) {
				String msg = "MediaPlayer-Prepared in an Illegal State";
				KonyApplication.getInstance().log(0, "MediaServer", msg);
				throw ex;
			}
		}
	}

	/**
	 * While preparing, only the count and pending start are recorded. When unprepared with
	 * startPending set, preparation restarts and onPrepared starts playback. When prepared and
	 * idle, playback starts now. A player that is already playing ignores the call, including the
	 * new count.
	 */
	public void play(int rpCount) {
		if (player != null && preparing) {
			repeatCount = rpCount;
			startPending = true;
		}
		if (player != null && !preparing) {
			try {
				// Before preparation, playing only re-prepares after stop() has set startPending.
				// A play() issued while prepareAsync is still running sets startPending, so
				// onPrepared starts playback.
				if (!prepared && startPending) {
					repeatCount = rpCount;
					prepare();
				} else if (prepared && !player.isPlaying()) {
					repeatCount = rpCount;
					startPlayback();
				}
			} catch (IllegalStateException ex) {
				KonyApplication.getInstance().log(0, "MediaServer",
						"MediaPlayer Started in IllegalState");
				notifyFailed(mediaFailed,
						"MediaPlayer Started in IllegalState");
			}
		}
	}

	private class NoisyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to fall back to the
			// speaker, such as a headphone unplug; playback pauses.
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				pause();
			}
		}
	}

	/**
	 * Receiver and filter are created once and reused, but registration happens on every call.
	 */
	private void registerNoisyReceiver() {
		if (noisyReceiver == null) {
			noisyReceiver = new NoisyReceiver();
			// filter for getting notified on headphone unplugged
			noisyFilter = new IntentFilter(
					AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		}
		appContext.registerReceiver(noisyReceiver, noisyFilter);
	}

	/**
	 * The listener is created once and kept until release, so abandonAudioFocus releases the same
	 * instance that requested focus.
	 */
	private boolean requestAudioFocus() {
		if (focusListener == null) {
			createFocusListener();
		}
		hasAudioFocus = audioFocus.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return hasAudioFocus;
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
	 * caught and logged, so repeated calls do not propagate an error.
	 */
	private void unregisterNoisyReceiver() {
		try {
			if (noisyReceiver != null) {
				appContext.unregisterReceiver(noisyReceiver);
			}
		} catch (Exception ex) {
			KonyApplication.getInstance().log(0, "MediaServer",
					"Noisy receiver not yet registered");
		}
	}

	private void abandonAudioFocus() {
		if (focusListener != null) {
			audioFocus.releaseAudioFocus(focusListener);
			hasAudioFocus = false;
			ducked = false;
		}
	}

	/**
	 * Any previous timer is cancelled first, so only one runs. The task fires at once and then
	 * every 1000 ms on the Timer thread. durationSeconds is captured once: for a 30 s track,
	 * reports continue until a reported position reaches 30.
	 */
	private void startProgressTimer() {
		stopProgressTimer();
		progressTimer = new Timer();

		TimerTask tt = new TimerTask() {
			int lastPosition = 0;
			int durationSeconds = getDurationSeconds().intValue();

			@Override
			public void run() {
				if (player != null && player.isPlaying()
						&& lastPosition < durationSeconds) {
					lastPosition = getCurrentPositionSeconds();
					KonyApplication.getInstance().log(0, "MediaServer",
							String.valueOf(lastPosition));
					notifyProgress(onProgress, lastPosition);
				}
			}
		};

		progressTimer.schedule(tt, 0, 1000);
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so the field is cleared and startProgressTimer
	 * builds a new one.
	 */
	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = null;
	}

	/**
	 * Focus loss and the noisy receiver also call this, so pausedByUser is set by every pause, not
	 * only the caller's.
	 */
	public void pause() {
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
			pausedByUser = true;
		}
	}

	/**
	 * startPending is set before reset so the next play re-prepares; reset then clears prepared,
	 * since MediaPlayer needs a new prepare after stop.
	 */
	public void stop() {
		if (player != null && prepared) {
			player.stop();
			startPending = true;
			reset();
		}
	}

	/**
	 * Guarded by stopped so cleanup runs once per preparation cycle, with onPrepared clearing the
	 * flag; the MediaPlayer itself is not reset, so its data source stays set.
	 */
	public void reset() {
		if (player != null && !stopped) {
			prepared = preparing = pausedByUser = false;
			stopped = true;
			repeatCount = 1;
			stopProgressTimer();
			abandonAudioFocus();
			unregisterNoisyReceiver();
		}
	}

	/**
	 * Afterwards player is null, so the methods that check it do nothing, and getTable reports not
	 * playing, volume 0 and null data.
	 */
	public void release() {
		if (player != null) {
			reset();
			player.release();
			sourceType = -1;
			mediaSource = null;
			mediaUrl = null;
			focusListener = null;
			noisyReceiver = null;
			noisyFilter = null;
			player = null;
		}
	}

	/**
	 * Seconds are converted to milliseconds for seekTo; ignored unless prepared.
	 */
	public void seek(int seconds) {
		if (player != null && prepared) {
			int milliseconds = CommonUtil.convertSecondsToMilliSeconds(seconds);
			player.seekTo(milliseconds);
		}
	}

	public void setCallbacks(Object onProgress, Object mediaCompleted,
			Object mediaFailed) {
		if (player != null) {
			this.onProgress = onProgress;
			this.mediaCompleted = mediaCompleted;
			this.mediaFailed = mediaFailed;
		}
	}

	/**
	 * Delivery goes through the script handler's queue instead of the Timer thread; the Bundle
	 * carries the position under key0 and a hideProgress flag.
	 */
	private void notifyProgress(Object onProgress, int progressPosition) {
		if (onProgress != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = onProgress;
			Bundle b = new Bundle(2);
			b.putSerializable("key0", progressPosition);
			b.putSerializable("hideProgress", true);
			msg.setData(b);
			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	private void notifyCompleted(Object mediaCompleted) {
		if (mediaCompleted != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = mediaCompleted;
			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	/**
	 * reset runs before notifying, even without a callback, so every failure leaves the player
	 * unprepared and releases the timer, focus and receiver.
	 */
	private void notifyFailed(Object mediaFailed, String error) {
		reset();
		if (mediaFailed != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = mediaFailed;
			Bundle b = new Bundle(0);
			b.putSerializable("key0", error);
			msg.setData(b);
			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

}
