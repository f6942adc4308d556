/*
 * Runs the game's render loop on its own thread. Each pass locks the SurfaceHolder canvas, draws
 * the spinning wheel, its score dots, thrown and stuck knives and the HUD, then posts the frame.
 * Game logic runs inside the same pass: the wheel angle totalRote changes each frame. When a
 * thrown knife's animation ends, its landing point is mapped back into the wheel's unrotated
 * frame, tested against the score dots and a polygon whose inside ends play, and scored. Callers
 * hand in new drawables through the add methods, which fill buffer lists under the object lock,
 * and each draw pass moves those buffers into its live list before iterating.
 */
package com.BeldeRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Runnable so its loop can run on a separate thread. Many fields are public and are
 * read every frame, so values other code sets, such as the hand position or drawHand, show up on
 * the next drawn frame.
 */
public class DrawRunning implements Runnable {

    /** Message handler used by thread */
    private Handler mHandler;

    /** Handle to the surface manager object we interact with */
    private SurfaceHolder surfaceHolder;

    public Bitmap mainBg;
    public Bitmap[] zhuanpan;
    public Bitmap hand1;
    public Bitmap[] knife_on;

    public Bitmap knife_number;
    public Bitmap knife_add;

    public Bitmap shadow;

    /**
     * Drawing position of the hand bitmap, multiplied by GameUtil.beishu like every other length
     * here; doDraw draws the hand 150 units above hand_postion_Y.
     */
    public float hand_postion_X = 100 * GameUtil.beishu;
    public float hand_postion_Y = 300 * GameUtil.beishu;

    /**
     * Number of knife icons drawn in the bottom row. A landing on a dot of the current target type
     * adds one, and a value of zero or below draws no icons.
     */
    public int numbeOfKnife_int = 10;

    /**
     * Degrees the wheel turns per drawn frame. It is read from Setting.sudu once, when the object
     * is made, so later changes to Setting.sudu do not reach this instance, and because it applies
     * per frame the speed on screen follows the frame rate.
     */
    public float roteSpeed = 0.3f * Setting.sudu;
    /**
     * Current wheel rotation in degrees, kept from 0 up to but not including 360. The wheel, every
     * score dot and every stuck knife are rotated by it around the wheel centre, which is
     * GameUtil.w / 2 and half the wheel bitmap height.
     */
    public float totalRote = 0f;
    //圆的旋转角度

    public int score = 0;
    /**
     * Current target type, 1 to 4; the HUD circle colour matches the layout dots of that type (1
     * yellow, 2 green, 3 red, 4 blue).
     */
    public int nowTarget = 1;

    private boolean running;
    private Context gameContext;
    /**
     * Live list that the draw pass iterates, paired with the buffer that addAnimationDraw fills
     * under the object lock. drawBasicAnimation moves the buffer in at the start of each pass, so
     * buffered adds never land during the iteration.
     */
    private List<AnimationDraw> animationDraws;
    private List<AnimationDraw> buffers;
    /**
     * Same live and buffer pairing for the score dots, merged by drawScoreAnimation.
     */
    private List<ScorePointDraw> scoreAnimationDraws;
    private List<ScorePointDraw> scoreBuffers;

    /**
     * Same pairing for knives stuck in the wheel, merged by drawBasicAnimation2.
     */
    private List<KnifeOnBoardAnimationDraw> knifeOnAnimationDraws;
    private List<KnifeOnBoardAnimationDraw> knifeOnBuffers;

    //声音池
    public SoundPool soundPool;
    //声音池中音乐存放位置
    public HashMap<Integer, Integer> soundPoolMap;
    //播放的音量
    int streamVolume;

    /**
     * The four colour paints fill the score dots and the target circle, so they must exist before
     * prepareImage builds the dots.
     */
    Paint paint_yellow;
    Paint paint_green;
    Paint paint_blue;
    Paint paint_red;
    Paint paint_black;
    Paint paint_white;

    /**
     * Vertices, in wheel-local coordinates, of the polygon that PtInPolygon tests. Only layout 1
     * fills it; for other layouts it stays empty and the test always returns false.
     */
    public List<PointDraw> pointDraws;

    /**
     * Count of frames drawn so far; it drives the blinking of the target hint.
     */
    public int drawTime = 0;

    /**
     * Runs on the caller's thread: it allocates the lists and paints, loads the sound and bitmaps,
     * and queues the chosen layout's drawables into the buffers, so the first frame drawn already
     * has the wheel and dots.
     */
    public DrawRunning(SurfaceHolder surfaceHolder, Handler handler, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.mHandler = handler;
        this.gameContext = context;

        animationDraws = new ArrayList<AnimationDraw>();
        buffers = new ArrayList<AnimationDraw>();
        scoreAnimationDraws = new ArrayList<ScorePointDraw>();
        scoreBuffers = new ArrayList<ScorePointDraw>();
        knifeOnAnimationDraws = new ArrayList<KnifeOnBoardAnimationDraw>();
        knifeOnBuffers = new ArrayList<KnifeOnBoardAnimationDraw>();


        pointDraws = new ArrayList<PointDraw>();

        paint_yellow = new Paint();
        paint_yellow.setColor(Color.YELLOW);
        paint_yellow.setAntiAlias(true);
        paint_green = new Paint();
        paint_green.setColor(Color.GREEN);
        paint_green.setAntiAlias(true);
        paint_blue = new Paint();
        paint_blue.setColor(Color.BLUE);
        paint_blue.setAntiAlias(true);
        paint_red = new Paint();
        paint_red.setColor(Color.RED);
        paint_red.setAntiAlias(true);

        paint_black = new Paint();
        paint_black.setColor(Color.BLACK);
        paint_black.setAntiAlias(true);
        paint_black.setTextSize(36 * GameUtil.beishu);
        paint_black.setFakeBoldText(true);

        paint_white = new Paint();
        paint_white.setColor(Color.WHITE);
        paint_white.setTextSize(22 * GameUtil.beishu);
        paint_white.setFakeBoldText(true);
        paint_white.setShadowLayer(2, 2, 2, Color.BLACK);


        // Up to 100 streams may play at once; the single sound loaded here under key 1 is played
        // by play(1, 0) each time a knife sticks.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        //获取音量
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once here, so later volume changes do not update streamVolume, which play passes as
        // both left and right volume.
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundPoolMap.put(1, soundPool.load(gameContext, R.raw.onit, 1));

        // Must stay after the paints are created, since the dots it builds are handed the paint
        // fields; called earlier, it would hand them null.
        prepareImage(gameContext);
        // run() loops while this stays true; stopDrawing clears it.
        running = true;
    }

    /**
     * Plays a sound by its soundPoolMap key at priority 1 and normal rate, and uLoop goes straight
     * to SoundPool, where 0 plays once and -1 loops forever. Only key 1 is loaded; any other key
     * makes get return null, and unboxing that throws NullPointerException.
     */
    public void play(int sound, int uLoop) {
        soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop,
                1.0f);
    }

    @Override
    public void run() {
        // Each pass draws one whole frame, and the game logic runs inside the drawing, so nothing
        // advances while the canvas cannot be locked.
        while (running) {
            // Holding the surfaceHolder lock for the whole frame makes setState, which takes the
            // same lock, wait until the frame is posted.
            synchronized (surfaceHolder) {
                Canvas canvas = null;
                try {
                    // lockCanvas returns null while the surface is not ready; that pass then draws
                    // nothing and the loop tries again at once.
                    canvas = surfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        // Adds anti-aliasing and bitmap filtering to every draw on this canvas,
                        // including the bitmaps drawn with a null paint.
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                Paint.ANTI_ALIAS_FLAG
                                        | Paint.FILTER_BITMAP_FLAG));
                        doDraw(canvas);
                    }
                } finally {
                    // Only a canvas that was locked is posted, and doing it in finally unlocks the
                    // surface even when doDraw throws.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
        // Only this thread plays the pool's sound; each new surface makes a new DrawRunning.
        soundPool.release();
    }

    /**
     * Draws back to front: the background, then the wheel and moving knives, the score dots, the
     * stuck knives, and last the HUD. The order also matters for the logic, because
     * drawBasicAnimation scores a landing against scoreAnimationDraws before drawScoreAnimation
     * merges any newly buffered dots.
     */
    private void doDraw(Canvas canvas) {
        // The background is scaled to the full surface, so it overwrites everything left from the
        // previous frame.
        canvas.drawBitmap(mainBg, 0, 0, null);
        drawBasicAnimation(canvas);
        drawScoreAnimation(canvas);
        drawBasicAnimation2(canvas);

        for (int i = 0; i < numbeOfKnife_int; i++) {
            // Icons sit in a row 150 units above the bottom edge, each placed the icon width plus
            // 2 units right of the last. With GameUtil.beishu 1 and the 12-wide icon they start at
            // x 20, 34, 48 and so on.
            canvas.drawBitmap(knife_number, (20 * GameUtil.beishu) + (knife_number.getWidth() + (2 * GameUtil.beishu)) * i, GameUtil.h - (150 * GameUtil.beishu), null);
        }

        // The hand is hidden while a thrown knife is still in flight, and until drawHand is set.
        if (!isKnifeChuSHou && drawHand) {
            canvas.drawBitmap(hand1, hand_postion_X, hand_postion_Y - (150 * GameUtil.beishu), null);
        }
        canvas.drawText("SCORE:" + score, GameUtil.w - (120 * GameUtil.beishu), 30 * GameUtil.beishu, paint_white);
        // The circle colour follows nowTarget; any value outside 1 to 4 draws no circle.
        if (nowTarget == 1) {
            canvas.drawCircle(30 * GameUtil.beishu, 30 * GameUtil.beishu, 20 * GameUtil.beishu, paint_yellow);
        } else if (nowTarget == 2) {
            canvas.drawCircle(30 * GameUtil.beishu, 30 * GameUtil.beishu, 20 * GameUtil.beishu, paint_green);
        } else if (nowTarget == 3) {
            canvas.drawCircle(30 * GameUtil.beishu, 30 * GameUtil.beishu, 20 * GameUtil.beishu, paint_red);
        } else if (nowTarget == 4) {
            canvas.drawCircle(30 * GameUtil.beishu, 30 * GameUtil.beishu, 20 * GameUtil.beishu, paint_blue);
        }

        // drawTime % 100 is at most 50 on 51 of every 100 frames, so the hint is shown for 51
        // frames and hidden for 49.
        drawTime++;
        if (drawTime % 100 <= 50) {
            canvas.drawText("TARGET", 30 * GameUtil.beishu, 20 * GameUtil.beishu, paint_white);
            canvas.drawText("+1", 30 * GameUtil.beishu, 50 * GameUtil.beishu, paint_white);
            canvas.drawBitmap(knife_add, 10 * GameUtil.beishu, 60 * GameUtil.beishu, null);
        }
        // gameCon false means play has ended; the prompt shows until gameCon is set true again.
        if (!gameCon) {
            canvas.drawText("TOUCH RESTART", 40 * GameUtil.beishu, 200 * GameUtil.beishu, paint_black);
        }

    }

    /**
     * Merges buffered dots into the live list, then draws each dot as a filled circle from
     * wheel-local coordinates, rotated by totalRote around the wheel centre so the dots turn with
     * the wheel. Dots are drawn in list order, so a dot added later covers an earlier one.
     */
    public void drawScoreAnimation(Canvas canvas) {
        // The lock is held only for the merge, so adders never wait while the list is drawn.
        synchronized (this) {
            if (!scoreBuffers.isEmpty()) {
                scoreAnimationDraws.addAll(scoreBuffers);
                scoreBuffers.clear();
            }
        }
        if (!scoreAnimationDraws.isEmpty()) {
            Iterator<ScorePointDraw> aniIt = scoreAnimationDraws.iterator();
            while (aniIt.hasNext()) {
                ScorePointDraw ani = aniIt.next();
                // save and restore around each dot keep the rotations from adding up across dots.
                canvas.save();
                canvas.rotate(totalRote, GameUtil.w / 2, zhuanpan[0].getHeight() / 2);
                canvas.drawCircle(ani.x, ani.y, ani.R, ani.paint);
                canvas.restore();
            }
        }
    }

    /**
     * Advances and draws the wheel, thrown knives and other frame animations, and resolves a
     * thrown knife once its animation runs out. Entries with a frame are drawn by type: 1 turns
     * about its own point, 3 is drawn unrotated at from_x and from_y, 4 moves every frame, and any
     * other type turns with the wheel.
     */
    public void drawBasicAnimation(Canvas canvas) {
        //画普通贴图的
        synchronized (this) {
            if (!buffers.isEmpty()) {
                animationDraws.addAll(buffers);
                buffers.clear();
            }
        }
        if (!animationDraws.isEmpty()) {
            Iterator<AnimationDraw> aniIt = animationDraws.iterator();
            while (aniIt.hasNext()) {
                AnimationDraw ani = aniIt.next();
                // A null frame means the entry is finished; it is removed below, after any type 3
                // handling.
                Bitmap f = ani.nextFrame();
                if (f == null) {
                    // A finished type 3 entry is a knife that reached the wheel. Its landing point
                    // is the entry's x and y, not the from_x and from_y it was drawn at.
                    if (ani.type == 3) {
                        //当有刀子扔飞的时候
                        float tanX = ani.x - GameUtil.w / 2;
                        float tanY = zhuanpan[0].getHeight() / 2 - ani.y;
                        // atan returns radians in -π/2..π/2, and dividing by 2π then
                        // multiplying by 360 gives -90..90 degrees. When tanX is 0, the float
                        // division yields ±Infinity and atan gives ±90.
                        float degree = (float) Math.atan(tanY / tanX) / (2 * (float) Math.PI) * 360;
                        // atan alone cannot tell opposite quadrants apart, so the side of the
                        // wheel centre the knife is on picks the offset that spreads the angle
                        // over a full turn. The centre line itself (tanX 0) takes the right-hand
                        // formula, which gives the right angle for both infinities.
                        if (GameUtil.w / 2 > ani.x) {
                            // Worked cases with equal offsets a: at (centre x - a, centre y + a),
                            // atan gives 45 and this branch gives 315; at (centre x - a, centre y
                            // - a), atan gives -45 and the branch below gives 45.
                            if (ani.y >= zhuanpan[0].getHeight() / 2) {
                                degree = 0 + (360 - degree);
                            } else {
                                degree = -degree;
                            }
                        } else {
                            if (ani.y >= zhuanpan[0].getHeight() / 2) {
                                // On the right, both cases take 180 minus the atan value: at
                                // (centre x + a, centre y + a) atan gives -45 and degree becomes
                                // 225, and straight below the centre -Infinity gives -90 and then
                                // 270.
                                degree = 180 - degree;
                            } else {
                                degree = 180 - degree;
                            }
                        }

                        // Only the left-hand branches can leave degree outside 0 to 360, and at
                        // worst between -90 and 450, so one correction is enough.
                        if (degree < 0) {
                            degree = 360 + degree;
                        } else if (degree >= 360) {
                            degree = degree - 360;
                        }

                        // R is the landing distance from the wheel centre; a rotation about the
                        // centre leaves it unchanged.
                        float R = (float) Math.sqrt((ani.x - GameUtil.w / 2) * (ani.x - GameUtil.w / 2) + (ani.y - zhuanpan[0].getHeight() / 2) * (ani.y - zhuanpan[0].getHeight() / 2));

                        // degree plus 180 is the landing angle on screen, measured from +x towards
                        // +y, and subtracting totalRote undoes the wheel's current turn, giving
                        // the angle in the wheel's own frame. For example, a knife straight below
                        // the centre has degree 270; with totalRote 90 this gives 360, wrapped to
                        // 0, a point right of the centre that lands back below it when drawn
                        // rotated by 90.
                        float itAngle = degree - totalRote + 180;

                        // degree and totalRote both lie in 0 to 360, so itAngle lies between -180
                        // and 540, and one correction brings it into 0 to 360.
                        if (itAngle < 0) {
                            itAngle = 360 + itAngle;
                        } else if (itAngle >= 360) {
                            itAngle = itAngle - 360;
                        }

                        double radians = (2 * Math.PI * itAngle / 360);
                        // cos and sin with y pointing down turn the angle back into a point, in
                        // the wheel-local frame where score dots, the polygon and stuck knives are
                        // all stored.
                        float x = (float) (R * Math.cos(radians)) + GameUtil.w / 2;
                        float y = (float) (R * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
                        // Logs the landing point divided by GameUtil.beishu, in the same units as
                        // the layout numbers in prepareImage.
                        Log.e("x", "=" + x / GameUtil.beishu);
                        Log.e("y", "=" + y / GameUtil.beishu);
                        // A landing counts on the wheel only within 160 units of the centre; a
                        // farther knife is still removed and still ends the throw below, but
                        // sticks nowhere and scores nothing. A landing exactly on the centre gives
                        // 0/0, so NaN flows through the maths and this test fails.
                        if (Math.sqrt((x - GameUtil.w / 2) * (x - GameUtil.w / 2) + (y - zhuanpan[0].getHeight() / 2) * (y - zhuanpan[0].getHeight() / 2)) < 160 * GameUtil.beishu) {
                            // The stuck knife goes through the buffer, so it is drawn from the
                            // next drawBasicAnimation2 merge, and type 2 is the only type that
                            // pass draws.
                            this.addKnifeOnBoardAnimationDraw(new KnifeOnBoardAnimationDraw(x, y, knife_on, 100, true, 2));
                            // A landing inside the layout 1 polygon ends play and saves the score
                            // at once.
                            if (PtInPolygon(x, y, pointDraws)) {
                                gameCon = false;
                                Setting.score = score;
                                Setting.saveResult();
                            }
                            // The hit sound plays for every wheel landing, including one that ends
                            // play.
                            this.play(1, 0);
                            // minR is in base units, like the ring radii 12/20/28/36 below. It
                            // starts above every band, so a landing outside the green ring scores
                            // nothing.
                            float minR = Float.MAX_VALUE;
                            // Every dot containing the landing point counts, so overlapping dots
                            // all apply. In layout 2 each coloured dot sits on a white disc that
                            // adds 0, so a hit on the colour adds only the colour's points. In the
                            // ring layout the rings of one target share a centre, so minR is just
                            // the distance to that centre.
                            for (int i = 0; i < scoreAnimationDraws.size(); i++) {
                                if (Math.sqrt((x - scoreAnimationDraws.get(i).x) * (x - scoreAnimationDraws.get(i).x) + (y - scoreAnimationDraws.get(i).y) * (y - scoreAnimationDraws.get(i).y)) < scoreAnimationDraws.get(i).R) {
                                    float nowR = (float) Math.sqrt((x - scoreAnimationDraws.get(i).x) * (x - scoreAnimationDraws.get(i).x) + (y - scoreAnimationDraws.get(i).y) * (y - scoreAnimationDraws.get(i).y)) / GameUtil.beishu;
                                    if (Setting.yuanpan == 3) {
                                        if (minR > nowR) {
                                            minR = nowR;
                                        }
                                    } else {
                                        score = score + scoreAnimationDraws.get(i).score;
                                    }
                                    // nowTarget is 1 to 4, so a white type 6 disc never adds a
                                    // knife. In the ring layout a landing in the yellow centre
                                    // also lies inside the red, blue and green rings, so it
                                    // matches whatever the target is and adds exactly one knife.
                                    if (scoreAnimationDraws.get(i).type == nowTarget) {
                                        numbeOfKnife_int = numbeOfKnife_int + 1;
                                    }
                                }
                            }
                            // Ring scoring by distance: minR 15 falls in the 12 to 20 band and
                            // adds 4, while minR 30, inside the green ring only, adds 1.
                            if (Setting.yuanpan == 3) {
                                if (minR < 12) {
                                    score = score + 8;
                                } else if (minR >= 12 && minR < 20) {
                                    score = score + 4;
                                } else if (minR >= 20 && minR < 28) {
                                    score = score + 2;
                                } else if (minR >= 28 && minR < 36) {
                                    score = score + 1;
                                }
                            }
                        }
                        // A knife landing after play ended records the final score, its points
                        // included.
                        if (!gameCon) {
                            Setting.score = score;
                            Setting.saveResult();
                        }
                        // The throw is over whatever happened, so the hand may show again, and a
                        // new random target is picked.
                        isKnifeChuSHou = false;
                        newTarget();
                    }
                    aniIt.remove(); // 动画播放完毕时移除
                } else {
                    //旋转的
                    if (ani.type == 1) {
                        //转盘
                        ani.degree += roteSpeed;
                        // Once gameCon is false totalRote stops changing, which freezes the wheel
                        // and everything turned with it.
                        if (gameCon) {
                            totalRote -= roteSpeed;
                        }

                        // totalRote falls by roteSpeed each frame, and this wraps it back into 0
                        // to 360; one correction holds while roteSpeed is less than a full turn.
                        if (totalRote < 0) {
                            totalRote = 360 + totalRote;
                        } else if (totalRote >= 360) {
                            totalRote = totalRote - 360;
                        }

                        canvas.save();
                        canvas.rotate((totalRote), ani.x, ani.y); // 使图片绕着它的中心旋转
                        canvas.drawBitmap(f, ani.x - f.getWidth() / 2, ani.y - f.getHeight() / 2, null);
                        canvas.restore();
                    } else if (ani.type == 3) {
                        //不旋转 会飞的
                        canvas.drawBitmap(f, ani.from_x, ani.from_y, null);
                    } else if (ani.type == 4) {
                        //将要击中图片上的刀子
                        ani.from_x += ani.every_x;
                        // Moves by every_x and every_y each drawn frame and is drawn centred on
                        // from_x and from_y.
                        ani.from_y += ani.every_y;

                        canvas.drawBitmap(f, ani.from_x - f.getWidth() / 2, ani.from_y - f.getHeight() / 2, null);
                        // It is removed only once it is past the right edge and below the bottom
                        // edge at the same time, each by half its size.
                        if (ani.from_x > (GameUtil.w + f.getWidth() / 2) && ani.from_y > (GameUtil.h + f.getHeight() / 2)) {
                            aniIt.remove();
                        }
                    } else {
                        //不动的
                        canvas.save();
                        canvas.rotate((totalRote), GameUtil.w / 2, zhuanpan[0].getHeight() / 2); // 随转盘中心旋转
                        canvas.drawBitmap(f, ani.x - f.getWidth() / 2, ani.y - f.getHeight() / 2, null);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Merges buffered stuck knives and drops any whose nextFrame is null. It draws the type 2 ones
     * turned with the wheel, each with a shadow beneath; entries of other types stay in the list
     * but are not drawn.
     */
    public void drawBasicAnimation2(Canvas canvas) {
        synchronized (this) {
            if (!knifeOnBuffers.isEmpty()) {
                knifeOnAnimationDraws.addAll(knifeOnBuffers);
                knifeOnBuffers.clear();
            }
        }
        if (!knifeOnAnimationDraws.isEmpty()) {
            Iterator<KnifeOnBoardAnimationDraw> aniIt = knifeOnAnimationDraws.iterator();
            while (aniIt.hasNext()) {
                KnifeOnBoardAnimationDraw ani = aniIt.next();
                Bitmap f = ani.nextFrame();
                if (f == null) {
                    aniIt.remove(); // 动画播放完毕时移除
                } else if (ani.type == 2) {
                    canvas.save();
                    canvas.rotate((totalRote), GameUtil.w / 2, zhuanpan[0].getHeight() / 2); // 随转盘中心旋转
                    // The nested save lets the shadow's counter-rotation be undone before the
                    // knife is drawn, while the outer wheel rotation still applies to the knife.
                    canvas.save();
                    canvas.rotate((-totalRote), ani.x, ani.y); // 影子反向旋转，保持朝向不变
                    // The shadow is centred on the knife's x with its top at the knife's point.
                    // With both rotations applied, its orientation on screen never changes, while
                    // its position follows the knife around the wheel.
                    canvas.drawBitmap(shadow, ani.x - shadow.getWidth() / 2, ani.y, null);
                    canvas.restore();
                    canvas.drawBitmap(f, ani.x - f.getWidth() / 2, ani.y - f.getHeight() / 2, null);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Queues a drawable for drawBasicAnimation, which picks it up at the next merge.
     */
    public void addAnimationDraw(AnimationDraw animationDraw) {
        //将效果加进列表中
        synchronized (this) {
            buffers.add(animationDraw);
        }
    }

    /**
     * Adds straight to the live list, skipping the buffer, so no merge is needed before it is
     * drawn.
     */
    public void addAnimationDrawRightNow(AnimationDraw animationDraw) {
        //将效果加进列表中
        synchronized (this) {
            animationDraws.add(animationDraw);
        }
    }

    /**
     * Queues a score dot; it is drawn and counted for landings only after drawScoreAnimation
     * merges it.
     */
    public void addScoreAnimationDraw(ScorePointDraw scorePointDraw) {
        //将效果加进列表中
        synchronized (this) {
            scoreBuffers.add(scorePointDraw);
        }
    }

    /**
     * Queues a stuck knife for drawBasicAnimation2.
     */
    public void addKnifeOnBoardAnimationDraw(KnifeOnBoardAnimationDraw knifeOnBoardAnimationDraw) {
        //将效果加进列表中
        synchronized (this) {
            knifeOnBuffers.add(knifeOnBoardAnimationDraw);
        }
    }

    //停止绘制循环
    public void stopDrawing() {
        // The loop checks this once per frame, so a frame in progress still finishes and posts
        // before run() returns.
        running = false;
    }

    /**
     * Sends a Bundle to the handler given at construction: mode 1 carries level_up 0 and end_game
     * 0, mode 2 carries end_game 0 and level_up 4, and any other mode sends nothing. It takes the
     * surfaceHolder lock, so a call waits for the frame being drawn.
     */
    public void setState(int mode, CharSequence message) {
        synchronized (surfaceHolder) {
            if (message != null) {
                message = message + "\n" + "";
            }

            if (mode == 1) {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("level_up", 0);
                b.putInt("end_game", 0);
                msg.setData(b);
                mHandler.sendMessage(msg);
            } else if (mode == 2) {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("end_game", 0);
                b.putInt("level_up", 4);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }
    }

    //加载图片
    public void prepareImage(Context context) {
        // Scales each bitmap to its size times GameUtil.beishu, with the background at the full
        // GameUtil.w by GameUtil.h, then builds the layout chosen by Setting.yuanpan.
        // Setting.yuanpan must be 1, 2 or 3; otherwise zhuanpan stays null and the first draw pass
        // that reads zhuanpan[0] throws.
        mainBg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.game_bg), (int) GameUtil.w, (int) GameUtil.h, true);

        hand1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.hand_1), (int) (320 * GameUtil.beishu), (int) (530 * GameUtil.beishu), true);

        knife_on = new Bitmap[1];
        knife_on[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.knife_test), (int) (10 * GameUtil.beishu), (int) (10 * GameUtil.beishu), true);

        knife_number = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.knife_number), (int) (12 * GameUtil.beishu), (int) (88 * GameUtil.beishu), true);

        knife_add = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.knife_add), (int) (88 * GameUtil.beishu), (int) (12 * GameUtil.beishu), true);

        shadow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.shadow), (int) (32 * GameUtil.beishu), (int) (16 * GameUtil.beishu), true);

        // In every layout the wheel is a one-frame type 1 entry centred at GameUtil.w / 2 and half
        // the wheel bitmap height, the same centre every other pass rotates around.
        if (Setting.yuanpan == 1) {
            zhuanpan = new Bitmap[1];
            //贴图缩放大面积
            zhuanpan[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.yuanpan_3), (int) (280 * GameUtil.beishu), (int) (270 * GameUtil.beishu), true);
            addAnimationDraw(new AnimationDraw(GameUtil.w / 2, zhuanpan[0].getHeight() / 2, zhuanpan, 100, true, 1));

            // Dot positions are in wheel-local coordinates, each x shifted right by 106 units and
            // each y moved up by 75.
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 132 * GameUtil.beishu, 162 * GameUtil.beishu - 75 * GameUtil.beishu, 8 * GameUtil.beishu, paint_yellow, 8, 1));
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 188 * GameUtil.beishu, 162 * GameUtil.beishu - 75 * GameUtil.beishu, 8 * GameUtil.beishu, paint_yellow, 8, 1));

            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 120 * GameUtil.beishu, 200 * GameUtil.beishu - 75 * GameUtil.beishu, 12 * GameUtil.beishu, paint_red, 4, 3));
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 200 * GameUtil.beishu, 200 * GameUtil.beishu - 75 * GameUtil.beishu, 12 * GameUtil.beishu, paint_red, 4, 3));

            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 150 * GameUtil.beishu, 330 * GameUtil.beishu - 75 * GameUtil.beishu, 12 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 180 * GameUtil.beishu, 330 * GameUtil.beishu - 75 * GameUtil.beishu, 12 * GameUtil.beishu, paint_green, 1, 2));

            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 86 * GameUtil.beishu, 130 * GameUtil.beishu - 75 * GameUtil.beishu, 16 * GameUtil.beishu, paint_blue, 2, 4));
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 240 * GameUtil.beishu, 130 * GameUtil.beishu - 75 * GameUtil.beishu, 16 * GameUtil.beishu, paint_blue, 2, 4));

            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 50 * GameUtil.beishu, 220 * GameUtil.beishu - 75 * GameUtil.beishu, 30 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(106 * GameUtil.beishu + 270 * GameUtil.beishu, 220 * GameUtil.beishu - 75 * GameUtil.beishu, 30 * GameUtil.beishu, paint_green, 1, 2));

            //创建点点
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 85 * GameUtil.beishu, 92 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 104 * GameUtil.beishu, 98 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 144 * GameUtil.beishu, 132 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 142 * GameUtil.beishu, 115 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 140 * GameUtil.beishu, 100 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 156 * GameUtil.beishu, 95 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 182 * GameUtil.beishu, 96 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 174 * GameUtil.beishu, 137 * GameUtil.beishu - 65 * GameUtil.beishu));

            // Vertices are listed in outline order, since PtInPolygon joins each one to the next;
            // every vertex uses the same 106-unit x shift and takes 65 from y.
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 230 * GameUtil.beishu, 90 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 245 * GameUtil.beishu, 95 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 252 * GameUtil.beishu, 101 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 236 * GameUtil.beishu, 100 * GameUtil.beishu - 65 * GameUtil.beishu));

            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 180 * GameUtil.beishu, 145 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 176 * GameUtil.beishu, 162 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 186 * GameUtil.beishu, 188 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 224 * GameUtil.beishu, 320 * GameUtil.beishu - 65 * GameUtil.beishu));

            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 206 * GameUtil.beishu, 324 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 158 * GameUtil.beishu, 200 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 116 * GameUtil.beishu, 324 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 96 * GameUtil.beishu, 320 * GameUtil.beishu - 65 * GameUtil.beishu));

            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 133 * GameUtil.beishu, 200 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 143 * GameUtil.beishu, 168 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 142 * GameUtil.beishu, 146 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 95 * GameUtil.beishu, 107 * GameUtil.beishu - 65 * GameUtil.beishu));

            // PtInPolygon closes the outline by joining the last vertex back to the first.
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 75 * GameUtil.beishu, 105 * GameUtil.beishu - 65 * GameUtil.beishu));
            pointDraws.add(new PointDraw(106 * GameUtil.beishu + 70 * GameUtil.beishu, 97 * GameUtil.beishu - 65 * GameUtil.beishu));
        } else if (Setting.yuanpan == 2) {
            zhuanpan = new Bitmap[1];
            //贴图
            zhuanpan[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.yuanpan), (int) (270 * GameUtil.beishu), (int) (270 * GameUtil.beishu), true);
            addAnimationDraw(new AnimationDraw(GameUtil.w / 2, zhuanpan[0].getHeight() / 2, zhuanpan, 100, true, 1));
            // Eight slots at 45-degree steps on a circle of 120 units around the wheel centre.
            // Because y points down, angles grow clockwise on screen and 90 degrees is straight
            // below the centre.
            float r = 120;
            double radians = 2 * Math.PI * 0 / 360;
            float x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            float y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            // Each slot gets a larger white disc first and then a coloured dot, so the colour is
            // drawn over the white; around the circle the colours repeat yellow, red, blue, green.
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));

            radians = 2 * Math.PI * 45 / 360;
            // At 45 degrees cos and sin are both about 0.707, so this slot sits about 85 units
            // right of and below the centre.
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_red, 4, 3));

            radians = 2 * Math.PI * 90 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_blue, 2, 4));

            radians = 2 * Math.PI * 135 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_green, 1, 2));

            radians = 2 * Math.PI * 180 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));

            radians = 2 * Math.PI * 225 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_red, 4, 3));

            radians = 2 * Math.PI * 270 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_blue, 2, 4));

            radians = 2 * Math.PI * 315 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 16 * GameUtil.beishu, paint_white, 0, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_green, 1, 2));
        } else if (Setting.yuanpan == 3) {
            zhuanpan = new Bitmap[1];
            //贴图缩放大面积
            zhuanpan[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameContext.getResources(), R.drawable.yuanpan), (int) (270 * GameUtil.beishu), (int) (270 * GameUtil.beishu), true);
            addAnimationDraw(new AnimationDraw(GameUtil.w / 2, zhuanpan[0].getHeight() / 2, zhuanpan, 100, true, 1));
            // Four ring targets at 0, 90, 180 and 270 degrees on a circle of 80 units, each built
            // from five discs sharing one centre and added largest first, from white 42 down to
            // yellow 12, so the smaller ones draw on top. Neighbouring targets are about 113 units
            // apart, more than two 42-unit radii, so they do not overlap.
            float r = 80;

            double radians = 2 * Math.PI * 0 / 360;
            float x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            float y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 42 * GameUtil.beishu, paint_white, 2, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 36 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 28 * GameUtil.beishu, paint_blue, 2, 4));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 20 * GameUtil.beishu, paint_red, 4, 3));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));

            radians = 2 * Math.PI * 90 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 42 * GameUtil.beishu, paint_white, 2, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 36 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 28 * GameUtil.beishu, paint_blue, 2, 4));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 20 * GameUtil.beishu, paint_red, 4, 3));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));

            radians = 2 * Math.PI * 180 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 42 * GameUtil.beishu, paint_white, 2, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 36 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 28 * GameUtil.beishu, paint_blue, 2, 4));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 20 * GameUtil.beishu, paint_red, 4, 3));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));

            radians = 2 * Math.PI * 270 / 360;
            x = (float) ((r * GameUtil.beishu) * Math.cos(radians)) + GameUtil.w / 2;
            y = (float) ((r * GameUtil.beishu) * Math.sin(radians)) + zhuanpan[0].getHeight() / 2;
            addScoreAnimationDraw(new ScorePointDraw(x, y, 42 * GameUtil.beishu, paint_white, 2, 6));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 36 * GameUtil.beishu, paint_green, 1, 2));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 28 * GameUtil.beishu, paint_blue, 2, 4));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 20 * GameUtil.beishu, paint_red, 4, 3));
            addScoreAnimationDraw(new ScorePointDraw(x, y, 12 * GameUtil.beishu, paint_yellow, 8, 1));
        }
    }

    //点是否在多边形内
    public boolean PtInPolygon(float px, float py, List<PointDraw> pointDrawsList)//多边形顶点数组
    {
        // Even-odd ray test: it counts how many edges a ray from the point towards +x crosses, and
        // an odd count means inside. Each edge covers a half-open range of y, so a ray through a
        // shared vertex counts it once. An empty list gives no crossings and returns false.
        int nCross = 0;
        for (int i = 0; i < pointDrawsList.size(); i++) {
            PointDraw p1 = pointDrawsList.get(i);
            PointDraw p2 = pointDrawsList.get((i + 1) % pointDrawsList.size());//点P1与P2组成一条有向线段
            if (p1.y == p2.y)//线段水平
                continue;
            if (py < Math.min(p1.y, p2.y))//该有向线段在射线下方
                continue;
            if (py >= Math.max(p1.y, p2.y))//该有向线段在射线上方
                continue;
            // The x where the edge meets the ray's height; for the edge (10,0) to (10,10) at py 5
            // it gives 10, which counts for px 5.
            double x = (double) (py - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;

            if (x > px)//从给定点向右侧为射线,或从点向哪个方向没区别
                nCross++;
        }
        // For the square (0,0), (10,0), (10,10), (0,10) and the point (5,5), only the edge at x 10
        // crosses to the right, so nCross is 1 and the point is inside.
        return (nCross % 2 == 1);

    }

    /**
     * Math.random() lies in [0, 1), so multiplying by 4 and truncating gives 0 to 3, and adding 1
     * gives 1 to 4, each equally likely; the new target may equal the old one.
     */
    public void newTarget() {
        nowTarget = (int) (Math.random() * 4) + 1;
    }

    /**
     * True while play runs. A landing inside the layout 1 polygon sets it false, which freezes the
     * wheel and shows the restart prompt.
     */
    public boolean gameCon = true;
    /**
     * Starts false, so the hand bitmap is not drawn until some other code sets this true.
     */
    public boolean drawHand = false;


    /**
     * While true the hand is hidden; the end of any type 3 entry clears it.
     */
    public boolean isKnifeChuSHou = false;
}
