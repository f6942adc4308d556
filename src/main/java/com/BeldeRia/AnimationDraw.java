/*
 * Hands out animation frames by wall-clock time: a caller polls nextFrame on each draw, and it
 * keeps returning the current bitmap until more than duration milliseconds have passed, then
 * advances, loops or ends. With type 3 each advance also moves from_x and from_y back by every_x
 * and every_y.
 */
package com.BeldeRia;

import android.graphics.Bitmap;

import java.util.Date;

public class AnimationDraw { 
	protected Bitmap[] bitmaps;//bitmap数组
	protected float x,y;
	protected float from_x,from_y;
	protected float every_x,every_y;
	protected long duration;//每帧间隔，毫秒
	protected boolean repeat;//是否循环
	protected int type;
	protected float degree;
	protected Long lastBitmapTime;
	protected int drawTime;
	protected int step;
	public AnimationDraw(float x,float y,Bitmap[] bitmaps,long duration,boolean repeat,int myType){
		this.x=x;
		this.y=y;
		this.bitmaps=bitmaps;
		this.duration=duration;
		this.repeat=repeat;
		this.lastBitmapTime=null;
		this.step=0;
		this.type = myType;
	}
	
	public AnimationDraw(float x,float y,Bitmap[] bitmaps,long duration,boolean repeat,int myType,float _from_x,float _from_y,float _every_x,float _every_y){
		this.x=x;
		this.y=y;
		this.bitmaps=bitmaps;
		this.duration=duration;
		this.repeat=repeat;
		this.lastBitmapTime=null;
		this.step=0;
		this.type = myType;
		this.from_x = _from_x;
		this.from_y = _from_y;
		this.every_x = _every_x;
		this.every_y = _every_y;
		
	}
	
	/**
	 * The single-bitmap form always repeats, so nextFrame keeps returning that bitmap and never
	 * null.
	 */
	public AnimationDraw(float x,float y,Bitmap bitmap,long duration,int myType){
		Bitmap[] bitmapArr={bitmap};
		this.x=x;
		this.y=y;
		this.bitmaps=bitmapArr;
		this.duration=duration;
		this.repeat=true;
		this.lastBitmapTime=null;
		this.step = 0;
		this.type = myType;
	}
	
	
	
	/**
	 * The call that crosses the interval still returns the current frame and only then increments
	 * step. For example, two frames with duration 100 give frame 0, then frame 1, and then past
	 * the end a restart at frame 0 if repeat is set, else null. With repeat set, an empty array
	 * throws because the restart reads index 0.
	 */
	public Bitmap nextFrame(){
		if(step>=bitmaps.length){
			if(repeat){
				lastBitmapTime = null;
			}else{
				return null;
			}
		} 
		if(lastBitmapTime==null){
			lastBitmapTime=new Date().getTime();
			step = 0;
			return bitmaps[0];
		} else{
			long nowTime=System.currentTimeMillis();
			if(nowTime-lastBitmapTime<=duration){
				return bitmaps[step];
			}else{
				lastBitmapTime=nowTime;
				if (type == 3)
				{
					
					from_x  = from_x - every_x;
					from_y  = from_y - every_y;
				}
				drawTime++;
				
				return bitmaps[step++];
			}			
		} 
	}



	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}



	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	
}
