/*
 * Builds one of three ad dialogs, chosen by CURRENT_DIALOG, each pairing a web view that loads uri
 * with its own title and buttons. CustomAdsUtils.showAdd sets the public fields before show(), and
 * the instance bundle carries them across recreation so the same dialog is rebuilt. Every button
 * dismisses the dialog, and both the buttons and a cancel restore the orientation kept in
 * CustomAdsUtils.APP_ORIENTATION and then report to the host activity, which must implement
 * NoticeDialogListener. The checkboxes write disable_open or disable_close preferences, which
 * showAdd reads to stop later dialogs of that type.
 */
package com.my.online.ads.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.my.online.ads.R;

@SuppressLint("NewApi") 
public class AdDialogFragment extends DialogFragment {
	/**
	 * Type codes compared against CURRENT_DIALOG; onCreateDialog matches OPEN and CLOSE
	 * explicitly, so WELCOME or any other value falls to the thank-you branch.
	 */
	public static int DIALOG_WELCOME=0;
	public static int DIALOG_OPEN=1;
	public static int DIALOG_CLOSE=2;
	/**
	 * Must be set before show(), since onCreateDialog reads it only once, when the dialog is
	 * built.
	 */
	public int CURRENT_DIALOG =0;
	/**
	 * Loaded into the web view for every dialog type; appName only appears in the welcome title.
	 */
	public String uri="";
	public String appName="";
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; JavaScript interface calls
	 * arrive on a WebView thread, so posting here moves work back.
	 */
	private Handler mHandler = new Handler();
	   /**
	    * Positive answers yes on the quit dialog, negative answers no, and neutral covers the
	    * close buttons and a cancel.
	    */
	   public interface NoticeDialogListener {
			        public void onDialogPositiveClick(DialogFragment dialog);
			        public void onDialogNegativeClick(DialogFragment dialog);
			        public void onDialogNeutralClick(DialogFragment dialog);
			    }
				   	 NoticeDialogListener mListener;
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	 
	        try {
	            // The cast fails at attach time, so a host that lacks the interface crashes when
	            // the dialog is shown rather than at the first click.
	            mListener = (NoticeDialogListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement NoticeDialogListener");
	        }
	    }
	
	  @Override
 	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		    // A fragment rebuilt by the system gets back the dialog it showed
		    if(savedInstanceState!=null)
		    {
		    	CURRENT_DIALOG=savedInstanceState.getInt("CURRENT_DIALOG");
		    	uri=savedInstanceState.getString("uri");
		    	appName=savedInstanceState.getString("appName");
		    }
      	// Use the Builder class for convenient dialog construction
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = getActivity().getLayoutInflater();
		    View dialog_view;
		    // Each branch inflates its own layout into dialog_view, which the shared web view
		    // setup below depends on.
		    if(CURRENT_DIALOG==DIALOG_OPEN)
		    {
		    	dialog_view=inflater.inflate(R.layout.online_add_dialog_generic,null);
		    	TextView title=(TextView) dialog_view.findViewById(R.id.online_add_title);
		    	
		    	//get disable checkbox
		    	CheckBox disable_box=(CheckBox) dialog_view.findViewById(R.id.online_add_disable);
		    	// Checking the box commits disable_open immediately, so showAdd skips open dialogs
		    	// from then on; unchecking it writes false and re-enables them.
		    	disable_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					      prefs.edit().putBoolean("disable_open",checked).commit();
						
					}
				});
		    	title.setText(" Our other Games & Apps:");
		    	
		    	//get close button
		    	Button close=(Button) dialog_view.findViewById(R.id.online_add_close);
				
		    	close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdDialogFragment.this.dismiss();
						// Puts back the orientation recorded before showAdd forced portrait; every
						// close path repeats this step.
						AdDialogFragment.this.getActivity().setRequestedOrientation(CustomAdsUtils.APP_ORIENTATION);
						   if(mListener!=null)
							    mListener.onDialogNeutralClick(AdDialogFragment.this);

						
					}
				});
		    	

		    }
		    else if(CURRENT_DIALOG==DIALOG_CLOSE)
		    {
		    	dialog_view=inflater.inflate(R.layout.online_add_dialog_close,null);
		    	//set title for quit
		    	TextView title=(TextView) dialog_view.findViewById(R.id.online_add_title);
		    	
		    	CheckBox disable_box=(CheckBox) dialog_view.findViewById(R.id.online_add_disable);
		    	disable_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					      prefs.edit().putBoolean("disable_close",checked).commit();
						
					}
				});
		    	title.setText(" Are you sure you want to quit?");
		    	
		    	//get yes button
		    	Button yes=(Button) dialog_view.findViewById(R.id.online_add_yes);
				
		    	// Yes only reports a positive click; what quitting means is left to the host
		    	// activity.
		    	yes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdDialogFragment.this.dismiss();
						AdDialogFragment.this.getActivity().setRequestedOrientation(CustomAdsUtils.APP_ORIENTATION);
						   if(mListener!=null)
							    mListener.onDialogPositiveClick(AdDialogFragment.this);

						
					}
				});
		    	
		    	//get no button
		    	Button no=(Button) dialog_view.findViewById(R.id.online_add_no);
				
		    	no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdDialogFragment.this.dismiss();
						AdDialogFragment.this.getActivity().setRequestedOrientation(CustomAdsUtils.APP_ORIENTATION);
						   if(mListener!=null)
							    mListener.onDialogNegativeClick(AdDialogFragment.this);

						
					}
				});
		    }
		    else
		    {
		    	dialog_view=inflater.inflate(R.layout.online_add_dialog_generic,null);
		    	TextView title=(TextView) dialog_view.findViewById(R.id.online_add_title);
		    	// For appName "Demo" the title spans three lines: the thanks, then Demo, then the
		    	// line about other games and apps.
		    	title.setText(" Thank you for downloading\n "+appName+"\n Our other Games & Apps: ");
		    	CheckBox disable_box=(CheckBox) dialog_view.findViewById(R.id.online_add_disable);
		    	//hide disable box
		    	disable_box.setVisibility(View.GONE);
		    	Button close=(Button) dialog_view.findViewById(R.id.online_add_close);
		    	close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdDialogFragment.this.dismiss();
						AdDialogFragment.this.getActivity().setRequestedOrientation(CustomAdsUtils.APP_ORIENTATION);
						   if(mListener!=null)
							    mListener.onDialogNeutralClick(AdDialogFragment.this);
					}
				});
		    }
		      
	    WebView webview = (WebView) dialog_view.findViewById(R.id.online_add_webview); 
		    
		   webview.setWebViewClient(new WebViewClient() {
    
			    	
		    
		    	@Override 
		    	public void onPageFinished(WebView view, String url){ 
		    	super.onPageFinished(view, url); 
		    	
		    	
		      		} 

		    	// Keep navigation inside the dialog's web view
		    	@Override 
		    	public boolean shouldOverrideUrlLoading(WebView webview, String murl) { 
		    	webview.loadUrl(murl); 

		    	return true; 
		   		} 
		   	}); 
		   
		    	   // JavaScript stays on so the page can call WebViewInterface and open windows,
		    	   // while file access is off so the page cannot load file: URLs.
		    	   webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setDomStorageEnabled(true);
					webview.getSettings().setAllowFileAccess(false);
				    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				    webview.getSettings().setLoadsImagesAutomatically(true);
				    // Before API 17 the page reaches every public method, getClass() too; from 17 only the annotated ones
				    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
				    webview.addJavascriptInterface(new CustomJavaScriptInterface(), "WebViewInterface");
					webview.loadUrl(uri);
					
					
		           
		 		    // The inflated view replaces the builder's default content, so the dialog has
		 		    // no builder title or buttons and every control comes from the layout.
		 		    builder.setView(dialog_view);
		 		    // Create the AlertDialog object and return it
		        return builder.create();
		    }

		  @Override
		  public void onSaveInstanceState(Bundle outState) {
			  super.onSaveInstanceState(outState);
			  // These keys must match the ones read at the top of onCreateDialog, or a recreated
			  // dialog falls back to the welcome type with empty fields.
			  outState.putInt("CURRENT_DIALOG", CURRENT_DIALOG);
			  outState.putString("uri", uri);
			  outState.putString("appName", appName);
		  }

		  // Back or a tap outside closes the dialog like its close button
		  @Override
		  public void onCancel(DialogInterface dialog) {
			  super.onCancel(dialog);
			  getActivity().setRequestedOrientation(CustomAdsUtils.APP_ORIENTATION);
			  if(mListener!=null)
				  mListener.onDialogNeutralClick(this);
		  }
		  
		  // Methods exposed to the page's JavaScript as "WebViewInterface"
		  final class CustomJavaScriptInterface { 
		        
		        @JavascriptInterface
		        public void clickOnAndroid() { 
		            mHandler.post(new Runnable() { 
		                public void run() { 
		                } 
		            }); 
		        } 
		        

		        @JavascriptInterface
		        public void launchMarket(String appID) { 
		        	
		        	    final Intent intent = new Intent(Intent.ACTION_VIEW);
		        	    intent.setData(Uri.parse("market://details?id=" + appID));
		        	    startActivity(intent);
		        	
		        } 

		    }

		    
		    final class  MyWebChromeClient extends WebChromeClient{
		    	@Override
		    	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		    	{
		    	       result.confirm();
		    	        return true;
		    	}
		    }

}
