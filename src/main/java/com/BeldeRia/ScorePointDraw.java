/*
 * Holds one score marker's position, radius, paint, score and type; only the position has getters,
 * the other fields are protected.
 */
package com.BeldeRia;

import android.graphics.Paint;

public class ScorePointDraw {
	protected float x, y, R; 
	protected Paint paint;
	protected int score,type;

	public ScorePointDraw(float x, float y, float itR, Paint itpaint,int itScore,int ittype) {
		this.x = x;
		this.y = y;
		this.paint = itpaint;
		this.R = itR;
		this.score = itScore;
		this.type = ittype;
	}
	public float getX() {
		return this.x;
	}


	public float getY() {
		return this.y;

	}

}
