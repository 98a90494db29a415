/*
 * Shows an interstitial ad through the static Activity, posted to its UI thread and only when
 * StrtActivity.checkInternetConnection passes. call(Activity) stores the activity and shows an ad
 * on every second call; call() skips only the first call recorded in preferences.
 */
package com.galnero.the.difference.picture.sa;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.admediation.mopub.AdmediationInterstitial;

public class AtEveryFiveActivity {
	public static int count = 0;
	public static Activity act;
	public SharedPreferences sp;
	public static void call(Activity activity)
	{
	  act = activity;
	  // Example: count 0 becomes 1 with no ad; the next call finds 1, resets to 0 and shows.
	  if(count>=1)
	  {
		  count =0;
		  
		  final Runnable dialogRun = new Runnable() 
		  {
				@Override
			    public void run()
			    {
					Log.d("TAG", "YO YO I am called");
						 
					AdmediationInterstitial interstitial = new AdmediationInterstitial();
					 if(StrtActivity.checkInternetConnection(act))
						 interstitial.showInterstitial(act);
						 
			    }
			};
			act.runOnUiThread(dialogRun);
	 }
			
	 else
		 count++;
	}
	public static void call()
	{
	
		try
		{
			if(act == null)
			{
				// Falls back when call(Activity) never ran; a null context here ends in the catch
				// below.
				act = StrtActivity.context;
				
			}
				
			// firstLevel defaults to true, so the first call only clears it and shows nothing.
			if(act.getSharedPreferences("ads", 0).getBoolean("firstLevel", true))
	  		{
				act.getSharedPreferences("ads", 0).edit().putBoolean("firstLevel", false).commit();
	  		}
			else
			{

				
				 final Runnable dialogRun = new Runnable() 
				  {
						@Override
					    public void run()
					    {
							Log.d("TAG", "YO YO I am called");
								 
							AdmediationInterstitial interstitial = new AdmediationInterstitial();
							 if(StrtActivity.checkInternetConnection(act))
								 interstitial.showInterstitial(act);
								 
					    }
					};
					act.runOnUiThread(dialogRun);
			
			}
		}
		catch(Exception e)
		{
			
			Log.d("mopub", "exception caught");
		}
		
	}
	
}
