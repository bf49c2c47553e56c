package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;

/**
 * One draw entry. Bitmap constructors fill source and destination rectangles, the rectangle
 * constructor sets c, and the string constructors set f to 1 (one value c) or 9 (c and c2).
 */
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

	public adrw(Bitmap b, int sx, int sy, int dx, int dy,
			int sw, int sh, int l, int t)
	{
		m = b;
		x = sx;
		y = sy;
		u = dx;
		v = dy;
		w = sw;
		h = sh;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(Bitmap b, int sx, int sy, int sw, int sh,
			int l, int t)
	{
		m = b;
		x = 0;
		y = 0;
		u = sx;
		v = sy;
		w = sw;
		h = sh;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(Bitmap b, int sx, int sy,
			int l, int t)
	{
		m = b;
		x = 0;
		y = 0;
		u = 0;
		v = 0;
		w = sx;
		h = sy;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(Bitmap b, int sx, int sy, int dx, int dy,
			int sw, int sh, int w, int h, int l, int t)
	{
		m = b;
		x = sx;
		y = sy;
		u = dx;
		v = dy;
		this.w = sw;
		this.h = sh;
		w2 = w;
		h2 = h;
		g = l;
		this.t = t;
		alpha = 255;
	}

	public adrw(int x1, int y1, int x2, int y2,
			int w, int h, int l, int t, int c)
	{
		x = x1;
		y = y1;
		u = x2;
		v = y2;
		this.w = w;
		this.h = h;
		g = l;
		this.t  = t;
		this.c = c;
	}

	public adrw(String str, int X, int Y, int l, int t)
	{
		s = str;
		x = X;
		y = Y;
		c = l;
		t2 = t;
		f  = 1;
	}

	public adrw(String str, int X, int Y, int b, int l, int t)
	{
		s = str;
		x = X;
		y = Y;
		c  = b;
		c2 = l;
		t2 = t;
		f  = 9;
	}

	void labclr()
	{
	}

	void setalpha(int par)
	{
		// Converts a percentage to 0-255, with values over 100 capped: 50 gives 127, 150 gives
		// 255.
		alpha = ((par > 100) ? 100 : par) * 255 / 100;
	}

	void setscale(int ww, int hh)
	{
		// Factors are target size over w and h, so w and h must be nonzero. ww 64 with w 32 gives
		// 2.0.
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
