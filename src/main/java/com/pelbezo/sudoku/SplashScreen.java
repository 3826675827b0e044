/*
 * Shows the splash layout, waits three seconds on a background thread, then opens MainActivity.
 * Before that it registers itself with AppUtils and initializes the ads SDK. Because onPause
 * finishes it, the splash leaves the back stack once MainActivity covers it.
 */
package com.pelbezo.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;

public class SplashScreen extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    			
	super.onCreate(savedInstanceState);

	// AppUtils preference helpers use this Activity, so it is set before they run.
	AppUtils.setActivity(this);

    setContentView(R.layout.splash);
    
    MobileAds.initialize(this,
            "ca-app-pub-0000000000000000~0000000000");

    Thread t = new Thread()
	{
		public void run()
		{
			try
			{
				sleep(3000);
			} 
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// A splash left during the wait is already finished, and opens nothing.
				if (!isFinishing()) {
					Intent i = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(i);
				}
			}
		}
	};
	t.start();
    }
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}
    
}
