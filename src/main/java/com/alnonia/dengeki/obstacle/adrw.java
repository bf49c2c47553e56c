/*
 * Holds one draw request for acmn.dl_set: a source rectangle (u, v, w, h) from bitmap m placed at
 * x, y, with value g (passed as l), type t, alpha, scale and rotation; the string constructors
 * instead carry text s at x, y with color c (and c2), value t2 and flag f. aspr builds these each
 * frame and hands them over.
 */
package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;

public final class adrw
{
	public float rotation;// 角度
	public float scalex;// 比率
	public float scaley;// 比率
	public int x;
	public int y;
	public int u;
	public int v;
	public int w;
	public int h;
	public int w2;
	public int h2;
	public int g;
	public int c;
	public int c2;
	public Bitmap m;
	public int alpha; // 透明度
	public int t;
	public String s;
	public int t2;
	public int f;

	public adrw(Bitmap b, int x, int y, int u, int v,
			int w, int h, int l, int t)
	{
		m = b;
		this.x = x;
		this.y = y;
		this.u = u;
		this.v = v;
		this.w = w;
		this.h = h;
		g = l;
		this.t = t;
		alpha = 255;
	}

	/**
	 * x and y start at 0 here; the caller positions the item afterwards.
	 */
	public adrw(Bitmap b, int u, int v, int w, int h,
			int l, int t)
	{
		m = b;
		x = 0;
		y = 0;
		this.u = u;
		this.v = v;
		this.w = w;
		this.h = h;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(Bitmap b, int w, int h,
			int l, int t)
	{
		m = b;
		x = 0;
		y = 0;
		u = 0;
		v = 0;
		this.w = w;
		this.h = h;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(Bitmap b, int x, int y, int u, int v,
			int w, int h, int w2, int h2, int l, int t)
	{
		m = b;
		this.x = x;
		this.y = y;
		this.u = u;
		this.v = v;
		this.w = w;
		this.h = h;
		this.w2 = w2;
		this.h2 = h2;
		g = l;
		this.t = t;
		alpha = 255;
	}

	/**
	 * No bitmap: only a rectangle with color c.
	 */
	public adrw(int x, int y, int u, int v,
			int w, int h, int l, int t, int c)
	{
		this.x = x;
		this.y = y;
		this.u = u;
		this.v = v;
		this.w = w;
		this.h = h;
		g = l;
		this.t  = t;
		this.c = c;
	}

	/**
	 * f records which text form was built: 1 here, 9 for the two-color form below.
	 */
	public adrw(String str, int x, int y, int c, int t2)
	{
		s = str;
		this.x = x;
		this.y = y;
		this.c = c;
		this.t2 = t2;
		f  = 1;
	}

	public adrw(String str, int x, int y, int c, int c2, int t2)
	{
		s = str;
		this.x = x;
		this.y = y;
		this.c  = c;
		this.c2 = c2;
		this.t2 = t2;
		f  = 9;
	}

	void labclr()
	{
	}

	void setalpha(int par)
	{
		// Takes a percentage and scales it to 0–255, clamping above 100: 50 gives 50*255/100 =
		// 127, and 150 gives 255.
		alpha = ((par > 100) ? 100 : par) * 255 / 100;
	}

	void setscale(int ww, int hh)
	{
		// Turns a target pixel size into factors of the current w and h: w = 32 with ww = 64 gives
		// scalex 2.0.
		scalex = (float)ww/(float)this.w;
		scaley = (float)hh/(float)this.h;
	}
	
	void setscale(float x, float y)
	{
		scalex = x;
		scaley = y;
	}

	void setrotation(float rot)
	{
		rotation = rot;
	}
}
