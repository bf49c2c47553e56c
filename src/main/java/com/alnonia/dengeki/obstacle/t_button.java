/*
 * Draws a rectangular touch button with a text label. Its rectangle sits in winwk[0..3] and its
 * fill colour in winwk[4], and cm.win_ctrl with mode 2 is called after every change. disp runs
 * each frame: it polls touches with masks 1, 2 and 4 and shows a highlight colour for four calls
 * before restoring bgcol.
 */
package com.alnonia.dengeki.obstacle;

import android.graphics.Color;

public final class t_button {
	public acmn cm;
	public adrw[] windp; 
	public int[] winwk;
	public int ox;
	public int oy;
	public int ow;
	public int oh;
	public int bgcol;
	public adrw sdp;
	public int time;
	public int result;

	public t_button(acmn cman, String str, int x,int y,int wx,int wy,int pos)
	{
		cm	  = cman;
		windp = new adrw[9];
		winwk = new int[9];

		cm.win_ctrl(0, windp, winwk);
		ox=x;
		oy=y;
		ow=wx;
		oh=wy;
		winwk[0] = x;
		winwk[1] = y;
		winwk[2] = wx;
		winwk[3] = wy;
		bgcol = winwk[4] = Color.argb(0xD0, 0xB5,0x58,0x2D);
		cm.win_ctrl(2, windp, winwk);	//ウインドウを初期化
		
		int tx=winwk[0]+winwk[2]/2;
		int ty=0;
		if(pos==0) {
			// For example, y=100, height 40 and fhT=20 give ty = 100+10+20-3 = 127. A pos other
			// than 0 or 2 leaves ty at 0.
			ty=winwk[1]+(winwk[3]-cm.fhT)/2+cm.fhT-3;
		}
		if(pos==2) {
			ty=winwk[1]+(winwk[3]-cm.fhM)/2+cm.fhM-4;
		}
		sdp = new adrw(str, tx, ty, Color.rgb(0xF0,0xF0,0xF0),Color.rgb(8, 8, 8), pos);
		sdp.f=17;
		sdp.g=3;
		reset();
	}
	
	public void reset() {
		time=0;
		result=0;
		winwk[4] = bgcol;
		cm.win_ctrl(2, windp, winwk);
	}
	
	public void reset_bgcol() {
		winwk[4] = bgcol;
		cm.win_ctrl(2, windp, winwk);		
	}
	
	public void move(int x,int y,int wx,int wy) {
		winwk[0] = x;
		winwk[1] = y;
		winwk[2] = wx;
		winwk[3] = wy;
		cm.win_ctrl(2, windp, winwk);
		int tx=winwk[0]+winwk[2]/2;
		int ty=winwk[1]+(winwk[3]-cm.fhT)/2+cm.fhT-3;
		// When sdp.t2 is 2 the fhM formula is used, otherwise the fhT one.
		if(sdp.t2==2) ty=winwk[1]+(winwk[3]-cm.fhM)/2+cm.fhM-4;
		sdp.x=tx;
		sdp.y=ty;
	}
	
	public void back() {
		winwk[0] = ox;
		winwk[1] = oy;
		winwk[2] = ow;
		winwk[3] = oh;
		cm.win_ctrl(2, windp, winwk);
		int tx=winwk[0]+winwk[2]/2;
		int ty=winwk[1]+(winwk[3]-cm.fhT)/2+cm.fhT-3;
		if(sdp.t2==2) ty=winwk[1]+(winwk[3]-cm.fhM)/2+cm.fhM-4;
		sdp.x=tx;
		sdp.y=ty;
	}

	public int check(int m) {
		// Adds cm.dx and cm.dy to the stored position before testing.
		return cm.touch_area_chk(m, winwk[0]+cm.dx, winwk[1]+cm.dy, winwk[2], winwk[3]);
	}
	
	public void disp() {
		if (time>0) {
			// After a touch sets time to 4, three more calls count it down, and the fourth
			// restores bgcol unless another touch restarts the count.
			if(--time==0) {
				winwk[4]=bgcol;
				cm.win_ctrl(2, windp, winwk);
			}
		}
		
		int r = 	check(1);
		r |= 	check(2);
		// result keeps only the mask-4 outcome until the next disp or reset.
		result = check(4);
		
		if((r|result)!=0) {
			time=4;
			winwk[4] = Color.argb(0x80, 0x20,0x80,0xE0);
			cm.win_ctrl(2, windp, winwk);
		}
		cm.win_ctrl(3, windp, winwk); 
		cm.dl_set(sdp);
	}
}
