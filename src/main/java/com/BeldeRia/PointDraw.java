package com.BeldeRia;

/**
 * One corner of the polygon that PtInPolygon tests against.
 */
public class PointDraw {
	protected float x, y;

	public PointDraw(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
