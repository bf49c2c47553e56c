package com.alnonia.dengeki.obstacle;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game view that runs the frame loop on its own thread and forwards keys and touches to cm; qa
 * picks what each frame does.
 */
final class
acan extends SurfaceView
implements Runnable, SurfaceHolder.Callback,
GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	public acmn cm;
	public agam gm;
	public Context context;
	private volatile Thread thread;
	private int fgreq;	// UI スレッドから頼まれた cm.fg のビット
	private long frameCount;
	private long lastFrameTime;
	private long lastFpsTime;
	private long fps;
	private long now;
	public int qa; // 2:メイン処理中 , 3:タッチ処理のみ , 4:アプリ終了
						// 5:初期化待ち , 6:ダイアログ
	public int sqa;
	public aman am;
	private GestureDetector gestureDetector;
	public int actreq;
	public int actcode;
	public Intent actdata;

	public
	acan(Context ctx)
	{
		super(ctx);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		gestureDetector = new GestureDetector(ctx, this);
		setFocusable(true);

		context = ctx;
		// cm and gm are only built inside run(), so cm stays null until the first pass; the key
		// and touch handlers check for that.
		qa = 5;	// まずは初期化待ちにする。
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A loop runs only while thread is its own, so nulling thread in surfaceDestroyed, or the
		// next surface's new thread, ends it at its next check.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		thread = null;
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent msg)
	{
		if (cm != null)
		{
			cm.ky_set(1, key);
		}

		return super.onKeyDown(key, msg);
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent msg)
	{
		if (cm != null)
		{
			cm.ky_set(0, key);
		}

		return super.onKeyUp(key, msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (cm != null)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:						// 0x00
				cm.touch_start(event);
				break;
			case MotionEvent.ACTION_UP:							// 0x01
				cm.touch_end(event);
				break;
			case MotionEvent.ACTION_MOVE:						// 0x02
				cm.touch_move(event);
				break;
			case MotionEvent.ACTION_CANCEL:						// 0x03
				cm.touch_cancel(event);
				break;
			}
		}

		// Every event also goes to the gesture detector. Returning true keeps the rest of each
		// touch sequence coming to this view.
		gestureDetector.onTouchEvent(event);

		return true;
	}

	
	public boolean onDoubleTap(MotionEvent inEvent)
	{
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent inEvent)
	{
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent inEvent)
	{
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent inEvent1, MotionEvent inEvent2, float x, float y)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent inEvent)
	{
		return;
	}

	@Override
	public boolean onScroll(MotionEvent inEvent1, MotionEvent inEvent2, float disX, float disY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent inEvent)
	{
		return;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent inEvent) { return false; }

	@Override
	public boolean onSingleTapUp(MotionEvent inEvent)
	{
		return false;
	}

	public void Destroy()
	{
		if (cm != null)
		{
			if (cm.mplayer != null)
			{
				cm.ClrSound(null, 0);
			}
		}
	}

	/** UI スレッドから cm.fg にビットを立てる。ゲームのスレッドが次のフレームの頭で移す */
	public synchronized void fgset(int bit)
	{
		fgreq |= bit;
	}

	public void Pause()
	{
		if (cm != null)
		{
			// Bit 0x200 marks a pause; the game loop sets it at the start of its next frame and
			// clears it at the end.
			fgset(0x200);

			if (cm.mplayer != null)
			{
				cm.StopPlayer(-1);
			}

			if (cm.im != null)
			{
				// なにもしない
			}

			Http.stopflg = 1;
		}
	}

	public void Restart()
	{
		if (cm != null)
		{
			if (cm.mplayer != null)
			{
				cm.bgm_play(cm.bgmno);
			}
		}
	}

	public void run()
	{
		while (thread == Thread.currentThread())
		{
			if (qa == 5)
			{
				cm = new acmn(this);
				gm = new agam(cm);

				qa = 2;	// メイン処理へ
			}

			// 前フレームから50ms経つまで待つ
			//
			do
			{
				// Spins with yield until 50 ms have passed since the last frame (at most 20 frames
				// a second), and for as long as bit 0x08 of cm.fg is set. fps holds the frames
				// counted over the last full second.
				Thread.yield();

				now = System.currentTimeMillis();
				if (now - lastFpsTime >= 1000)
				{
					lastFpsTime = now;
					fps = frameCount;
					frameCount = 0;
				}
			}
			while (( now - lastFrameTime ) < 50L || (cm.fg & 0x08) != 0);

			lastFrameTime = now;
			frameCount++;

			// The surface may have gone away, or come back with a new loop, during the wait, so
			// check again before running the frame.
			if (thread != Thread.currentThread())
			{
				break;
			}

			synchronized (this)
			{
				cm.fg |= fgreq;
				fgreq = 0;
			}

			cm.clr();

			if (qa == 2) // メイン処理中
			{
				cm.touch_chk();
				gm.main();
			}
			else if (qa == 3)
			{
				cm.touch_chk();
			}
			else if (qa == 4) // アプリ終了
			{
				am.finish();
			}
			else if (qa == 6) // ダイアログ表示中
			{
				// dialogok 1 finishes the activity; 2 clears the dialog bit and returns to the
				// state saved in sqa.
				if (cm.dialogok == 1)
				{
					am.finish();
				}
				else if (cm.dialogok == 2)
				{
					cm.fg &= ~0x800;	// ダイアログ表示中だったのでクリアして元の状態に戻す。
					qa = sqa;
				}
			}

			cm.dl_exec();

			if ((cm.fg & 0x80) != 0) // GC要求なら
			{
				cm.fg &= ~0x80;
				System.gc();
			}

			// バックキー入力か
			if ((cm.fg & 0x400) != 0)
			{
				cm.fg &= ~0x400;

				// Bit 0x800 keeps a second Back press from opening another dialog or overwriting
				// sqa while one is showing.
				if ((cm.fg & 0x800) == 0)
				{
					cm.fg |= 0x800;	// ダイアログ表示中に設定


					sqa = qa;
					qa = 6;
					cm.showseldialog("確認", "アプリを終了します\nよろしいですか？");
				}
			}

			cm.fg &= ~0x200; // 一時中断終了
		}
	}
}
