package site.rensaza.ppk;

/**
 * Paces a loop to a target number of passes a second and measures the passes a second it
 * reaches, over windows of one second.
 */
public class FPSManager {

	// 1秒(ナノ秒)
	private static final long SECOND = 1000000000L;
	// 1パスの時間(ナノ秒)
	private final long period;
	// 次のパスの予定時刻
	private long next;
	// 計測
	private long countStart;
	private int count = 0;
	private double fps = 0;

	public FPSManager(int fps) {
		period = SECOND / fps;
		next = System.nanoTime();
		countStart = next;
	}// FPSManager

	/**
	 * Called once each pass: returns the nanoseconds to sleep until the next pass is due. A pass
	 * that ran late gets no sleep, and the passes after it are timed from it.
	 */
	public long state() {
		long now = System.nanoTime();
		count++;
		if (now - countStart >= SECOND) {
			fps = (double)count * SECOND / (now - countStart);
			count = 0;
			countStart = now;
		}
		next = Math.max(next + period, now);
		return next - now;
	}// state

	public double getFps() {
		return fps;
	}// getFps
}// FPSManager
