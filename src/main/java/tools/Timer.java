/*
 * Static facade forwarding named timer start and stop calls to TimerThread.
 */
package tools;

public final class Timer {

	static public void start(String name, int msec) {
		TimerThread.doStart(name, msec);
	}

	static public void stop(String name) {
		TimerThread.doStop(name);
	}

}
