/*
 * Activity that hosts the game view acan and forwards its lifecycle to it. onCreate keeps the
 * screen on, fixes portrait, turns off HTTP keep-alive, then builds the view and links it back
 * through am. Pause and stop call Pause, resume and restart call Restart, and destroy calls
 * Destroy and drops the view. A back-key press becomes bit 0x400 for the game loop, and activity
 * results are stored on the view for the game thread to read.
 */
package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class
aman
extends Activity
{
	private acan view;

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before setContentView below, since Android rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// httpのセッション（Connection: keep-alive）は禁止
		//
		System.setProperty("http.keepAlive", "false");
		System.setProperty("https.keepAlive", "false");

		view = new acan(this);
		// acan calls am.finish() when the game quits or the exit dialog is confirmed.
		view.am = this;
		setContentView(view);
	}

	@Override
	protected void
	onPause()
	{
		super.onPause();

		// onPause and onStop both call Pause, so it can run twice in a row.
		if (view != null) view.Pause();
	}

	@Override
	protected void
	onStop()
	{
		super.onStop();

		if (view != null) view.Pause();
	}

	@Override
	protected void
	onDestroy()
	{
		super.onDestroy();

		// サウンド解放
		//
		if (view != null)
		{
			view.Destroy();
			// Nulled so later lifecycle calls and results are skipped by their null checks.
			view = null;
		}
	}

	@Override
	protected void
	onRestart()
	{
		super.onRestart();

		if (view != null) view.Restart();
	}

	@Override
	protected void
	onResume()
	{
		super.onResume();

		if (view != null) view.Restart();
	}

	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (view != null)
		{
			view.actreq = requestCode;
			view.actcode = resultCode;
			view.actdata = data;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (e.getAction() == KeyEvent.ACTION_DOWN)
			{
			// Only once acmn exists does back-down become bit 0x400, which opens the exit dialog
			// on the next frame, and the event is consumed; other keys and every key-up, including
			// back-up, take the default path.
			if ((e.getKeyCode() == KeyEvent.KEYCODE_BACK) && view != null && view.cm != null)
			{
				view.fgset(0x400);
			}
			else
			{
				return super.dispatchKeyEvent(e);
			}
		}
		else
		{
			return super.dispatchKeyEvent(e);
		}

		return true;
	}
}
