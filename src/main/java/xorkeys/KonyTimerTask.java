package xorkeys;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A named script timer (kony.timer): after delayMillis, and every delayMillis again when repeating,
 * its callback runs on the script thread.
 */
public class KonyTimerTask extends TimerTask {

	private static Timer timer;

	public String timerName;
	public long delayMillis;
	// The time between two runs of a repeating timer; 0 for a timer that runs once.
	public long interval;
	public boolean repeating;
	private volatile Function callback;

	public void updateCallback(Function function) {
		callback = function;
	}

	public void schedule() {
		synchronized (KonyTimerTask.class) {
			if (timer == null) {
				timer = new Timer("KonyTimer", true);
			}
		}
		if (repeating) {
			interval = delayMillis;
			timer.schedule(this, delayMillis, interval);
		} else {
			timer.schedule(this, delayMillis);
		}
	}

	/**
	 * Hands the callback to the script thread as an event message.
	 */
	@Override
	public void run() {
		Handler handler = KonyMain.getLuaHandler();
		if (handler == null || callback == null) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyTimerTask", "timer " + timerName + " fired with no script thread");
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		handler.sendMessage(msg);
	}
}
