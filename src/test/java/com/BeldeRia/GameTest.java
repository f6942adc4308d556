/*
 * Drives the game screen through GameHost, one frame at a time, into a bitmap. It checks the
 * result by reading pixels, the score, the knife count, sound playbacks and the saved best
 * results. A few tests call Setting.saveResult, AnimationDraw, KnifeOnBoardAnimationDraw and
 * PtInPolygon directly. Setting's static values carry over between tests, so setUp resets them,
 * and each game is reached through play(), which also sets the cx, cy and b that the wheel
 * coordinates rely on.
 */
package com.BeldeRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * ARGB colours compared exactly with Bitmap.getPixel results; each has alpha FF, so only fully
	 * opaque pixels match.
	 */
	private static final int KNIFE = 0xFFFF00FF, YELLOW = 0xFFFFFF00, RED = 0xFFFF0000,
			BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;
	/**
	 * The game in use, or null until play() runs; cx, cy and b are refreshed by each play()
	 * because GameUtil's sizes and scale are read after the game screen exists.
	 */
	private GameHost host;
	private float cx, cy, b;

	@Before
	public void setUp() {
		// Setting is static, so without this a board, speed, music choice or best score from an
		// earlier test would leak into the next one.
		GameHost.reset();
	}

	@After
	public void tearDown() {
		// Tests that never call play() leave host null.
		if (host != null) {
			host.destroy();
		}
	}

	private GameHost play(int board) {
		// Lets one test open several boards in turn, giving up the previous surface before the new
		// game takes its place.
		if (host != null) {
			host.destroy();
		}
		// Set before the start screen is built, so Play opens the game on this board.
		Setting.yuanpan = board;
		host = GameHost.play(Robolectric.buildActivity(FirstActivity.class).setup().get());
		cx = GameUtil.w / 2;
		// Half the wheel bitmap's height rather than the screen's, because GameHost.onScreen turns
		// points about this centre.
		cy = host.game.zhuanpan[0].getHeight() / 2;
		b = GameUtil.beishu;
		return host;
	}

	/** The colour at the wheel's own point (x, y), as the last frame drew it. */
	private int onWheel(float x, float y) {
		// Turns the wheel-frame point by the current totalRote; at totalRote 0 the point comes
		// back unchanged.
		float[] p = host.onScreen(x, y, host.game.totalRote);
		return host.pixel(p[0], p[1]);
	}

	/**
	 * Counts how often a pool played one raw resource; the throw sound goes through the view's
	 * pool and the hit sound through the game's pool.
	 */
	private int plays(int rawId, android.media.SoundPool pool) {
		return shadowOf(pool).getResourcePlaybacks(rawId).size();
	}

	@Test
	public void gameScreenIsFullScreenScaledFromItsHeightWithTheChosenBoard() throws Exception {
		play(1);
		assertTrue((host.activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The scale is expected to be 2 (a height of 640 over a base of 320), so every wheel
		// offset below is multiplied by b.
		assertEquals(640 / 320f, GameUtil.beishu, 0);
		List<String> ad = new ArrayList<String>();
		// The ad load reports failure at once, so the only logged event is onAdFailedToLoad and no
		// ad covers the screen.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MahJongGaiBangActivity---")) {
			ad.add(item.msg);
		}
		assertEquals(Arrays.asList("onAdFailedToLoad"), ad); // requested, nothing shown
		// The bitmap holds nothing until the first frame is posted.
		host.frame();
		assertEquals(YELLOW, onWheel(238 * b, 87 * b));
		assertEquals(GREEN, onWheel(376 * b, 145 * b));

		// Board 2 has a yellow station 120b right of the centre, white 14b below it and blue 120b
		// below the centre.
		play(2).frame();
		assertEquals(YELLOW, onWheel(cx + 120 * b, cy));
		assertEquals(WHITE, onWheel(cx + 120 * b, cy + 14 * b));
		assertEquals(BLUE, onWheel(cx, cy + 120 * b));

		play(3).frame();
		// Going outward from a point 80b right of the centre, the offsets 0, 16, 24, 32 and 39
		// (times b) land on yellow, red, blue, green and the white rim.
		int[] rings = { YELLOW, RED, BLUE, GREEN, WHITE };
		int[] at = { 0, 16, 24, 32, 39 };
		for (int i = 0; i < rings.length; i++) {
			assertEquals(rings[i], onWheel(cx + 80 * b, cy + at[i] * b));
		}
	}

	@Test
	public void throwFliesLandsAndScores() throws Exception {
		play(2).frame();
		// Down and move without an up show the hand; with b = 2 the pixel read is at (900 - 300 +
		// 10, 310) = (610, 310).
		host.touch(MotionEvent.ACTION_DOWN, 900, 300);
		host.touch(MotionEvent.ACTION_MOVE, 900, 300);
		host.frame();
		assertEquals(0xFFF1C27D, host.pixel(900 - 150 * b + 10, 310)); // the hand

		// yellow, the first target: 8 points and the knife back
		float[] p = host.atLanding(cx + 120 * b, cy);
		assertEquals(28, host.throwAt(p[0], p[1])); // 26 flight frames, then the landing
		assertEquals(1, plays(R.raw.throwsound, host.view.soundPool));
		assertEquals(1, plays(R.raw.onit, host.game.soundPool));
		assertEquals(8, host.game.score);
		assertEquals(10, host.game.numbeOfKnife_int);
		assertEquals(KNIFE, host.pixel(p[0], p[1]));

		// a miss: one knife fewer, nothing sticks, nothing scores
		host.throwAt(cx - 200 * b, cy);
		assertEquals(2, plays(R.raw.throwsound, host.view.soundPool));
		assertEquals(1, plays(R.raw.onit, host.game.soundPool));
		assertEquals(8, host.game.score);
		assertEquals(9, host.game.numbeOfKnife_int);
		assertNotEquals(KNIFE, host.pixel(cx - 200 * b, cy));

		// a circle not of the target colour scores but gives no knife back
		boolean red = host.game.nowTarget != 3;
		double a = Math.toRadians(red ? 45 : 0);
		p = host.atLanding(cx + (float) (120 * b * Math.cos(a)), cy + (float) (120 * b * Math.sin(a)));
		host.throwAt(p[0], p[1]);
		assertEquals(red ? 12 : 16, host.game.score);
		assertEquals(8, host.game.numbeOfKnife_int);
	}

	@Test
	public void onBoardThreeEachRingAddsItsOwnPoints() throws Exception {
		play(3).frame();
		// Each landing is checked by the score difference, so earlier hits don't affect later
		// checks; the knife count is checked only after the first throw, on yellow.
		float[] at = { 8, 16, 24, 30, 39, 60 }; // yellow, red, blue, green, white rim, bare wheel
		int[] points = { 8, 4, 2, 1, 0, 0 };
		for (int i = 0; i < at.length; i++) {
			int before = host.game.score;
			float[] p = host.atLanding(cx + 80 * b, cy + at[i] * b);
			host.throwAt(p[0], p[1]);
			assertEquals("landing " + at[i], points[i], host.game.score - before);
			if (i == 0) {
				assertEquals(10, host.game.numbeOfKnife_int); // rings of every target colour hold it
			}
		}
	}

	@Test
	public void knifeSticksWhereItLandsWhileTheWheelTurns() throws Exception {
		play(2);
		// 150 frames turn the wheel well away from its start before the throws.
		for (int i = 0; i < 150; i++) {
			host.frame();
		}
		// Raw pixel offsets in all four quadrants around the centre; the knife must be drawn where
		// it landed, whatever angle the wheel has reached.
		float[][] hits = { { -100, -100 }, { 100, -100 }, { -100, 100 }, { 100, 100 } };
		for (float[] hit : hits) {
			host.throwAt(cx + hit[0], cy + hit[1]);
			assertEquals(KNIFE, host.pixel(cx + hit[0], cy + hit[1]));
		}
	}

	@Test
	public void knifeStraightBelowOrAboveTheCentreSticksThere() throws Exception {
		// Points on the vertical through the centre, where x - cx is zero.
		play(2).frame();
		host.throwAt(cx, cy + 50);
		assertEquals(KNIFE, host.pixel(cx, cy + 50));
		host.throwAt(cx, cy - 100);
		assertEquals(KNIFE, host.pixel(cx, cy - 100));
	}

	@Test
	public void lastKnifeEndsPlayItsPointsReachTheBestAndATouchSavesBeforeTheRestart() throws Exception {
		// 9 throws go off the wheel and the last lands on yellow: 8 points, which becomes board
		// 2's best.
		throwEveryKnifeTheLastOnYellow(2, 120);
		assertFalse(host.game.gameCon);
		assertEquals(8, host.game.score);
		assertEquals(8, Setting.best_result_2);

		// 9 misses plus the last throw make the 10 throw sounds; this up adds none.
		host.touch(MotionEvent.ACTION_UP, 900, 300); // no knife left: nothing
		assertEquals(0, host.game.numbeOfKnife_int);
		assertEquals(10, plays(R.raw.throwsound, host.view.soundPool));

		// Two frames that leave totalRote unchanged show that the wheel has stopped turning.
		host.frame();
		float rote = host.game.totalRote;
		host.frame();
		assertEquals(rote, host.game.totalRote, 0); // the wheel stands
		// With b = 2 the area searched is x 80 to 600 and y 340 to 400, for any black pixel.
		assertTrue(drawn(0xFF000000, 40 * b, 170 * b, 300 * b, 200 * b)); // TOUCH RESTART

		// After game over, a touch writes the best score to the knifethrow preferences and kills
		// the process.
		host.touch(MotionEvent.ACTION_MOVE, 900, 300);
		assertEquals(8, RuntimeEnvironment.getApplication()
				.getSharedPreferences("knifethrow", Context.MODE_PRIVATE).getInt("best_result_2", 0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Throws every knife but the last off the wheel, then the last onto the yellow station at r. */
	private void throwEveryKnifeTheLastOnYellow(int board, float r) throws InterruptedException {
		play(board).frame();
		// Throws off the wheel until exactly one knife is left.
		while (host.game.numbeOfKnife_int > 1) {
			host.throwAt(cx - 200 * b, cy);
		}
		host.game.nowTarget = 3; // red: board 2's yellow station gives no knife back
		float[] p = host.onScreen(cx + r * b, cy, host.game.totalRote); // the last throw stops the wheel
		host.throwAt(p[0], p[1]);
	}

	/**
	 * Scans a rectangle whose left and top are inclusive and whose right and bottom are exclusive;
	 * it returns false when any side is empty or no pixel matches.
	 */
	private boolean drawn(int color, float left, float top, float right, float bottom) {
		for (int x = (int) left; x < right; x++) {
			for (int y = (int) top; y < bottom; y++) {
				if (host.screen.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void knifeInsideTheFigureEndsPlayOnBoardOne() throws Exception {
		play(1).frame();
		// A yellow hit scores 8 and returns the knife, so the count stays 10 and play goes on.
		float[] p = host.atLanding(238 * b, 87 * b); // yellow, outside the figure
		host.throwAt(p[0], p[1]);
		assertTrue(host.game.gameCon);
		p = host.atLanding(cx, cy + 10 * b); // inside the figure
		host.throwAt(p[0], p[1]);
		assertFalse(host.game.gameCon);
		assertEquals(8, Setting.best_result_1);

		host.touch(MotionEvent.ACTION_UP, 900, 300); // after game over: nothing
		// The throw into the figure used the tenth knife, leaving 9, and the up after game over
		// starts no flight.
		assertEquals(9, host.game.numbeOfKnife_int);
		assertFalse(host.game.isKnifeChuSHou);
	}

	@Test
	public void saveResultKeepsOnlyAHigherScoreOfBoardsOneToThree() {
		// Board 3 keeps the higher of the two scores: 4 leaves the best at 5 and 6 replaces it.
		// Board 4 changes none of the three bests.
		Setting.yuanpan = 3;
		Setting.best_result_3 = 5;
		Setting.score = 4;
		Setting.saveResult();
		assertEquals(5, Setting.best_result_3);
		Setting.score = 6;
		Setting.saveResult();
		assertEquals(6, Setting.best_result_3);
		Setting.yuanpan = 4;
		Setting.score = 9;
		Setting.saveResult();
		assertEquals(0, Setting.best_result_1 + Setting.best_result_2);
		assertEquals(6, Setting.best_result_3);
	}

	@Test
	public void bestScoreOfAGameShowsOnTheNextStartScreenAndNoOtherBoardTakesIt() throws Exception {
		// A board 3 game scoring 8; pausing the game screens must not write a result for board 1,
		// which was never played.
		throwEveryKnifeTheLastOnYellow(3, 80);
		host.controller.pause();
		play(1).controller.pause(); // a game screen left without a throw
		assertEquals(0, Setting.best_result_1);

		// Clearing the statics makes the start screen load from preferences, and a left arrow from
		// board 1 goes to board 3, where the saved 8 shows.
		Setting.best_result_3 = 0; // a new process
		Setting.yuanpan = 1;
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.left_jiantou).performClick();
		assertEquals("8", ((TextView) first.findViewById(R.id.best_result)).getText().toString());
	}

	@Test
	public void backKeyAsksOnceThenExitLeavesAndNoStays() {
		play(1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A repeat of the same key (repeat count 1) must not open a second dialog.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The positive button leaves the activity running, and the negative one finishes it; the
		// looper runs before each check so the click's queued work has happened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(host.activity.isFinishing());

		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void endOfGamePanelShowsOnStatesOneAndTwoAndItsButtonLeaves() {
		play(1);
		RelativeLayout panel = new RelativeLayout(host.activity);
		ImageButton button = new ImageButton(host.activity);
		// The panel starts hidden, and a state change shows it only once the main looper has run.
		host.view.setBackToMain(panel, button);
		assertEquals(View.INVISIBLE, panel.getVisibility());

		host.game.setState(3, "other");
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// State 1 shows the panel and stops the music; state 2 shows it again even with a null
		// message.
		host.game.setState(1, "end");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(host.view.BigSound.isPlaying());
		panel.setVisibility(View.INVISIBLE);
		host.game.setState(2, null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, panel.getVisibility());

		button.performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void animationDrawRepeatsEndsAndMovesTypeThreeBack() throws Exception {
		Bitmap f0 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap f1 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap[] frames = { f0, f1 };
		// Frames last 10 ms and each call comes 12 ms after the last. The one-shot animation gives
		// f0, f0, f1 and then null, while the looping one wraps back to f0.
		AnimationDraw once = new AnimationDraw(0, 0, frames, 10L, false, 3, 100, 50, 10, 5);
		AnimationDraw loop = new AnimationDraw(0, 0, frames, 10L, true, 1, 100, 50, 10, 5);
		Bitmap[] onceSeen = new Bitmap[4], loopSeen = new Bitmap[4];
		for (int i = 0; i < 4; i++) {
			onceSeen[i] = once.nextFrame();
			loopSeen[i] = loop.nextFrame();
			Thread.sleep(12);
		}
		assertEquals(Arrays.asList(f0, f0, f1, null), Arrays.asList(onceSeen));
		assertEquals(Arrays.asList(f0, f0, f1, f0), Arrays.asList(loopSeen));
		// Type 3 ends with its start moved from (100, 50) to (80, 40); type 1 keeps from_x at 100.
		assertEquals(80, once.from_x, 0);
		assertEquals(40, once.from_y, 0);
		assertEquals(100, loop.from_x, 0);
	}

	@Test
	public void knifeOnBoardRepeatsOrEnds() throws Exception {
		Bitmap f0 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// With one frame and a count of 2, the one-shot draw returns null on the third call, while
		// the looping draw keeps returning f0.
		KnifeOnBoardAnimationDraw once = new KnifeOnBoardAnimationDraw(0, 0, new Bitmap[] { f0 }, 10L, false, 2);
		KnifeOnBoardAnimationDraw loop = new KnifeOnBoardAnimationDraw(0, 0, new Bitmap[] { f0 }, 10L, true, 2);
		for (int i = 0; i < 2; i++) {
			assertSame(f0, once.nextFrame());
			assertSame(f0, loop.nextFrame());
			Thread.sleep(12);
		}
		assertNull(once.nextFrame());
		assertSame(f0, loop.nextFrame());
	}

	@Test
	public void ptInPolygonCountsCrossingsOnBothSides() {
		// play(1) provides both the game and the view, and the same cases are run on each.
		play(1);
		List<PointDraw> square = Arrays.asList(new PointDraw(0, 0), new PointDraw(10, 0),
				new PointDraw(10, 10), new PointDraw(0, 10));
		List<PointDraw> triangle = Arrays.asList(new PointDraw(0, 0), new PointDraw(10, 5),
				new PointDraw(0, 10));
		List<PointDraw> none = new ArrayList<PointDraw>();
		assertTrue(host.game.PtInPolygon(5, 5, square));
		assertFalse(host.game.PtInPolygon(15, 5, square));
		// The ray from (2, 5) passes through the triangle's corner (10, 5), where two edges meet;
		// it must give one crossing, so the point is inside.
		assertTrue(host.game.PtInPolygon(2, 5, triangle)); // a corner on the ray counts once
		// With no corners there are no crossings, so the answer is outside.
		assertFalse(host.game.PtInPolygon(5, 5, none));
		assertTrue(host.view.PtInPolygon(5, 5, square));
		assertFalse(host.view.PtInPolygon(15, 5, square));
		assertTrue(host.view.PtInPolygon(2, 5, triangle));
		assertFalse(host.view.PtInPolygon(5, 5, none));
	}
}
