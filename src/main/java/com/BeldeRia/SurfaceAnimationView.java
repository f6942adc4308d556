/*
 * Draws and drives the game on a SurfaceView. The constructor loads the throw sound and registers
 * surface and touch callbacks. surfaceCreated starts a DrawRunning thread with a main-thread
 * Handler, scales the hand and knife frames by GameUtil.beishu and starts music; surfaceDestroyed
 * stops the thread and pauses music. Dragging positions the hand, and releasing it throws a knife
 * by queueing a knife and a hand AnimationDraw on DrawRunning. setBackToMain must be called before
 * the Handler gets an end message, since it sets the end-game layout that the Handler shows.
 */
package com.BeldeRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

public class SurfaceAnimationView extends SurfaceView {

	/**
	 * Created lazily by PlayBgSound, paused by StopBgSound, and released and nulled by the
	 * activity's onDestroy; package-private so the activity can reach it.
	 */
	MediaPlayer BigSound; 
	
	/**
	 * Null until the first surfaceCreated and replaced on each later one; the touch handler checks
	 * for null for that reason.
	 */
	private DrawRunning drawRunning;
	public KnifeThrowActivity knifeThrowActivity;
	public Bitmap background;
	public Bitmap[] knife_fly;
	
	public Bitmap[] hand2;
	public Context myContext;
	public int width = 480;
	 

	/**
	 * Holds the throw sound, whose sample id is stored in soundPoolMap under key 1.
	 */
	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundPoolMap;
	public RelativeLayout end_game_UI;
	public ImageButton back_to_button;

	SurfaceHolder myholder;
	/**
	 * Music stream volume read once in the constructor and passed as both channel volumes for
	 * every effect, so later volume changes are not picked up.
	 */
	int streamVolume;

	// 增加一个构造函数，在res中的layout中的xml布局会自动调用，否则会出错
	public SurfaceAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
		// The view must be inflated by KnifeThrowActivity; any other context makes this cast
		// throw.
		this.knifeThrowActivity = (KnifeThrowActivity) context;

		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// SoundPool.load works asynchronously, so a throw made before loading finishes can play
		// silently.
		soundPoolMap.put(1, soundPool.load(myContext, R.raw.throwsound, 1));

		this.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				holder.setFixedSize(width, height);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				myholder = holder;
				// The Handler is created in the surface callback on the main thread, so
				// handleMessage can change view visibility; getInt returns 0 for a missing key, so
				// a message without "end_game" also shows the end screen.
				drawRunning = new DrawRunning(myholder, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bundle b = msg.getData(); 
						 
						int end_game = b.getInt("end_game");
						if (end_game == 0) {
							end_game_UI.setVisibility(SurfaceView.VISIBLE);
							StopBgSound();
							Log.e("recive", "recive");
						}
					}
				}, myContext);
				 

				// Hand art is 320 by 530 at scale 1; with beishu 2 it becomes 640 by 1060.
				hand2 = new Bitmap[1];
				 hand2[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.hand_2),
		                    (int) (320 * GameUtil.beishu), (int) (530 * GameUtil.beishu), true);
				 
				// Frames 0 to 8 shrink from 64x256 to 32x128 in steps of 4x16, frames 9 to 15 stay
				// at 32x128, and frames 16 to 25 reuse the first five images at 32x128. There are
				// 26 frames, matching the divisor of 26 used for each throw's per-step offsets.
				knife_fly = new Bitmap[26];
				knife_fly[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_1),
	                    (int) (64 * GameUtil.beishu), (int) (256 * GameUtil.beishu), true);
				knife_fly[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_2),
	                    (int) (60 * GameUtil.beishu), (int) (240 * GameUtil.beishu), true);
				knife_fly[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_3),
	                    (int) (56 * GameUtil.beishu), (int) (224 * GameUtil.beishu), true);
				knife_fly[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_4),
	                    (int) (52 * GameUtil.beishu), (int) (208 * GameUtil.beishu), true);
				knife_fly[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (48 * GameUtil.beishu), (int) (192 * GameUtil.beishu), true);
				knife_fly[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_6),
	                    (int) (44 * GameUtil.beishu), (int) (176 * GameUtil.beishu), true);
				knife_fly[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_7),
	                    (int) (40 * GameUtil.beishu), (int) (160 * GameUtil.beishu), true);
				knife_fly[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_8),
	                    (int) (36 * GameUtil.beishu), (int) (144 * GameUtil.beishu), true);
				knife_fly[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_9),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_10),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[10] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_11),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[11] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_12),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[12] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_13),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[13] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_14),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[14] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_15),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[15] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_16),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				
				knife_fly[16] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_1),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[17] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_2),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[18] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_3),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[19] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_4),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[20] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[21] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[22] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[23] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[24] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true);
				knife_fly[25] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.knifefly_5),
	                    (int) (32 * GameUtil.beishu), (int) (128 * GameUtil.beishu), true); 
				  
				// Music only starts when Setting.music is on; after StopBgSound paused it,
				// PlayBgSound resumes the same player.
				new Thread(drawRunning).start();
				if (Setting.music) {
					PlayBgSound();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The empty synchronized block returns only once no other thread holds the
				// holder's monitor.
				drawRunning.stopDrawing();

				StopBgSound();
				synchronized (holder) {

				}

			}
		});
		// ACTION_DOWN does nothing; the hand appears only once the finger moves.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (drawRunning != null) {
						// The hand is drawn 150 scaled pixels left of and below the finger.
						drawRunning.hand_postion_X = event.getX()-150*GameUtil.beishu;
						drawRunning.drawHand=true;
						drawRunning.hand_postion_Y = event.getY()+150*GameUtil.beishu;

						// Once the game is over, any drag calls GameUtil.saveParams and ends the
						// whole process.
						if (!drawRunning.gameCon) {

							GameUtil.saveParams(myContext);
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (drawRunning != null) {
						drawRunning.drawHand=false;
						// A throw needs a knife left and a running game; the last knife still
						// flies, but ends the game; its points are recorded when it lands.
						if (drawRunning.numbeOfKnife_int > 0&&drawRunning.gameCon) {
							// Sound key 1 is the throw sound; loop 0 plays it once.
							play(1,0);
							drawRunning.numbeOfKnife_int--;
							if (drawRunning.numbeOfKnife_int <= 0) {
								drawRunning.gameCon = false;
								// Copying the score and saving here updates the board's best as
								// soon as the last knife is thrown, not only in onPause.
								Setting.score = drawRunning.score;
								Setting.saveResult();
							}
							drawRunning.isKnifeChuSHou = true;
							 
	
							// The knife leaves from a point offset 22 scaled pixels right of and
							// 148 above the hand position.
							float yuanlaiX = (drawRunning.hand_postion_X + 22*GameUtil.beishu);
							float yuanlaiY = (drawRunning.hand_postion_Y - 148*GameUtil.beishu);
							// Each step covers one twenty-sixth of the path to (w, h -
							// 100*beishu). For w=1920, h=1080, beishu=3.375 and a start of (400,
							// 300), every_X = 1520/26 ≈ 58.46 and every_Y = (742.5 - 300)/26 ≈
							// 17.02.
							float every_X=(GameUtil.w-yuanlaiX)/26;
							float every_Y=(GameUtil.h-100*GameUtil.beishu-yuanlaiY)/26;
							 drawRunning.addAnimationDraw(new AnimationDraw(
										yuanlaiX, yuanlaiY,knife_fly,10L,false,3, GameUtil.w, GameUtil.h-100*GameUtil.beishu,every_X,every_Y));
						        // The hand animation uses a fixed 30-scaled-pixel step toward
						        // (260*beishu, h - 100*beishu) instead of a path split into 26
						        // steps.
						        every_X=30f*GameUtil.beishu;
						        every_Y=30f*GameUtil.beishu;
								 
						    	 drawRunning.addAnimationDraw(new AnimationDraw(
											yuanlaiX, yuanlaiY,hand2,10L,true,4, 260*GameUtil.beishu, GameUtil.h-100*GameUtil.beishu,every_X,every_Y));

						}

					}
				}
				// Returning true consumes every event, so move and up events keep arriving after
				// the down event.
				return true;
			}
		});
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Returns null before the first surfaceCreated.
	 */
	public DrawRunning getThread() {
		return drawRunning;
	}

	public void creatBackGround(int with) {
		width = with;

	}

	/**
	 * Both branches set volume 2 and looping; after onDestroy nulls the player, a new one is
	 * created and starts from the beginning.
	 */
	public void PlayBgSound() {

		if (BigSound != null) {
			BigSound.setVolume(2, 2);
			if (!BigSound.isPlaying()) {
				BigSound.setLooping(true);
				BigSound.start();
			}
		} else {
			BigSound = MediaPlayer.create(myContext, R.raw.music);
			BigSound.setVolume(2, 2);
			if (!BigSound.isPlaying()) {
				BigSound.setLooping(true);
				BigSound.start();
			}
		}
	}

	public void StopBgSound() {
		if (BigSound != null) {
			// Does nothing without a player or when it is idle; pausing, unlike stop, lets
			// PlayBgSound's start() resume the player.
			if (BigSound.isPlaying()) {
				BigSound.pause();
			}
		}

	}

	/**
	 * Only key 1 is loaded; uLoop 0 plays once, priority is 1 and playback rate 1f is normal
	 * speed.
	 */
	public void play(int sound, int uLoop) {
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				uLoop, 1f);
	}

	/**
	 * Hides the end-game layout until the Handler shows it; its button ends the process rather
	 * than finishing the activity.
	 */
	public void setBackToMain(RelativeLayout myrela, ImageButton mybutton) {
		end_game_UI = myrela;
		end_game_UI.setVisibility(SurfaceView.INVISIBLE);
		back_to_button = mybutton;
		back_to_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Casts a ray from the point to the right and counts edge crossings, with edges wrapping from
	 * the last vertex to the first. For the square (0,0),(10,0),(10,10),(0,10), point (5,5)
	 * crosses only the edge at x=10, giving 1 crossing, so it is inside; point (15,5) crosses
	 * none, so it is outside. An empty list gives false.
	 */
	public boolean PtInPolygon(float px, float py, List<PointDraw> pointDrawsList) {
		int nCross = 0;
		for (int i = 0; i < pointDrawsList.size(); i++) {

			PointDraw p1 = pointDrawsList.get(i);
			PointDraw p2 = pointDrawsList.get((i + 1) % pointDrawsList.size());
			// 求解 y=p.y 与 p1 p2 的交点
			if (p1.y == p2.y) // p1p2 与 y=p0.y平行
				continue;
			if (py < Math.min(p1.y, p2.y)) // 交点在p1p2延长线上
				continue;
			// The half-open range [min, max) counts a vertex shared by two edges only once.
			if (py >= Math.max(p1.y, p2.y)) // 交点在p1p2延长线上
				continue;

			// 求交点的 X 坐标
			double x = (double) (py - p1.y) * (p2.x - p1.x) / (p2.y - p1.y)
					+ p1.x;
			if (x > px) // 只统计单边交点
				nCross++;
		}
		// 单边交点为偶数，点在多边形之外
		return ((nCross % 2) == 1);
	}

}
