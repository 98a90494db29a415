/*
 * Decides whether an ad dialog should appear and shows it. showAdd requires a connected network,
 * then applies a rule per dialog type kept in default shared preferences: welcome only on the
 * first run, and open or close once every reccurance+1 calls unless disabled from the dialog. On
 * showing, it records the app orientation once, forces portrait and passes the fields to a new
 * AdDialogFragment.
 */
package com.my.online.ads.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class CustomAdsUtils {
	   // Orientation restored when a dialog closes; MIN_VALUE means not recorded yet
	   static int APP_ORIENTATION=Integer.MIN_VALUE;

	/**
	 * True only when mobile or Wi-Fi reports CONNECTED; any other network, or any exception during
	 * the lookup, counts as offline.
	 */
	public static boolean  isNetworkOnline(FragmentActivity _activity) {
		 boolean status=false;
			try{ ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED){
		            status= true;
		        }else {
		        	
		            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
		                {   
		                status= true;
		                }else
		                    status= false;
		        }
			}catch(Exception e){ e.printStackTrace(); return false; }
			return status;
		}
	/**
	 * Returns whether a dialog was shown. When offline it returns before touching any counter or
	 * flag, so offline calls don't count toward reccurance.
	 */
	public static boolean showAdd( FragmentActivity _activity,
			int dialogType,String uri,String AppName,int reccurance,int orientation){
		boolean show_dialog=false;
		
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
    
		  if(CustomAdsUtils.isNetworkOnline(_activity))
		  {
			    if(dialogType==AdDialogFragment.DIALOG_WELCOME)
			    {
				      boolean first_run = prefs.getBoolean("first_run", true);

				      if (first_run) { 
				    	  // The flag is cleared as soon as it is read online, so the welcome
				    	  // dialog appears at most once even if dismissed immediately.
				    	  prefs.edit().putBoolean("first_run", false).commit();
				    	  show_dialog=true;

				      }
			    }
			    else if(dialogType==AdDialogFragment.DIALOG_OPEN)
			    {
			    	if(prefs.getBoolean("disable_open",false))
			    		show_dialog=false;
			    	else
			    	{
			    		//do counting logic
			    		int times=prefs.getInt("times_opened",0);
			    		// With reccurance 2 the counter goes 0 to 1, then 1 to 2, and the third
			    		// call shows the dialog and resets it; reccurance 0 shows on every call.
			    		if(times>=reccurance)
			    		{
			    			prefs.edit().putInt("times_opened",0).commit();
			    			show_dialog=true;
			    		}
			    		else
			    			prefs.edit().putInt("times_opened", prefs.getInt("times_opened",0)+1).commit();
					      
			    		
			    	}
			    }
			    else if(dialogType==AdDialogFragment.DIALOG_CLOSE)
			    {
			    	if(prefs.getBoolean("disable_close",false))
			    		show_dialog=false;
			    	else
			    	{
			    		//do counting logic
			    		int times=prefs.getInt("times_closed",0);
			    		if(times>=reccurance)
			    		{
			    			prefs.edit().putInt("times_closed",0).commit();
			    			show_dialog=true;
			    		}
			    		else
			    			prefs.edit().putInt("times_closed", prefs.getInt("times_closed",0)+1).commit();
					      
			    		
			    	}
			    	
			    }
			    
			    	// An unrecognised dialogType leaves show_dialog false, so nothing is shown.
			    	if(show_dialog)
			    	{
					      
					      FragmentManager fm = _activity.getSupportFragmentManager();
					        AdDialogFragment adDialog = new AdDialogFragment();
					        adDialog.CURRENT_DIALOG=dialogType;
					        adDialog.uri=uri;
					        adDialog.appName=AppName;
					        // Only the first dialog records orientation, so later calls passing
					        // another orientation don't replace it.
					        if(APP_ORIENTATION==Integer.MIN_VALUE)
					        APP_ORIENTATION=orientation;
					        _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 					        adDialog.show(fm, "cgames" + adDialog.getId());
			    	}
			    return show_dialog;
		  }
		  else
			  return false;

	}
}
