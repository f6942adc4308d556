package com.BeldeRia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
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

	@Test
	public void playOpensTheGameWhichDrawsAFrame() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.play_btn).performClick();
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(KnifeThrowActivity.class.getName(), intent.getComponent().getClassName());

		host = new GameHost(intent);
		host.frame();
		assertEquals(0xFF2E6B3A, host.pixel(GameUtil.w - 5, GameUtil.h - 5)); // game_bg
		assertEquals(0xFFD38B3C, host.pixel(GameUtil.w / 2, 10)); // board 1's wheel
	}
}
