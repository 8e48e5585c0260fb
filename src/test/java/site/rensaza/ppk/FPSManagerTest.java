/*
 * Checks FPSManager's pacing. A 1.5 second loop at 100 a second, sleeping each returned delay,
 * must get delays from zero to one period and measure near 100. A pass run late must get no sleep.
 */
package site.rensaza.ppk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FPSManagerTest {

	@Test
	public void aLoopSleepingWhatStateSaysRunsAtAndMeasuresTheTarget() throws Exception {
		FPSManager fpsM = new FPSManager(100);
		long period = TimeUnit.SECONDS.toNanos(1) / 100;
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1500);
		assertEquals(0, fpsM.getFps(), 0);
		while (System.nanoTime() < end) {
			long sleep = fpsM.state();
			assertTrue(sleep >= 0 && sleep <= period);
			TimeUnit.NANOSECONDS.sleep(sleep);
		}
		assertEquals(100, fpsM.getFps(), 40);
	}// aLoopSleepingWhatStateSaysRunsAtAndMeasuresTheTarget

	@Test
	public void aLatePassGetsNoSleepAndTheNextIsTimedFromIt() throws Exception {
		FPSManager fpsM = new FPSManager(5);
		Thread.sleep(700);
		// At 5 a second the period is 200 ms, so after 700 ms the due time lies in the past and
		// max picks now, giving 0; the next call is then due 200 ms later.
		assertEquals(0, fpsM.state());
		assertTrue(fpsM.state() > 0);
	}// aLatePassGetsNoSleepAndTheNextIsTimedFromIt
}// FPSManagerTest
