/*
 * Drives MainActivity under Robolectric, started from its launcher intent, and checks what a user
 * sees: the measured fps, the rotation speeds the buttons set, the pictures shown for speed and
 * stops, the tap reset, the long-press character swap, the stats toggle and the loop thread across
 * pause and resume. Each test clicks or touches views, then waits while idling the main looper.
 * Work the loop posts runs only when the test idles that looper.
 */
package site.rensaza.ppk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The jobs of the app, each on MainActivity started from the launcher intent, its loop running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ImageView popuko;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the launcher intent names another activity, so the tests cover the app as
		// a user opens it.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		popuko = activity.findViewById(R.id.popuko);
	}// launch

	@After
	public void finish() {
		// Pausing ends the loop thread, as the last test checks, so no loop keeps posting after a
		// test.
		controller.pause().stop().destroy();
	}// finish

	@Test
	public void start() throws Exception {
		// The pattern needs a nonzero integer part and one decimal, so the wait lasts until a
		// first one-second window has been measured; substring(4) then drops "fps:".
		waitFor(() -> text(R.id.fpsView).matches("fps:[1-9]\\d*\\.\\d"));
		assertEquals(60, Double.parseDouble(text(R.id.fpsView).substring(4)), 30);
		assertEquals("addRotateZ:0 addRotateX:0 addRotateY:0", speeds());
	}// start

	@Test
	public void buttonsSetClampedSpeedsThatTheLoopAddsToTheAngles() throws Exception {
		// Two zPlus clicks show 10, so each click steps 5; forty clicks would reach 200, but the
		// views read ±180, so the speeds are clamped there.
		click(R.id.zPlus, 2);
		click(R.id.xMinus, 40);
		click(R.id.yPlus, 40);
		waitFor(() -> speeds().equals("addRotateZ:10 addRotateX:-180 addRotateY:180"));
		float z = popuko.getRotation(), x = popuko.getRotationX(), y = popuko.getRotationY();
		waitFor(() -> popuko.getRotation() > z);
		// Z turns 10 a pass, so its change over 10 counts the loop's passes; X and Y must have
		// moved 180 times that count, exactly.
		float passes = (popuko.getRotation() - z) / 10;
		assertEquals(x - 180 * passes, popuko.getRotationX(), 0);
		assertEquals(y + 180 * passes, popuko.getRotationY(), 0);
	}// buttonsSetClampedSpeedsThatTheLoopAddsToTheAngles

	@Test
	public void kusoShowsFromASummedSpeedOf100() {
		// Clicks step 5 and sizes are summed: 50 + 30 + 15 = 95 keeps kuso hidden, one more yPlus
		// makes 100 and shows it, one zMinus drops it back to 95.
		click(R.id.zPlus, 10);
		click(R.id.xMinus, 6);
		click(R.id.yPlus, 3);
		assertEquals(View.INVISIBLE, visibility(R.id.kuso));
		click(R.id.yPlus, 1);
		assertEquals(View.VISIBLE, visibility(R.id.kuso));
		click(R.id.zMinus, 1);
		assertEquals(View.INVISIBLE, visibility(R.id.kuso));
	}// kusoShowsFromASummedSpeedOf100

	@Test
	public void gyuWhileMovingThenBitaUntilTheLoopHidesIt() throws Exception {
		click(R.id.xPlus, 1);
		assertEquals(View.VISIBLE, visibility(R.id.gyu));
		click(R.id.x0, 1);
		assertEquals(View.INVISIBLE, visibility(R.id.gyu));
		assertEquals(View.VISIBLE, visibility(R.id.bita));
		waitFor(() -> visibility(R.id.bita) == View.INVISIBLE);
		// A second x0 while already still must not bring bita back.
		click(R.id.x0, 1);
		assertEquals(View.INVISIBLE, visibility(R.id.bita));
	}// gyuWhileMovingThenBitaUntilTheLoopHidesIt

	@Test
	public void tapResetsAnglesAndSpeeds() throws Exception {
		click(R.id.zPlus, 1);
		click(R.id.yMinus, 1);
		// Waiting for a nonzero angle makes sure the tap has something to reset.
		waitFor(() -> speeds().equals("addRotateZ:5 addRotateX:0 addRotateY:-5") && popuko.getRotation() > 0);
		popuko.performClick();
		assertEquals(View.VISIBLE, visibility(R.id.bita));
		waitFor(() -> speeds().equals("addRotateZ:0 addRotateX:0 addRotateY:0"));
		assertEquals(0, popuko.getRotation(), 0);
		assertEquals(0, popuko.getRotationY(), 0);
	}// tapResetsAnglesAndSpeeds

	@Test
	public void longPressSwitchesTheStillCharacterElseTheTapResets() throws Exception {
		// Twice the platform's long-press timeout, so the held touch surely counts as a long
		// press.
		long longPress = 2 * ViewConfiguration.getLongPressTimeout();
		touch(popuko, longPress);
		assertEquals(R.drawable.pipimi, shadowOf(popuko.getDrawable()).getCreatedFromResId());
		touch(popuko, longPress);
		assertEquals(R.drawable.popuko, shadowOf(popuko.getDrawable()).getCreatedFromResId());
		// Once a speed is set, the same long press acts as a tap: the picture stays popuko and
		// bita shows as for a reset.
		click(R.id.zPlus, 1);
		touch(popuko, longPress);
		assertEquals(R.drawable.popuko, shadowOf(popuko.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, visibility(R.id.bita));
	}// longPressSwitchesTheStillCharacterElseTheTapResets

	@Test
	public void eachTouchOfTheAdAreaTogglesTheStats() {
		// A hold of 0 makes a plain tap; the first hides all four stats, the second shows them
		// again.
		touch(activity.findViewById(R.id.adArea), 0);
		for (int id : new int[] {R.id.fpsView, R.id.addRotateZView, R.id.addRotateXView, R.id.addRotateYView}) {
			assertEquals(View.INVISIBLE, visibility(id));
		}
		touch(activity.findViewById(R.id.adArea), 0);
		assertEquals(View.VISIBLE, visibility(R.id.fpsView));
	}// eachTouchOfTheAdAreaTogglesTheStats

	@Test
	public void pauseEndsTheLoopAndResumeStartsAFreshOne() throws Exception {
		click(R.id.zPlus, 1);
		waitFor(() -> popuko.getRotation() > 0);
		// The loop thread is read from MainActivity's private field by reflection, before and
		// after each pause.
		java.lang.reflect.Field thread = MainActivity.class.getDeclaredField("thread");
		thread.setAccessible(true);
		Thread first = (Thread)thread.get(activity);
		controller.pause().resume();
		assertFalse(first.isAlive());
		Thread loop = (Thread)thread.get(activity);
		controller.pause();
		assertFalse(loop.isAlive());
		// Runs what the ended loop left posted, so the angle read next is final before resume.
		shadowOf(Looper.getMainLooper()).idle();
		float stopped = popuko.getRotation();
		controller.resume();
		waitFor(() -> popuko.getRotation() > stopped);
	}// pauseEndsTheLoopAndResumeStartsAFreshOne

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}// click

	/** Touches the middle of view through the window, as Android hands on a finger's events. */
	private void touch(View view, long holdMillis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		// Down and up share the gesture's down time; idling for holdMillis moves Robolectric's
		// clock so a long-press timer can fire between them.
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}// touch

	/** Runs what the loop posts to the main thread until condition holds; fails if it never does. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 2000 rounds of a 5 ms sleep, about ten seconds, giving the background loop time
		// while each round runs its posts.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rechecks after the last round, so a condition never met fails the test.
		assertTrue(condition.getAsBoolean());
	}// waitFor

	private String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}// text

	private String speeds() {
		// Z, X, Y order, space-joined, as the tests' expected strings read.
		return text(R.id.addRotateZView) + " " + text(R.id.addRotateXView) + " " + text(R.id.addRotateYView);
	}// speeds

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}// visibility
}// MainActivityTest
