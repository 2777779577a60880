/*
 * Controls audio recording under kony.media. createInstance builds a Recorder, and later calls
 * pass that Recorder as their first parameter so execute can start, stop or release it.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public  class RecordLibrary extends JSLibrary {

	/**
	 * getMethods returns this same array, so any change to it shows up in what callers see.
	 */
	public static final String[] methodNames = {"startRecording", "stopRecording", "releaseMedia"};
	
	@Override
	public String[] getMethods() {
		return methodNames;
	}
	
	@Override
	public String getNameSpace() {
		return "kony.media";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		KonyApplication.getInstance().log(1, "jSRecordLIb", " ENTER kony.media.record" + api);
		// A null or empty params array, or a null first element, ends the call early; a first
		// element that is not a Recorder throws ClassCastException.
		Recorder recorder = (params == null || params.length == 0)? null : (Recorder)params[0];
		if(recorder == null) {
			KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT kony.media.record" + api + " via recorder object is null");
			return null;
		}

		api = api.intern();
		if (api == "startRecording") {
			recorder.start();
			KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT kony.media.record" +  api);
		} else if(api == "stopRecording") {
			recorder.stop();
			KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT kony.media.record" +  api);
		}else if(api == "releaseMedia") {
			recorder.release();
			KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT kony.media.record" +  api);
		}

		// Every path returns null, whatever the api.
		return null;
	}

	@Override
	public Object createInstance(Object[] args, long objId) {
		return new Recorder(args, objId);
	}
}
