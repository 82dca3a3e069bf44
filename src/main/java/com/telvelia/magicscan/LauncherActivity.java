package com.telvelia.magicscan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Splash screen shown for WAIT_FOR_LAUNCHER ms before MainActivity2; a touch skips the wait.
 */
public class LauncherActivity extends Activity {
	private ImageView imageView;
	private static Thread thread;
	private static int WAIT_FOR_LAUNCHER = 3000;
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launcher);

		SharedPreferences pref = getSharedPreferences("MagicScan", MODE_PRIVATE);
		pref.edit().clear().commit();

		imageView = (ImageView) findViewById(R.id.logo);
		imageView.setImageResource(R.drawable.loading_bg);
		imageView.setAdjustViewBounds(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		thread = new Thread(){
			@Override
			public void run(){
				try{
					// wait needs this object's monitor; an interrupt from a touch or from leaving
					// the splash throws and skips startMainActivity here.
					synchronized(this){
						wait(WAIT_FOR_LAUNCHER);
						startMainActivity();
					}
				}catch(InterruptedException ex){}
			}
		};
		thread.start();
	}

	/** The wait and a touch can both get here; only the first starts the main screen. */
	private synchronized void startMainActivity(){
		if(started)
			return;
		started = true;
		Intent mIntent = new Intent();
		mIntent.setClass(this, MainActivity2.class); 
		startActivity(mIntent);
		finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Leaving the splash before the wait ends stops the wait, so nothing opens afterwards.
		if(thread != null)
			thread.interrupt();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt){
		// Nulling thread makes later touches do nothing, so the main screen is started once.
		if(evt.getAction() == MotionEvent.ACTION_DOWN && thread != null){
			thread.interrupt();
			thread = null;
			startMainActivity();
		}
		return true;
	}
}
