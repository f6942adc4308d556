/*
 * Drives the start screen: Play opening the game, the saved best scores, the board arrows, the
 * speed buttons, the music switch, the setting and help panels, and the back key. The tests write
 * to the same knifethrow preferences the screen reads, so values committed before start() are what
 * the screen shows. setUp resets Setting's statics, and start() must run before the click, image,
 * text and shown helpers. Tests that open the game keep it in host so tearDown can give up its
 * surface.
 */
package com.BeldeRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
	/**
	 * Index i holds the button for speed i + 1.
	 */
	private static final int[] SUDU = { R.id.sudu_btn_1, R.id.sudu_btn_2, R.id.sudu_btn_3,
			R.id.sudu_btn_4, R.id.sudu_btn_5 };
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("knifethrow", Context.MODE_PRIVATE);
	private ActivityController<FirstActivity> controller;
	private FirstActivity first;
	private GameHost host;

	@Before
	public void setUp() {
		GameHost.reset();
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.destroy();
		}
	}

	private void start() {
		controller = Robolectric.buildActivity(FirstActivity.class).setup();
		first = controller.get();
	}

	private void click(int id) {
		first.findViewById(id).performClick();
	}

	/**
	 * Images are compared by the resource id they were created from, not by their pixels.
	 */
	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private int image(int id) {
		return res(((ImageView) first.findViewById(id)).getDrawable());
	}

	private String text(int id) {
		return ((TextView) first.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return first.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void playOpensTheGameWhichDrawsAFrame() throws Exception {
		start();
		click(R.id.play_btn);
		// Play starts KnifeThrowActivity by intent, and GameHost builds the game from that same
		// intent.
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(KnifeThrowActivity.class.getName(), intent.getComponent().getClassName());

		host = new GameHost(intent);
		host.frame();
		assertEquals(0xFF2E6B3A, host.pixel(GameUtil.w - 5, GameUtil.h - 5)); // game_bg
		assertEquals(0xFFD38B3C, host.pixel(GameUtil.w / 2, 10)); // board 1's wheel
	}

	@Test
	public void startShowsTheSavedSettingsAndMusicChoiceIsSavedOnPause() {
		// Speed 3 must select the third button, at index 2, and only that one.
		prefs.edit().putInt("best_result_1", 7).commit();
		Setting.sudu = 3;
		start();
		assertEquals("7", text(R.id.best_result));
		for (int i = 0; i < SUDU.length; i++) {
			assertEquals(i == 2 ? R.drawable.sudu_btn_selected : R.drawable.sudu_btn,
					res(first.findViewById(SUDU[i]).getBackground()));
		}
		assertEquals(R.drawable.music_on, image(R.id.music_btn));

		click(R.id.music_btn);
		assertFalse(Setting.music);
		assertEquals(R.drawable.music_off, image(R.id.music_btn));
		// Pausing saves the music choice; with Setting.music forced back to true, a fresh start
		// must read false again from preferences.
		controller.pause();

		Setting.music = true; // a new process
		start();
		assertFalse(Setting.music);
		assertEquals(R.drawable.music_off, image(R.id.music_btn));
		click(R.id.music_btn);
		assertTrue(Setting.music);
		assertEquals(R.drawable.music_on, image(R.id.music_btn));
	}

	@Test
	public void arrowsCycleTheBoardsWithTheirPictureAndBestScore() {
		prefs.edit().putInt("best_result_1", 11).putInt("best_result_2", 22)
				.putInt("best_result_3", 33).commit();
		start();
		int r = R.id.right_jiantou, l = R.id.left_jiantou;
		// Each row gives the arrow, then the board, picture and best score it must show. Right
		// goes from board 1 to 2, 3 and back to 1; left goes 3, 2, 1.
		int[][] steps = { { r, 2, R.drawable.yuanpan_2, 22 }, { r, 3, R.drawable.yuanpan_1, 33 },
				{ r, 1, R.drawable.yuanpan_3, 11 }, { l, 3, R.drawable.yuanpan_1, 33 },
				{ l, 2, R.drawable.yuanpan_2, 22 }, { l, 1, R.drawable.yuanpan_3, 11 } };
		for (int[] step : steps) {
			click(step[0]);
			assertEquals(step[1], Setting.yuanpan);
			assertEquals(step[2], image(R.id.yuanpan));
			assertEquals(String.valueOf(step[3]), text(R.id.best_result));
		}

		// From an out-of-range board, right then left leaves Setting.yuanpan at 4 but shows the
		// picture and best score stored for board 1.
		Setting.yuanpan = 4;
		click(R.id.right_jiantou);
		click(R.id.left_jiantou);
		assertEquals(4, Setting.yuanpan);
		assertEquals(R.drawable.yuanpan_3, image(R.id.yuanpan));
		assertEquals("11", text(R.id.best_result));
	}

	@Test
	public void speedButtonSelectsOnlyItselfAndTurnsTheWheelThatFast() throws Exception {
		start();
		click(R.id.sudu_btn_4);
		assertEquals(4, Setting.sudu);
		for (int i = 0; i < SUDU.length; i++) {
			assertEquals(i == 3 ? R.drawable.sudu_btn_selected : R.drawable.sudu_btn,
					res(first.findViewById(SUDU[i]).getBackground()));
		}

		host = GameHost.play(first);
		host.frame();
		float before = host.game.totalRote;
		host.frame();
		// At speed 4 totalRote falls by 4 × 0.3 = 1.2 degrees a frame; adding 360 before % 360
		// covers a wrap past zero, e.g. 0.5 then 359.3 gives 1.2.
		assertEquals(4 * 0.3f, (before - host.game.totalRote + 360) % 360, 1e-3);
	}

	@Test
	public void musicPlaysInTheGameOnlyWhenOnAndComesBackWithTheSurface() throws Exception {
		start();
		click(R.id.music_btn);
		host = GameHost.play(first);
		// With music off, no player is created at all.
		assertNull(host.view.BigSound);
		host.destroy();

		click(R.id.music_btn);
		host = GameHost.play(first);
		MediaPlayer music = host.view.BigSound;
		assertTrue(music.isPlaying());
		// Makes the player fail on calls made in the wrong state, as a device's player does, so
		// the stop and restart below are checked as real transitions.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		host.destroy();
		assertFalse(music.isPlaying());
		host.create();
		assertTrue(music.isPlaying());
	}

	@Test
	public void panelsOpenAndCloseByTheirButtonsAndTheBackKey() {
		start();
		click(R.id.setting_btn);
		assertFalse(shown(R.id.setting_layout));
		// The panel is revealed by an animation, so it becomes visible only after the looper has
		// run for a second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the reveal animation ends
		assertTrue(shown(R.id.setting_layout));
		assertFalse(shown(R.id.help_layout));
		click(R.id.back_btn_setting);
		assertFalse(shown(R.id.setting_layout));

		click(R.id.help_btn);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shown(R.id.help_layout));
		assertFalse(shown(R.id.setting_layout));
		click(R.id.back_btn_help);
		assertFalse(shown(R.id.help_layout));

		click(R.id.setting_btn);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(R.id.help_btn);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Each back press closes the open panel, the setting panel first; only when none is open
		// does it finish the activity.
		back();
		assertFalse(shown(R.id.setting_layout));
		assertTrue(shown(R.id.help_layout));
		back();
		assertFalse(shown(R.id.help_layout));
		assertFalse(first.isFinishing());
		back();
		assertTrue(first.isFinishing());
	}

	private void back() {
		// Down and up are both sent so the activity sees a complete key press.
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void moreOnlyPlaysTheClick() {
		start();
		click(R.id.more_btn);
		// More plays the click sound, starts no activity and opens neither panel.
		assertTrue(shadowOf(first.soundPool).wasResourcePlayed(R.raw.click));
		assertNull(shadowOf(first).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(shown(R.id.setting_layout));
		assertFalse(shown(R.id.help_layout));
	}

	@Test
	public void reviewFlagIsFalseUntilSaved() {
		Context c = RuntimeEnvironment.getApplication();
		// The flag reads false on a fresh install and true once savePinglun has run.
		assertFalse(GameUtil.getPinglun(c));
		GameUtil.savePinglun(c);
		assertTrue(GameUtil.getPinglun(c));
	}
}
