/*
 * Sprite that draws either the single adrw dp or a set of parts built from byte animation data,
 * passing them to acmn.dl_set on each anim call. In array mode, an holds pairs of ticks and frame
 * index, and anim copies u[frame] and v[frame] into dp. In data mode (fg bit 16, set by the byte[]
 * constructor and by a nonzero achg(int)), anim defers to eanim, which walks a timing table and
 * rebuilds dpp from the group and part records in anmdat. fg value 2 or 4 halts advancing, and bit
 * 0 hides.
 */
package com.alnonia.dengeki.obstacle;

import android.graphics.Bitmap;

public final class aspr
{
	public adrw dp;
	public adrw[] dpp;
	public int g;
	public int x;
	public int y;
	public int of;
	public int[] an;
	public int fg;
	// bit0: if set, don't draw
	// bit1: set when the animation has stopped
	// bit2: if set, the animation doesn't advance
	// bit3: set when the animation has looped
	// bit4: if set, animate from the animation data
	public int tm;
	public int ac;
	public Bitmap m;
	public int[] u;
	public int[] v;
	public int[] wk;

	// アニメデータ用
	public byte[] anmdat;	// アニメデータ
	public int grpofs;	// グループ情報のはじまりオフセット
	public int dppcnt;	// グループ内の表示コマの個数
	public int ptsno;	// 現在のコマデータの番号
	public int anmno;	// 現在のアニメ番号
	public int grpno;	// 現在のグループ番号
	public int timofs;	// 現在アニメのタイミングオフセット
	public int timpos;	// 現在アニメをタイミングループする時の現在位置
	public int timx;	// アニメxofs
	public int timy;	// アニメyofs

	public
	aspr(adrw img, int[] wu, int[] wv, int[] wa)
	{
		dp = img;
		u = wu;
		v = wv;
		an = wa;
		ac = 0;
		tm = 0;
		fg = 0;
		of = 0;
	}

	public
	aspr(adrw img)
	{
		dp = img;
		an = null; // 静的画像
		fg = 0;
	}

	public void
	anim(acmn gameCore)
	{
		if ((fg & 16) != 0)
		{
			eanim(gameCore);
		}
		else
		{
			if (an != null)
			{
				if ((fg & 6) == 0)
				{
					// tm is 0 after construction or achg, so the first call loads a pair at once.
					// For an = {5,0,5,1,-8}, frame 0 shows for 5 calls, then frame 1 for 5, then
					// -8 sets bit 3 and restarts at index 0.
					if (--tm <= 0)
					{
			            if (an[of] == -1)
			            {
			                // stop!
			                fg |= 0x02;
			            }
			            else
			            {
			                if (an[of] == -8)
			                {
			                	// eternal loop!
			                	fg |= 0x08;
			                    of = 0;
			                }

			                tm = an[of++];
			                int w = an[of++];
			                dp.u = u[w];
			                dp.v = v[w];
			                ++ac;
			            }
					}
				}
			}

			if ((fg & 0x01) == 0)
			{
				gameCore.dl_set(dp);
			}

		}
	}

	public void
	achg(int[] wa)
	{
		an = wa;
		of = 0;
		tm = 0;
		fg = 0;
		ac = 0;
	}

	// ここからアニメデータ用の拡張 //

	public aspr(Bitmap b, int l, byte[] anm)
	{
		m = b;
		g = l;

		anmdat = anm;
		dppcnt = 0;
		anmno = -1;
		ptsno = 0;
		grpno = 0;
		fg = 16;
		// Every 16-bit value in anmdat is low byte masked plus signed high byte times 256, so
		// bytes 0x10, 0x01 give 272. Bytes 0–1 locate the group table.
		grpofs = (anmdat[0]&0xff) + anmdat[1] * 256;
	}

	public void delaspr()
	{
		if (dpp != null)
		{
			// With anmno set to -1, eanim skips everything, so nothing draws until achg(int) picks
			// an animation.
			for (int i = 0; i != dppcnt; i++)
			{
				dpp[i] = null;
			}

			dpp = null;
		}

		dppcnt = 0;
		anmno = -1;
	}

	public void achg(int w)
	{
		anmno = w;
		of = 0;
		tm = 0;
		ac = 0;
		fg = 0;

		// Zero leaves bit 16 cleared; any other w reads the table whose offset is in bytes 2–3 and
		// takes entry w-1 as timofs, so animation numbers start at 1.
		if (w != 0)
		{
			fg = 16;
			int base = 2;
			int ofs2 = anmdat[base+0]&0xff;
			ofs2 += anmdat[base+1]*256;
			timofs = (anmdat[(w-1)*2+ofs2]&0xff);
			timofs += anmdat[(w-1)*2+ofs2+1]*256;
			timpos = 0;
		}

	}

	public void
	eanim(acmn gameCore)
	{
		if (anmno > 0)
		{
			if ((fg & 6) == 0)
			{
				if (--tm <= 0)
				{
					// When timpos equals byte 0 of the timing block, it jumps back to the index in
					// byte 1. If timpos is already that index plus one, the end is reached: fg
					// value 2 stops advancing, and bit 0 of byte 2 deletes the parts.
					if (anmdat[0 + timofs] == timpos)
					{
						if (timpos == anmdat[1 + timofs]+1)	// 終了フレーム
						{
							fg |= 2;
							if ((anmdat[2 + timofs]&1) != 0)
							{
								this.delaspr();
								return;
							}
						}
						else
						{
							fg |= 8;
						}

						timpos = anmdat[1 + timofs];
					}

					// Each 6-byte timing entry after the 3-byte header gives group number, ticks,
					// and 16-bit x and y offsets.
					int base = timofs + timpos * 6;
					grpno = (anmdat[3+base]&0xff);
					tm = (anmdat[4+base]&0xff);
					timx = (anmdat[5+base]&0xff);
					timx+= anmdat[5+1+base]*256;
					timy = (anmdat[7+base]&0xff);
					timy+= anmdat[7+1+base]*256;

					if (dpp != null)
					{
						for (int i = 0; i != dppcnt; i++)
						{
							dpp[i] = null;
						}

						dpp = null;
					}

					dppcnt = 0;

					// Group records are 2 bytes (part count, first part index); parts are 20-byte
					// records from byte 4 holding 16-bit x, y, u, v, w, h, alpha, rotation, scale
					// width and scale height.
					base = grpofs + grpno * 2;
					dppcnt = (anmdat[0+base]&0xff);
					ptsno = (anmdat[1+base]&0xff);
					dpp = new adrw[dppcnt];

					// パーツは逆順に追加する
					for (int i = 0, loop = ptsno + dppcnt - 1; i != dppcnt; i++, loop--)
					{
						base = 4+loop*20;
						dpp[i] = new adrw(m, 0, 0,
						(anmdat[4+base]&0xff)+anmdat[4+1+base]*256, // ux
						(anmdat[6+base]&0xff)+anmdat[6+1+base]*256, // uy
						(anmdat[8+base]&0xff)+anmdat[8+1+base]*256, // uw
						(anmdat[10+base]&0xff)+anmdat[10+1+base]*256, // uh
						g, 0);
					}

					timpos++;
				}
			}

			if ((fg & 0x01) == 0)
			{

				for (int i = 0, loop = ptsno + dppcnt - 1; i != dppcnt; i++, loop--)
				{
					int base = 4+loop*20;

					dpp[i].x = x + timx +((anmdat[0+base]&0xff)+anmdat[0+1+base]*256);
					dpp[i].y = y + timy +((anmdat[2+base]&0xff)+anmdat[2+1+base]*256);

					int scaleWidth = (anmdat[16+base]&0xff)+anmdat[16+1+base]*256;
					int scaleHeight = (anmdat[18+base]&0xff)+anmdat[18+1+base]*256;
					// Scale is in percent; anything but 100/100 sets t to 6 and shifts the part to
					// keep its centre: w = 40 at 50% adds 20 - 10 = 10 to x.
					if (scaleWidth == 100 &&
						scaleHeight == 100)
					{
						dpp[i].setscale(1.0f, 1.0f);
						dpp[i].t = 0;
					}
					else
					{
						dpp[i].setscale(
								scaleWidth/100f, scaleHeight/100f);
						dpp[i].t = 6;
						dpp[i].x += dpp[i].w/2 -
							(dpp[i].w * scaleWidth / 100) / 2;
						dpp[i].y += dpp[i].h/2 -
							(dpp[i].h * scaleHeight / 100) / 2;
					}

					int rot = (anmdat[14+base]&0xff)+anmdat[14+1+base]*256;
					if (rot == 0)
					{
						dpp[i].setrotation(0.0f);
					}
					else
					{
						dpp[i].setrotation(rot);
						dpp[i].t = 6;
					}

					dpp[i].setalpha((anmdat[12+base]&0xff)+anmdat[12+1+base]*256);

					// スプライトの表示
					gameCore.dl_set(dpp[i]);
				}
			}
		}
	}
}
