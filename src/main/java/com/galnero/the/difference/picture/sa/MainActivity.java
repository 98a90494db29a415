/*
 * Runs one spot-the-difference round at a time. It picks a stage row from a content provider,
 * loads that stage's two pictures and difference rectangles into two MyImageView views, and scores
 * taps. A round ends when every difference is found, when ten misses pile up, or when the
 * countdown runs out. changeQuestion is the hub: it settles the score of the round just left, then
 * either picks the next unviewed stage and restarts the timer, or shows the final dialog when none
 * remain. onPause saves progress to shared preferences and to the provider's found and viewed
 * columns, and onCreate reads it back so a round resumes where it stopped.
 */
package com.galnero.the.difference.picture.sa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.galnero.the.difference.picture.sa.MyImageView.Error;
import com.galnero.the.difference.picture.sa.MyImageView.ErrorState;
import com.galnero.the.difference.picture.sa.dialog.DialogUtils;
import com.galnero.the.difference.picture.sa.dialog.DoneFragment;
import com.galnero.the.difference.picture.sa.dialog.DoneFragment.OnCancelListener;
import com.galnero.the.difference.picture.sa.dialog.SettingsFragment;
import com.galnero.the.difference.picture.sa.provider.InfoMetaData;
import com.calmedex.newapp.dialog.CustomNewAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements OnClickListener {
	
	/**
	 * Kept static so the fragment manager can rebuild it with its no-argument constructor after a
	 * configuration change; it only shows the help text in an alert themed with R.style.Dialog.
	 */
	public static class HelpDialogFragment extends DialogFragment {
		  @Override
		  public Dialog onCreateDialog(Bundle savedInstanceState) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dialog));
		     builder.setMessage(R.string.help_text);
		     return builder.create();
		  }
	}

	
	DoneFragment doneDialog;
	SettingsFragment settings;
	
	private Chartboost cb;
	
	HelpDialogFragment helpDialog;
	
	/**
	 * Pixel size of the first bitmap, set in loadDataFromAsset and divided into the view's
	 * measured size by the pre-draw listener.
	 */
	int height;
	int width;
	int pixel_range = 30;
	
	/**
	 * Difference rectangles of the current stage, rebuilt in changeQuestion from the error table
	 * and handed to MyImageView once a new image has been set.
	 */
	ArrayList<MyImageView.Error> errors = new ArrayList<MyImageView.Error>();

	MyImageView iv1;
	MyImageView iv2;
	
	Bitmap Image1, Image2;
	
	
	int[] pixels1;
	int[] pixels2;
	
	/**
	 * Both cursors stay open between calls and are closed before each requery and in onDestroy.
	 */
	Cursor c_errors;
	Cursor c_stage;
	
	String image1Text = "";
	String image2Text = "";
	
	/**
	 * Full round length in seconds, also the time bar's maximum.
	 */
	int maxTime = 120;
	
	ImageButton nextButton = null;
	
	/**
	 * Seconds left on the countdown, updated on each tick and saved in onPause so a resumed round
	 * restarts from it; it also sets the time bonus in changeQuestion.
	 */
	long currenTime = maxTime;
	
	/**
	 * Misses in the current round; a tap that finds nothing new costs scoreDif and adds one, and
	 * reaching MAX_CLICKS ends the round.
	 */
	int clickCount = 0;
	/**
	 * Points per newly found difference and cost per miss; both also drive the skip refund and the
	 * final percentage.
	 */
	int scoreAdd = 10;
	int scoreDif = 5;
	
	/**
	 * lastId is the stage loaded last, used to reset it or mark it viewed when leaving; currentId
	 * is the stage to restore on the next launch and is zeroed once used.
	 */
	long lastId = 0;
	int currentId = 0;
	
	int MAX_CLICKS = 10;
	
	boolean FIRST_RUN = true;
	/**
	 * True between the end of a round and the next stage; onImageClick ignores taps while it is
	 * set, and onPause saves it as "next".
	 */
	boolean round_over = false;
	boolean GAME_OVER = false;
	/**
	 * Restored from "next"; when true the app was left on a finished round, so onCreate ends the
	 * round again and the posted setup in changeQuestion skips the timer.
	 */
	boolean show_next = false;
	boolean continueGame = false;
	/**
	 * True only until the first stage setup runs, the one case where a saved currenTime may resume
	 * the timer instead of a full maxTime.
	 */
	boolean TIME_FLAG = true;
	/**
	 * Set from the restored "next" flag so the pre-draw listener marks the restored round's
	 * unfound differences missed once, after the errors reach the views.
	 */
	boolean SHOW_MISSED = false;
	/**
	 * Set by the skip button and saved; while set, leaving the stage refunds the round's score,
	 * keeps the stage unviewed and skips marking misses.
	 */
	boolean RESET_SCORE = false;
	/**
	 * False only during the first changeQuestion call from onCreate, so a restored score is not
	 * adjusted before any round has been played in this activity.
	 */
	boolean FLAG_RESET_SCORE = false;
	
	TextView textScore;
	SeekBar timeBar;
	AssetFileDescriptor afdClick;
	AssetFileDescriptor afdEnd;
	
	MediaPlayer mpClick;
	MediaPlayer mpEnd;	
	
	
	static int levelIndex = 0;
	int currentTotalScore;
	
	/**
	 * Null until the first timer starts; canceled before each new stage and whenever a round ends.
	 */
	MyCountDownTimer endTimer;

	SharedPreferences prefs;
	
	/**
	 * Each call builds a fresh MediaPlayer over the click asset's byte range and releases it when
	 * playback completes, so overlapping clicks each get their own player. Nothing plays when the
	 * "sound" preference is off (default on); errors are only printed.
	 */
	public void playClick(){
		
		
		try {
			if(prefs.getBoolean("sound", true)){
				mpClick = new MediaPlayer();
				mpClick.setDataSource(afdClick.getFileDescriptor(),
				        afdClick.getStartOffset(), afdClick.getLength());
				mpClick.prepare();
				mpClick.start();
				mpClick.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Ends the round by any route: cancels the timer, shows the next button and hides the time
	 * bar. Unfound differences are marked missed unless the round is being skipped.
	 */
	public void moveToNext(){
		
		
		round_over = true;
		AtEveryFiveActivity.call(this);
		
		if(endTimer != null)
		{	
			endTimer.cancel();
		}
		
		nextButton.setVisibility(View.VISIBLE);
		
		
		timeBar.setVisibility(View.INVISIBLE);
	
		if(!RESET_SCORE){
			showMissed();
		}
		
		counter++;
		if(counter == 5)
		{
		}
		
		if(counter == 25)
		{
		}
	}
	
	/**
	 * Same pattern as playClick for the completion sound; mpEnd keeps only the most recent player.
	 */
	public void playEnd(){
		
		try {
			if(prefs.getBoolean("sound", true)){
			mpEnd = new MediaPlayer();
			mpEnd.setDataSource(afdEnd.getFileDescriptor(),
			        afdEnd.getStartOffset(), afdEnd.getLength());
			mpEnd.prepare();
			mpEnd.start();
			mpEnd.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
       
        
        // Read before changeQuestion, which chooses the stage and the timer length from these
        // values.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        helpDialog = new HelpDialogFragment();

        
       
        // The descriptors stay open for the activity's life so each sound plays without reopening
        // the asset; onDestroy closes them.
        try {
            afdClick = getAssets().openFd("click_sound.mp3");
            afdEnd = getAssets().openFd("image_completed.mp3");
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        iv1 = (MyImageView) findViewById(R.id.img1);
        iv2 = (MyImageView) findViewById(R.id.img2);
        nextButton = (ImageButton) findViewById(R.id.next);
        timeBar = (SeekBar) findViewById(R.id.timer);       
        textScore = (TextView) findViewById(R.id.score);
        
        
        // the time bar is display-only, swallow all touches
        timeBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        
        // Makes the first changeQuestion reload the saved stage when currentId is not zero.
        continueGame = true;
        
        currentTotalScore = prefs.getInt("score", 0);
        
        currentId =  prefs.getInt("currentId", 0); 
        		
		show_next = prefs.getBoolean("next", show_next);
		
				
		currenTime = prefs.getLong("currenTime", 0);
		
		clickCount = prefs.getInt("clickCount", 0);
		
		RESET_SCORE = prefs.getBoolean("reset_score", false);	
        
		SHOW_MISSED = show_next;
	
		// Loads the stage before the view listeners exist; the setup it posts runs only after
		// onCreate returns.
		changeQuestion();
		
		
		updateTextView();
		
		ViewTreeObserver vto = iv1.getViewTreeObserver(); 
		// Each pass sets MyImageView's static scale factors to the view's measured size over the
		// bitmap size, e.g. a 480-pixel-wide view over a 640-pixel bitmap gives 0.75. Errors are
		// pushed to MyImageView only after a new image was set, and the flag is then cleared so
		// later draws skip it.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		@Override 
		public boolean onPreDraw() { 
		
			int finalHeight = iv1.getMeasuredHeight();    
			int finalWidth = iv1.getMeasuredWidth(); 
			
			MyImageView.scaleHeight = (float) finalHeight/ (float)height;
			MyImageView.scaleWidth = (float) finalWidth/ (float)width;
			
			

			if(iv1.IMAGE_CHANGED)
			{
				MyImageView.setErrors(errors);
				iv1.IMAGE_CHANGED = false;
			}
			
			if(iv2.IMAGE_CHANGED)
			{
				MyImageView.setErrors(errors);
				iv2.IMAGE_CHANGED = false;
			}
			
			if(SHOW_MISSED){
				
				
				
				SHOW_MISSED = false;
				showMissed();
			}
			
			// Returning true lets the current draw go ahead.
			return true; 
			} 
		});
        
        
        // Both views forward touches to onImageClick and return false so the views' own touch
        // handling still runs.
        iv1.setOnTouchListener(new OnTouchListener() {
			
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onImageClick(v, event);
				return false;
			}
		});
        
        iv2.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				onImageClick(v, event);
				return false;
			}
		});
        
    
        findViewById(R.id.sett).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
       
        
        
        
        nextButton.setOnClickListener(this);
    
        
        // A round that was over when the app was left is ended again, showing the next button
        // instead of a timer.
        if(show_next){
        	moveToNext();
        }
        
        
        
        
        // Its lifecycle calls follow in onStart, onStop, onDestroy and onBackPressed.
        cb = Chartboost.sharedChartboost();
        String appId = "";
        String appSignature = "";
		cb.onCreate(this, appId, appSignature, null);
		cb.startSession();
    }

 
    @Override
    public void onBackPressed() {
       if (cb.onBackPressed())
          // If a CBImage is being displayed, CBInterstitial will be closed.
          return;
       else
          // If not, OnBackPressed will be called as normal.
          super.onBackPressed();
    }
    
	
	/**
	 * Positive totals show green with a plus sign, zero and below show red, e.g. 15 shows "+15"
	 * and -5 shows "-5".
	 */
	public void updateTextView(){
		
        if(currentTotalScore > 0){
    		
    		textScore.setTextColor(Color.GREEN);
    		textScore.setText("+"+ currentTotalScore);
    		}
    		
        else
    		
    		if(currentTotalScore <= 0)
    		{
    			textScore.setTextColor(Color.RED);
    			textScore.setText(""+ currentTotalScore);
    		}
		
	}
    
    
    
    
    
    
    
   
    /**
     * Scores one touch against the current differences. A touch inside a rectangle not yet found
     * adds scoreAdd and marks it found. A touch that finds nothing new, including one on an
     * already found difference, costs scoreDif and counts a miss. The round ends with the end
     * sound when all differences are found, or silently once clickCount reaches MAX_CLICKS.
     */
    public void onImageClick( View v, MotionEvent event ){

    	if(round_over == false)
    	{
    		
    	playClick();
            
            if(MyImageView.errors == null){
            	
            	
            }
            else
            {
            	boolean found=false;
            	
            	int foundCount = 0;
            	
		    	for (Error error : MyImageView.errors) {
		    		
		    		
		    		
		    		RectF rect = (error.coords);
		    		if( rect.contains(event.getX(), event.getY())){
		    			
		    			
		    			if(error.state != ErrorState.found){
		    			
		    				currentTotalScore += (this.scoreAdd);
		    				found = true;
		    			}
		    			
		    			error.state = ErrorState.found;

		    			
		    			
		    		}
		    		 
		    	
		  
		    		if(error.state == ErrorState.found){
		    			
		    			foundCount += 1;
		    		}
		    		
		    		iv1.invalidate();
		    		iv2.invalidate();
		    		
		    	}
		    	
		    	if(!found){
		    		
		    		currentTotalScore -= (this.scoreDif);
		    		++clickCount;
		    	}
		    	
		    	
		    	
		    	
		    	// foundCount is recounted over every error on each tap, so finds from earlier taps
		    	// count too, e.g. 4 earlier plus 1 now completes a 5-difference stage.
		    	if(foundCount == MyImageView.errors.size()){
		    		
		    		moveToNext();
		    		playEnd();
		    	} 
		    	else if(clickCount >= MAX_CLICKS){
		    		moveToNext();
		    	}
    	}
    	
    	updateTextView();
    }
    }
    
    /**
     * Leaves the stage normally: clears its found flags and marks it viewed so random selection no
     * longer picks it.
     */
    public void resetLevel(){
    	
    	resetErrors();    	
    	
    	ContentValues cv1 = new ContentValues ();
        cv1.put ("viewed", 1);
        

        // Gets an instance of the ContentResolver
        ContentResolver cr = getContentResolver();

        cr.update(InfoMetaData.StageTableMetaData.CONTENT_URI, cv1, "_id=?", new String[]{""+ lastId});
    	
    }
    
    /**
     * Clears found on every difference of stage lastId, so the next time that stage is shown all
     * its differences start unfound.
     */
    public void resetErrors(){
    	ContentValues cv = new ContentValues ();
        cv.put ("found", 0);

        // Gets an instance of the ContentResolver
        ContentResolver cr = getContentResolver();

        cr.update(InfoMetaData.ErrorTableMetaData.CONTENT_URI, cv, "stage_id=?", new String[]{""+ lastId});
    }
    
    /**
     * Moves to the next stage. The stage just left is reset or marked viewed, and its score
     * settled, before the next one is queried, so a normal finish cannot pick the same stage
     * again. It ends either with a loaded stage and a posted timer setup, or with the final score
     * dialog when no unviewed stage remains.
     */
    public void changeQuestion(){
    
    	
    	
    	
    	if(endTimer !=null){
    		endTimer.cancel();
    	}
    	
    	boolean done = false;
    	
    	// lastId is zero only before any stage has been loaded in this activity, so the first call
    	// skips the reset.
    	if(lastId != 0){
    		
    		if(!RESET_SCORE)
    		{
    			resetLevel();
    		}
    		else
    			resetErrors();
    	}
    	
    	// A skip takes back what the round earned. Each found difference loses scoreAdd and each
    	// miss gets scoreDif back, so 3 found and 2 misses gives -30 + 10 = -20.
    	if(RESET_SCORE && FLAG_RESET_SCORE){
    		
    		if(MyImageView.errors != null){
    			
    		
		    	for (Error error : MyImageView.errors) {
		    		
		    		
		    		if(error.state == ErrorState.found){
		    			
		    			
		    			
		    			currentTotalScore -= scoreAdd;
		    		}
		    	}
    		}
    		
    		currentTotalScore += scoreDif * clickCount;
    		
    		
    		
    		updateTextView();
    	}
    	
    	// Time bonus for a normally finished round, currenTime / 6 + 1: 60 seconds left gives 11
    	// points and 5 seconds gives 1.
    	if(!RESET_SCORE && FLAG_RESET_SCORE){
    		
    		if(prefs.getBoolean("time", true)){
    			
    			currentTotalScore += (int) (currenTime / 6 + 1);
    			
    			
    			
    			updateTextView();
    		}
    	}
    	

    	if(!FLAG_RESET_SCORE)
    	{
    		FLAG_RESET_SCORE = true;
    	}
    	
    	
    	if(c_stage != null){
    		c_stage.close();
    	}
    	
    	// Resuming: reload the saved stage by id and keep the saved clickCount, so the restored
    	// round keeps its misses.
    	if(continueGame && currentId != 0){
    		
    		c_stage = this.getContentResolver().query(
            		InfoMetaData.StageTableMetaData.CONTENT_URI, new String[]{"_id", "image_nr" }
            		, "_id=?", new String[]{""+ currentId} , null);
    		
    		currentId = 0;
    	}
    	else
    	{

    		// A skip first tries a random unviewed stage other than the skipped one; a skipped
    		// stage stays unviewed, so without the exclusion it could be drawn again at once.
    		if(RESET_SCORE){
    			c_stage = this.getContentResolver().query(
            		InfoMetaData.StageTableMetaData.CONTENT_URI, new String[]{"_id", "image_nr" }
            		, "viewed=? AND NOT _id=?", new String[]{"0",""+lastId} , "RANDOM() LIMIT 1");
    		}
    		
		    	// Falls back to any random unviewed stage when not skipping, or when the skipped
		    	// stage is the only unviewed one left.
		    	if(!RESET_SCORE || (RESET_SCORE && c_stage.getCount() == 0))
		    	{
		    		if(RESET_SCORE){
		    			c_stage.close();
		    		}
		    		
		    		c_stage = this.getContentResolver().query(
		            		InfoMetaData.StageTableMetaData.CONTENT_URI, new String[]{"_id", "image_nr" }
		            		, "viewed=?", new String[]{"0"} , "RANDOM() LIMIT 1");
		 
		    	}
    	
    		
    	
	    	
	    	
	    	// A new stage starts with no misses.
	    	clickCount = 0;
    	
    	}
    	
    	RESET_SCORE = false;
    	
    	if(continueGame)
    	{
    		continueGame = false;
    	}
    	

    	
    	
    	// done is still false here, so the test reduces to whether the stage query returned a row.
    	if(c_stage.moveToFirst() && done == false)  
    	{
    		
    		if(errors != null){
    			
    			errors.clear();
    		}
    		

    		
    		currentId = (int) c_stage.getLong(0);
    		lastId = c_stage.getLong(0);
        	
    		if(c_errors != null){
    			c_errors.close();
    		}
    		
    		c_errors = this.getContentResolver().query(
            		InfoMetaData.ErrorTableMetaData.CONTENT_URI, new String[]{"_id", "left" ,"right" ,"top" ,"bottom", "found" }
            		, "stage_id=?", new String[]{""+ c_stage.getLong(0)} , "_id ASC");
        	
    		
    		if(c_errors.moveToFirst()){
            	
            	
            	do{
            		
            		// Columns are left, right, top, bottom at indexes 1 to 4, while RectF takes
            		// left, top, right, bottom, hence the 1, 3, 2, 4 order; the error keeps its
            		// row id so onPause can save its found flag.
            		Error err = new Error(new RectF(c_errors.getFloat(1), c_errors.getFloat(3), c_errors.getFloat(2), c_errors.getFloat(4)), (int) c_errors.getLong(0));
            		
            		
            		// found is 1 for a difference found before the app was left, so a restored
            		// round shows it as found.
            		if(c_errors.getInt(5) == 1){
            			
            			err.state = ErrorState.found;
            		}
            		
            		errors.add(err);
            		
            	}
            	while(c_errors.moveToNext());
            } 
    		
    		// Asset names come from the stage's image_nr, e.g. 7 gives image_7A.jpg and
    		// image_7B.jpg.
    		image1Text = "image_"+c_stage.getString(1)+"A.jpg";
    		image2Text = "image_"+c_stage.getString(1)+"B.jpg";
    		
    		
    		loadDataFromAsset();
    		
    		
    		    		
    		// Posted rather than run at once, so during onCreate it runs after the rest of
    		// onCreate, including the moveToNext call for a restored finished round; show_next
    		// then tells it to leave that round ended.
    		handlerQuestionUpdate.post (new Runnable(){

				public void run() {
                    
					  if ( ! show_next){
						  boolean first_time = false;
						  
						  if(!TIME_FLAG)
						  {
							// A timer turned off during the last stage comes back here if the
							// player asked for it again, since removing "time" restores its
							// default of true.
							if(prefs.getBoolean("delay_time", false)){
								 
								prefs.edit().remove("time").commit();
							}
							
							
						  }
						  else
						  {
							  first_time = true;
						  }

						 // check if timer is enabled
						  if(prefs.getBoolean("time", true)){
							
								// Only the first setup after launch may resume from the saved
								// seconds, e.g. 45 saved seconds start a 45-second timer; later
								// stages always get maxTime.
								if(first_time && currenTime != 0){
								   endTimer = new MyCountDownTimer(currenTime * 1000,  1000);
								}
								else
								{
						           endTimer = new MyCountDownTimer(maxTime * 1000,  1000);
								}
						      endTimer.start();
	    		 
					          // The bar maximum stays maxTime even on a resumed timer, so a
					          // 45-second resume starts the bar partly empty.
					          timeBar.setMax(maxTime);
					          timeBar.setVisibility(View.VISIBLE);
						  }
			          
					   else
			           {	
							  timeBar.setVisibility(View.INVISIBLE);
			           }
					  
			          // Re-enabled here because the click that led to this stage disabled it.
			          nextButton.setVisibility(View.GONE);
			          nextButton.setEnabled(true);
			       
			          round_over = false;
			          
					  }
					  
					  if(TIME_FLAG){
				    
				    	TIME_FLAG = false;
				    }
			          
					  if(show_next){
						  
						  show_next = false;
					  }
			          
			          
			          
				
				}
	    	});
	    	    		
    		
    		
    	} 
    	else
        {
    		
    		if(!done)
    			done = true;
        }
    	
    	
    	// Final score as a percentage of the maximum, scoreAdd per difference in the provider plus
    	// 20 per stage: 50 differences and 10 stages give 700, so 350 points show 50 %. Negative
    	// scores show 0 %.
    	if(done){
    		
    		Cursor c = this.getContentResolver().query(
            		InfoMetaData.ErrorTableMetaData.CONTENT_URI, new String[]{"_id"}
            		, null, null , "_id ASC");
    		 
    		long total = c.getCount() * scoreAdd;
    		c.close();
    		
    		 c = this.getContentResolver().query(
             		InfoMetaData.StageTableMetaData.CONTENT_URI, new String[]{"_id"}
             		, null, null , "_id ASC");
    		 
    		 total += (c.getCount() * 20);
    		 
    		 float procent = ((float)(currentTotalScore * 100) /(float) total);
    		 
    		 
    		 if(procent < 0)
    			 procent = 0;
    		 
    		
    		doneDialog = DialogUtils.showCustomDialogDone(MainActivity.this,"You scored "+ currentTotalScore + " points\nwhich is:"
    				, (int)procent + " %");
    		
    		 
    		 doneDialog.setProgress((int)procent);
    		 doneDialog.setCancelable(false);
    		 
    		 // Both listeners finish the activity.
    		 doneDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel() {
					finish();
				}
			});
    		 
    		 doneDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
    		 
    		 // Makes onPause clear the saved progress and mark every stage unviewed, so the next
    		 // launch starts a new game.
    		 GAME_OVER = true;
    		 c.close();
		 
    	}
    	
    }
    
    int counter = 0;
    
    /**
     * Marks every difference not yet found as missed and redraws both views; found ones keep their
     * state. Does nothing while MyImageView has no errors.
     */
    public void showMissed(){
    	
    	
    	Log.v("__________________________****************","showMissed!!!!");
    	
    	if (MyImageView.errors != null){
    	for (Error error : MyImageView.errors) {
    		
    		if(error.state != ErrorState.found){
    			
    			error.state = ErrorState.missed;
    		}
    		
    		
    	}
    	
    	iv1.invalidate();
    	iv2.invalidate();
    	}
    }
    
    
    

	/**
	 * handleMessage only calls changeQuestion; the click handlers use dispatchMessage, which runs
	 * it at once on the calling thread, while changeQuestion's post queues the timer setup.
	 */
	Handler handlerQuestionUpdate = new Handler() {
        @Override
        public void handleMessage(Message message) {
        	changeQuestion();
        }
    };
	
    
    
	/**
	 * Frees the previous pair of bitmaps before decoding the next, so only one pair is held at a
	 * time. The first image's size is used for both views' scaling. On an IOException it returns,
	 * leaving width, height and the IMAGE_CHANGED flags unchanged.
	 */
	public void loadDataFromAsset() {
		try {
			
			
			if(Image1 != null){
				
				Image1.recycle();
				Image1 = null;
				
			}
			if(Image2 != null){
				
				Image2.recycle();	
				Image2 = null;
			}
			
			System.gc();
			
			
			InputStream ims = getAssets().open(image1Text); 
			Image1 = ((BitmapDrawable)Drawable.createFromStream(ims, null)).getBitmap();
			ims.close();
			
			
			ims = getAssets().open(image2Text); 
			Image2 = ((BitmapDrawable)Drawable.createFromStream(ims, null)).getBitmap();
			ims.close();
		    // set image to ImageView 
			
			iv1.setImageBitmap(Image1);
			iv2.setImageBitmap(Image2);
			width = Image1.getWidth();
		    height = Image1.getHeight();
		    
		    // Tells the pre-draw listener to hand the new stage's errors to MyImageView on the
		    // next draw.
		    iv1.IMAGE_CHANGED = true;
		    iv2.IMAGE_CHANGED = true;
		    iv1.invalidate();
			iv2.invalidate();
			 
		}
		catch(IOException ex) {
			    return;
		    }
        
		
		

		}
	
	
	/**
	 * Handles the settings, help and next buttons; every click plays the click sound first.
	 */
	@Override
	public void onClick(View v) {
		
		playClick();
		
		switch (v.getId()) {
			case R.id.sett:
				
							
				settings = DialogUtils.showCustomDialog(MainActivity.this);
				
				 // The skip flag is saved at once and the stage changes immediately;
				 // changeQuestion then refunds the round's score and picks another stage.
				 settings.clickSkipListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							playClick();
							
							RESET_SCORE = true;
							prefs.edit().putBoolean("reset_score", RESET_SCORE).commit();
							v.setEnabled(false);
							handlerQuestionUpdate.dispatchMessage(new Message());
							settings.dismiss();
						}
					};
				  
					
					settings.toggleSoundListener = new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
							playClick();
							
							prefs.edit().putBoolean("sound", isChecked).commit();
						}
					};
					

					// Turning the timer off stops it and hides the bar for this stage. Asking to
					// turn it back on sets "delay_time", which the next stage setup turns into
					// re-enabling the timer; turning it off again clears that request.
					settings.clickTimeListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							playClick();
							
							if(prefs.getBoolean("time", true)){
								
								if(endTimer!= null){
								
								endTimer.cancel();
								
								timeBar.setVisibility(View.INVISIBLE);
								}

								 prefs.edit().putBoolean("delay_time", false).commit();
								 prefs.edit().putBoolean("time", false).commit();
								 ((ImageButton)v).setImageResource(R.drawable.timer_off);
							}
							else{
								Toast.makeText(MainActivity.this, "Timer can not be enabled again, untill the next picture!", Toast.LENGTH_LONG).show();
								prefs.edit().putBoolean("delay_time", true).commit();
								
								}
						
							
							
						}
					};
				
				
				
		    break;

			case R.id.help:
				
				helpDialog.show(getSupportFragmentManager(), "help");
				
			break;
			
			case R.id.next:
		    
				 // Disabled so a second tap cannot skip a stage before the setup re-enables the
				 // button.
				 v.setEnabled(false);
				 handlerQuestionUpdate.dispatchMessage(new Message());
			  
		    break;

			default:
				
				
			break;
	    }
	}
    
	@Override
	 protected void onStop() {
	 super.onStop();
	 cb.onStop(this);
	}
	
	 @Override
	 protected void onStart() {
	 super.onStart();
	 cb.onStart(this);
	 }
	 
	 @Override
	 protected void onResume(){
		 super.onResume();
		 CustomNewAppUtils.setParentInFront(true);
	 }
	 
	 /**
	  * Saves the game unless it has ended. Found differences are written to the provider by row
	  * id, and the rest of the state goes to preferences, where "next" stores round_over so a
	  * finished round reopens finished. After game over every key is removed and every stage is
	  * set unviewed.
	  */
	 @Override
	 protected void onPause(){
		 
		 super.onPause();	
		 CustomNewAppUtils.setParentInFront(false);
		 
		 if(!GAME_OVER){
			 
		 
			 ContentValues cv = new ContentValues ();				
		    cv.put ("found", 1);
		   
		    for (Error error : MyImageView.errors) {
				
				   if(error.state == ErrorState.found){

					    // Gets an instance of the ContentResolver
					    ContentResolver cr = getContentResolver();

					    cr.update(InfoMetaData.ErrorTableMetaData.CONTENT_URI, cv, "_id=?", new String[]{""+error._id});
						         
				   }
			}
		    
		    prefs.edit().putInt("currentId", currentId).commit();
		    prefs.edit().putBoolean("next", round_over).commit();
		    prefs.edit().putInt("score", currentTotalScore).commit();
		    prefs.edit().putInt("clickCount", clickCount).commit();
		    prefs.edit().putBoolean("reset_score", RESET_SCORE).commit();
		    // A pending request to re-enable the timer is dropped when the app is left.
		    prefs.edit().remove("delay_time").commit();

		     prefs.edit().putLong("currenTime", currenTime ).commit();
		 }
		
		else{
			
			prefs.edit().remove("currentId").commit();
			prefs.edit().remove("next").commit();
			prefs.edit().remove("score").commit();
			prefs.edit().remove("currenTime").commit();
			prefs.edit().remove("clickCount").commit();
			prefs.edit().remove("reset_score").commit();
			prefs.edit().remove("delay_time").commit();
			
			ContentValues cv = new ContentValues ();				
		    cv.put ("viewed", 0);
		    ContentResolver cr = getContentResolver();
		    cr.update(InfoMetaData.StageTableMetaData.CONTENT_URI, cv, null, null);
			
		}	
	 }
	 

	 @Override
	 protected void onDestroy(){
		
		 super.onDestroy();
		 cb.onDestroy(this);
		 
		 if(endTimer != null){
			 
			 endTimer.cancel();
		 }
		 
		 
			if(c_errors != null){
			
				c_errors.close();
		 	}
		 
		 if(c_stage != null){
			 
			 c_stage.close();
		 }
		 
		 if(Image1 != null){
			 Image1.recycle();
		 }
		 
		 if(Image2 != null){
			 Image2.recycle();
		 }
		 
		 try {
			 if(afdClick != null){
				 afdClick.close();
			 }
			 if(afdEnd != null){
				 afdEnd.close();
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 
		 // The ad helper must not keep this destroyed activity for later calls.
		 if(AtEveryFiveActivity.act == this){
			 AtEveryFiveActivity.act = null;
		 }
	 }
	 
	 
	 
	 /**
	  * Ticks each second, keeping the bar and currenTime at whole seconds left; when it runs out,
	  * the round ends through moveToNext.
	  */
	 class MyCountDownTimer extends CountDownTimer{
		 
		 public MyCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds, e.g. 44,600 ms left shows 44.
			timeBar.setProgress((int)(millisUntilFinished/1000));
			currenTime = millisUntilFinished / 1000;
		}
		 
		@Override
		public void onFinish() {
			timeBar.setProgress(0);
			
				
				
				moveToNext();
			
			
		}
		 
	 }
	 
	 
	 
}
