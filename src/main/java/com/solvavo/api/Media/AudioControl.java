package com.solvavo.api.Media;

import android.content.Context;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

public class AudioControl {

	/** The Constant TAG. */
	private static final String TAG = "AudioFocus";

	/** The audio manager. */
	private static AudioManager audioManager = null;
	static {
		try {
			Class.forName("");
		} catch (ClassNotFoundException cnfe) {
		} catch (NoClassDefFoundError ncde) {
		}
	}

	/**
	 * Instantiates a new audio control.
	 * 
	 * @param ctxt
	 *            - ctxt
	 */
	public AudioControl(final Context ctxt) {
		audioManager = (AudioManager) ctxt
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Release audio focus.
	 * 
	 * @param mListener
	 *            - mListener
	 */
	public void releaseAudioFocus(final AudioManager.OnAudioFocusChangeListener mListener) {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(mListener);
		}
	}

	/**
	 * Request audio focus.
	 * 
	 * @param focusChangeListener
	 *            - focusChangeListener
	 * @param streamType
	 *            - streamType
	 * @param durationHint
	 *            - durationHint
	 * @return true, if successful
	 */
	public boolean requestAudioFocus(final AudioManager.OnAudioFocusChangeListener focusChangeListener,
							  final int streamType, final int durationHint) {
		if (audioManager.requestAudioFocus(focusChangeListener, streamType,
				durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			KonyApplication.getKonyLoggerInstance().log(0,
					TAG, TAG + " Audio focus received");
			return true;
		} else {
			KonyApplication.getKonyLoggerInstance().log(0,
					TAG, TAG + " Audio focus not received");
		}
		return false;
	}

}
