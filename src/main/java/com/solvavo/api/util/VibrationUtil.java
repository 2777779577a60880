/*
 * Drives the device vibrator through static calls: a fixed 100 ms pulse, a script-supplied pattern
 * of delay, duration and amplitude steps, cancellation, and a capability check. Each method looks
 * up the Vibrator service through KonyMain's application context on every call, so no state is
 * kept between calls. The pattern method flattens its steps into parallel timing and amplitude
 * arrays, then chooses the waveform API by platform level and amplitude support.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class VibrationUtil {

	public static void startVibration(){
		Vibrator v = (Vibrator) KonyMain.getAppContext().
                getSystemService(Context.VIBRATOR_SERVICE);
		// Check whether device/hardware has a vibrator
         if (v != null && v.hasVibrator()) {
             // Vibrate for 100 milliseconds
        	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		 VibrationEffect vibeEffect;
        		 // On API 26 and later, use a default-amplitude one-shot when amplitude control
        		 // exists; otherwise use a single-pulse waveform of the same length.
        		 if (v.hasAmplitudeControl()) {
        			 vibeEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
        		 }else {
        			// wait 0 ms, then vibrate for 100 ms, without repeating
        			vibeEffect = VibrationEffect.createWaveform(new long[]{0, 100}, -1);
        		 }
        		v.vibrate(vibeEffect);
        	}else{
        		v.vibrate(100);
            }
         }
        
	}

	public static void startVibration(Object[] inputs){
		// inputs[0] must be a LuaTable whose list holds one LuaTable per step. An empty list
		// returns before the service is looked up.
		LuaTable vibratePattern = (LuaTable) inputs[0];
		if(vibratePattern.list.size() == 0){
			return;
		}
		// -1 plays the waveform once; 0 repeats it from index 0 until cancelVibration() is called.
		int repeats = -1;
		// The optional second argument turns on repeating only when it converts to Boolean true.
		if (inputs.length > 1 && inputs[1] != LuaNil.nil) {
			Object responseObj = CommonUtil.getConvertedParamValue(inputs[1], 0);
			if (responseObj != null && ((Boolean) responseObj).booleanValue()) {
				repeats = 0;
			}
		}
		
		Vibrator v = (Vibrator) KonyMain.getAppContext().
                getSystemService(Context.VIBRATOR_SERVICE);
		
		Vector<Long> timingsList = new Vector<Long>();
		Vector<Integer> amplitudeList = new Vector<Integer>();
		int pattern_length = vibratePattern.list.size();
		for(int i = 0; i < pattern_length; i++){
			LuaTable eachVibratePattern = (LuaTable) vibratePattern.list.get(i);
			// A missing or negative delay becomes 0. The cast to long drops fractions.
			Object delay = CommonUtil.getConvertedParamValue(eachVibratePattern.getTable("delay"), 1);		
			double delayTime = 0;
			if(delay != null){
				delayTime = ((Double) delay).doubleValue();
				if(delayTime < 0) {
					delayTime = 0;
				}
			}
			// Each step adds two timings, an off delay and then an on duration. For example,
			// {delay=50, duration=200.7} adds 50 and 200.
			timingsList.add((long) delayTime);
			Object duration = CommonUtil.getConvertedParamValue(eachVibratePattern.getTable("duration"), 1);
			double durationTime = 0;
			if(duration != null){
				durationTime = ((Double) duration).doubleValue();
				if(durationTime < 0) {
					durationTime = 0;
				}
			}
			timingsList.add((long) durationTime);
			Object objAmplitude = CommonUtil.getConvertedParamValue(eachVibratePattern.getTable("amplitude"), 1);
			// -1 is VibrationEffect.DEFAULT_AMPLITUDE, so a missing value or one outside 0 to 255
			// falls back to the default strength.
			int amplitude = -1;
			if(objAmplitude != null) {
				amplitude = ((Double) objAmplitude).intValue();
				if(amplitude < 0 || amplitude > 255) {
					amplitude = -1;
				}
			}
			// A 0 amplitude for the delay slot keeps both lists aligned, with 2n entries each for
			// n steps.
			amplitudeList.add(0);
			amplitudeList.add(amplitude);
		}
		// The boxed lists are copied into primitive arrays because the vibrate and createWaveform
		// methods take long[] and int[].
		int i = 0;
		Long[] timingsArray = new Long[timingsList.size()];
		timingsList.toArray(timingsArray);
		long timingsDestArray[] = new long[timingsArray.length];
        for (Long temp : timingsArray) {
        	if(temp != null){
        		timingsDestArray[i] = temp.longValue();
        	}else{
        		timingsDestArray[i] = 0;
        	}
        	i++;
        }
        i=0;
        Integer[] amplitudesArray = new Integer[amplitudeList.size()];
        amplitudeList.toArray(amplitudesArray);
        int amplitudesDestArray[] = new int[amplitudesArray.length];
        for (Integer temp : amplitudesArray) {
        	if(temp != null){
        		amplitudesDestArray[i] = temp.intValue();
        	}else{
        		amplitudesDestArray[i] = -1;
        	}
        	i++;
        }
				
		if (v != null && v.hasVibrator()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				VibrationEffect vibeEffect;
				if (v.hasAmplitudeControl()) {
					vibeEffect = VibrationEffect.createWaveform(timingsDestArray, amplitudesDestArray, repeats);
				}else {
					// Without amplitude control, even indexes are off and odd indexes are on,
					// which matches the pairing built above.
					vibeEffect = VibrationEffect.createWaveform(timingsDestArray, repeats);
				}
				// Vibrate
				v.vibrate(vibeEffect);
			}else{
				// Before API 26 the amplitudes are ignored.
				v.vibrate(timingsDestArray, repeats);
			}
		} 
	}
	
	/**
	 * Also stops a pattern started with repeat set.
	 */
	public static void cancelVibration(){
		Vibrator v = (Vibrator) KonyMain.getAppContext().
                getSystemService(Context.VIBRATOR_SERVICE);
         if (v != null) {
        	 v.cancel();
         }
	}
	
 	public static Boolean hasVibratorSupport() {
		Vibrator v = (Vibrator) KonyMain.getAppContext().
		                    getSystemService(Context.VIBRATOR_SERVICE);
		// Check whether device/hardware has a vibrator
		return v != null && v.hasVibrator();
 	}

}
