package com.BeldeRia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the system's part for the game screen: starts KnifeThrowActivity from the intent that
 * Play sent, hands its surface a holder whose canvas is the bitmap screen, and lets the drawing
 * thread draw one frame per frame() call.
 */
class GameHost implements InvocationHandler {
	final ActivityController<KnifeThrowActivity> controller;
	final KnifeThrowActivity activity;
	final SurfaceAnimationView view;
	final DrawRunning game;
	final Bitmap screen;
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class }, this);
	private final SurfaceHolder.Callback callback;
	private final Semaphore go = new Semaphore(0), posted = new Semaphore(0);

	GameHost(Intent playIntent) {
		controller = Robolectric.buildActivity(KnifeThrowActivity.class, playIntent).setup();
		activity = controller.get();
		view = (SurfaceAnimationView) activity.findViewById(R.id.knightmareView);
		screen = Bitmap.createBitmap((int) GameUtil.w, (int) GameUtil.h, Bitmap.Config.ARGB_8888);
		callback = shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
		callback.surfaceCreated(holder);
		game = view.getThread();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		if (method.getName().equals("lockCanvas")) {
			return go.tryAcquire(5, TimeUnit.MILLISECONDS) ? new Canvas(screen) : null;
		}
		if (method.getName().equals("unlockCanvasAndPost")) {
			posted.release();
		}
		return null;
	}

	/** The player's way in: Play on the start screen. */
	static GameHost play(FirstActivity first) {
		first.findViewById(R.id.play_btn).performClick();
		return new GameHost(shadowOf(first).getNextStartedActivity());
	}

	/** A fresh start, as a new process has it: Setting's defaults, and media that plays. */
	static void reset() {
		Setting.yuanpan = 1;
		Setting.score = 0;
		Setting.sudu = 1;
		Setting.music = true;
		Setting.best_result_1 = Setting.best_result_2 = Setting.best_result_3 = 0;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Lets the drawing thread draw one frame and waits until it is posted. */
	void frame() throws InterruptedException {
		go.release();
		assertTrue("frame posted", posted.tryAcquire(10, TimeUnit.SECONDS));
	}

	void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A drag and release whose knife lands at (x, y), then the frames of its flight. */
	int throwAt(float x, float y) throws InterruptedException {
		float b = GameUtil.beishu;
		touch(MotionEvent.ACTION_DOWN, x + 128 * b, y - 2 * b);
		touch(MotionEvent.ACTION_MOVE, x + 128 * b, y - 2 * b);
		touch(MotionEvent.ACTION_UP, x + 128 * b, y - 2 * b);
		int frames = 0;
		while (game.isKnifeChuSHou && frames < 100) {
			Thread.sleep(12); // one flight step per frame: a step needs more than 10 ms
			frame();
			frames++;
		}
		return frames;
	}

	/** Where the wheel's own point (x, y) is on screen with the wheel turned by rote degrees. */
	float[] onScreen(float x, float y, float rote) {
		double a = Math.toRadians(rote);
		float cx = GameUtil.w / 2, cy = game.zhuanpan[0].getHeight() / 2;
		return new float[] { (float) (cx + (x - cx) * Math.cos(a) - (y - cy) * Math.sin(a)),
				(float) (cy + (x - cx) * Math.sin(a) + (y - cy) * Math.cos(a)) };
	}

	/** Where the wheel's own point (x, y) will be when a knife thrown now lands, 28 frames on. */
	float[] atLanding(float x, float y) {
		return onScreen(x, y, game.totalRote - 28 * game.roteSpeed);
	}

	int pixel(float x, float y) {
		return screen.getPixel(Math.round(x), Math.round(y));
	}

	void destroy() {
		callback.surfaceDestroyed(holder);
	}

	/** The surface back again, as after the screen was off. */
	void create() {
		callback.surfaceCreated(holder);
	}
}
