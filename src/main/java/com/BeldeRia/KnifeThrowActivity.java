/*
 * Runs the knife-throwing game screen. onCreate makes the window full-screen with the screen kept
 * on, inflates the layout, and stores the display size and a scale factor in GameUtil's static
 * fields, which the game view later uses to size its bitmaps. It also resets the shared score and
 * requests an interstitial ad that is shown the moment it loads. The back key asks before
 * finishing. onPause records the best result and calls GameUtil.saveParams, and onDestroy frees
 * the game view's audio.
 */
package com.BeldeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class KnifeThrowActivity extends Activity {
	private SurfaceAnimationView newSurface;
	private DisplayMetrics dm;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.main);

		// The game view's constructor already ran inside setContentView; its surfaceCreated, which
		// scales bitmaps by beishu, only runs once the window is shown, after onCreate has set the
		// GameUtil sizes below.
		newSurface = (SurfaceAnimationView) findViewById(R.id.knightmareView);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		GameUtil.w = dm.widthPixels;
		GameUtil.h = dm.heightPixels;
		// Scale relative to a 320-pixel-tall layout; a display 1080 pixels high gives 1080/320 =
		// 3.375, so 64-pixel art is drawn 216 pixels wide.
		GameUtil.beishu=GameUtil.h/320f;
		// Setting is static and outlives the activity within the process, so a new screen starts
		// from zero.
		Setting.score = 0;
		
		interstitialAd = new InterstitialAd(KnifeThrowActivity.this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.e("MahJongGaiBangActivity---", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.e("MahJongGaiBangActivity---", "onAdFailedToLoad");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();

				Log.e("MahJongGaiBangActivity---", "onAdLeftApplication");
			}

			@Override
			public void onAdLoaded() {

				// Showing inside onAdLoaded puts the ad over the game as soon as the request
				// succeeds; on failure only a log line is written.
				interstitialAd.show();
				super.onAdLoaded();
				Log.e("MahJongGaiBangActivity---", "onAdLoaded");

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

				Log.e("MahJongGaiBangActivity---", "onAdOpened");

			}
		});
		
		interstitialAd.loadAd(new AdRequest.Builder().build());    

	}

	/**
	 * Only the first key-down of a back press (repeat count 0) opens the dialog, so holding the
	 * key does not stack dialogs; "No" just closes it and "Exit" finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				new AlertDialog.Builder(this)
						.setTitle("Do You Want Quit Now")
						.setMessage("Do You Want Quit Now")
						.setPositiveButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								})
						.setNegativeButton("Exit",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										KnifeThrowActivity.this.finish();
									}
								}).show();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * saveResult raises the current board's best from Setting.score before GameUtil.saveParams is
	 * called, so the updated best values are in place at that point.
	 */
	protected void onPause() {
		Setting.saveResult();
		GameUtil.saveParams(this);
		super.onPause();
	}

	protected void onDestroy() {
		// The game view's throw sound pool and music player hold native audio resources until
		// they are released; with no player left, a later surfaceDestroyed stops nothing.
		newSurface.soundPool.release();
		if (newSurface.BigSound != null) {
			newSurface.BigSound.release();
			newSurface.BigSound = null;
		}
		super.onDestroy();
	}

}
