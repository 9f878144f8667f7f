package com.renrimex;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.renrimex.customComponents.IPuzzleStateChanged;
import com.renrimex.customComponents.PausedGameDialog;
import com.renrimex.customComponents.PuzzleView;
import com.renrimex.customComponents.ShopDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Piece;
import com.renrimex.models.Puzzle;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayPuzzleActivity extends Activity  implements IPuzzleStateChanged, PausedGameDialog.IOnPausedDialogChanges, ShopDialog.IOnShopDialogChanges, DRObserver {

	private int   puzzleGameMode  = 100; // Start normal  

	
	int puzzleDimension  = 3;
	public PuzzleView pv;
	boolean puzzleIsLoaded  = false;
	boolean puzzleIsSolved  = false;
	boolean isChronometerRunning = false;
	RelativeLayout rlRoot, rlLoading, rlPuzzleViewHolder;


	
	TextView          txtTimer;  
	public Chronometer chronometer;  
	TextView          txtNumOfHints;  
	LinearLayout llHints;
	private ImageView btnPause;
	public static boolean pausePressedLock = false;
	boolean shopPressedLock = false;
	boolean isInterstitialShowed = false;
	boolean waitingForPicture = false;
	String currentSelectedPuzzleID;
	int dim, offset;
	
	PausedGameDialog pausedGameDialog;
	
	
	public static IPuzzleStateChanged puzzleStateChangedListener;
	
	@Override
	public void onStart() {
		super.onStart();
		// Show Preloader View.
		if(!puzzleIsLoaded) {
			rlLoading.setVisibility(View.VISIBLE);
			rlLoading.setAlpha(1f);	
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_puzzle);
		// Enable Volume Keys to be pressed.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Init the pause variable.
		pausePressedLock  = false;
		// Store reference.
		rlPuzzleViewHolder = (RelativeLayout) findViewById(R.id.rlPuzzleViewHolder);
		
        // Load Banner Ad on top of screen.
		AdHelper.getInstance(this).addBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
		
		// Both sizes scale a 720-wide design to the real screen width and then take 60% of it; on
		// a 1080-wide screen dim is 1080*588/720*6/10 = 529 and offset is 1080*70/720*6/10 = 63.
		// Integer division runs left to right, so each step truncates.
		dim    = (UIApplication.screenWidth * 588/720 * 6/10); 
		offset = (UIApplication.screenWidth * 70/720  * 6/10); 
		
		
		btnPause  = (ImageView) findViewById(R.id.btnPause);
		if(btnPause != null){
			btnPause.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Does the logic of pausing acitivty...
					handlePauseState();
				}
			});
		}
		llHints = (LinearLayout)findViewById(R.id.llHints);
		llHints.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!puzzleIsSolved && !pausePressedLock){
					
					if(UIApplication.numOfHints>0){
						if(pv!=null){
								
								SoundManager.getInstance(PlayPuzzleActivity.this).playSounds(R.raw.use_hint);
								
					        	// Grab actual elapsed ms
					        	long millisecs = Utils.getElipsedTimeInMilliSec(chronometer.getText().toString());
					        	// stop the chronometer
					        	chronometer.stop();
					        	// add extra seconds to it + current ellapsed base.
					        	chronometer.setBase(SystemClock.elapsedRealtime() - millisecs - (puzzleDimension * 2000));
					        	
								// Start new values.
								chronometer.start();
								
								// Use hint inside puzzle view.
								if(pv.hint() > 0){
									// Decrease by one hint.
									UIApplication.numOfHints-= 1;
									
									// Save new Value.
									UIApplication.editor.putInt("numOfHints", UIApplication.numOfHints).apply();
									
									
									// The displayed count is capped at 999 while the stored count
									// is not, so the saved value can be larger than what the user
									// sees.
									txtNumOfHints.setText(
											String.valueOf((UIApplication.numOfHints >= 999) 	?
													999 	: 
													    UIApplication.numOfHints	
													));
									if(!puzzleIsSolved){
										// Start the time counter again.
										chronometer.start();
									}else{
										// Stop the time counter.
										chronometer.stop();
									}
								}else{
									// No hint was used: the penalty is taken back.
									chronometer.setBase(chronometer.getBase() + (puzzleDimension * 2000));
								}
						}
						
					}
					else{
						// if hints are 0 show dialog to ask user to purchase.
						
						SoundManager.getInstance(PlayPuzzleActivity.this).playSounds(R.raw.no_hints);
						
						
						UIApplication.bluredBgdImage = Utils.loadBitmapFromView(rlRoot);
						UIApplication.bluredBgdImage = Utils.blurImage(PlayPuzzleActivity.this, UIApplication.bluredBgdImage, 25);
						
						ShopDialog shopDialog = new ShopDialog(PlayPuzzleActivity.this);
						// Set implementation access to shop dialog.
						shopDialog.setShopDialogChangesListener(PlayPuzzleActivity.this);
						
						// Show shop dialog if not already showed.
						if(pausedGameDialog == null || !pausedGameDialog.isShowing()){
							if(!UIApplication.lockForPuzzleSolvedAnimation){
								// Show shop dialog if not already showed.
								if(shopDialog !=null && !shopDialog.isShowing() && !shopPressedLock){
									// The lock and the 500 ms timer ignore repeated taps so the
									// shop dialog cannot be opened twice in quick succession.
									shopPressedLock = true;
									new CountDownTimer(500L, 100L){
										public void onFinish(){
											shopPressedLock = false;
										}
										@Override
										public void onTick(long millisUntilFinished) {
										
										}
									}.start();
									if(!shopDialog.isShowing()){
										shopDialog.show();
									}
								}
							}
							
							// Continue logic for closing activity.
							if (!puzzleIsSolved)
								pv.savePuzzle(chronometer, Utils.getPuzzleDirectoryLocation(
										getApplicationContext(),
										currentSelectedPuzzleID, puzzleDimension));

							
							chronometer.stop();
							isChronometerRunning = false;
							
							// pausePressedLock is also held for 500 ms here, which blocks the hint
							// button and handlePauseState while the shop dialog is opening.
							if (!isFinishing() && !pausePressedLock) {
								// Set the pressed lock.
								pausePressedLock = true;
								
								// Then loose it after few milleseconds...
								new CountDownTimer(500L, 100L){
									@Override
									public void onTick(long millisUntilFinished) {	}

									@Override
									public void onFinish() {
										pausePressedLock = false;
									}
								}.start();
							}
						}

					}
				}
				
			}
		});
		
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		
		
		// Now Define Puzzle State Change Listeners.
		Puzzle.puzzleLoadedEvent      = this;
		Piece.puzzleStateChangedListener  = this;
		
		
		// Extra Parsed parameters..
		Intent intent     = getIntent();
		// A missing extra gives a dimension of 0, so the caller must always pass puzzleDimension
		// for the puzzle path and hint penalty to make sense.
		puzzleDimension   = intent.getIntExtra("puzzleDimension",0);
		currentSelectedPuzzleID = intent.getStringExtra("puzzleID");
		// 100 starts a new game and 101 continues a saved one; any other value makes heavyWork
		// load nothing.
		puzzleGameMode    = intent.getIntExtra("puzzleGameMode", 100);
		
		
		// Animated timer text...
		chronometer            = (Chronometer) findViewById(R.id.chronometer);
		txtTimer  = (TextView) findViewById(R.id.txtTimer);
		txtTimer.setTextColor(Color.parseColor("#" + SettingsParser.timeTextColor));
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer cArg) {
				txtTimer.setText(cArg.getText());
			}
		});
		
		
		// The view is created here but only added to the layout in onPuzzleLoaded, once the puzzle
		// data is ready.
		pv 				   = new PuzzleView(this);
		
		
		// Run the heavy work shortly after creation.
		new CountDownTimer(300L, 100L){

			@Override
			public void onFinish() {
				heavyWork();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
		}.start();
		
		
		
		
		txtNumOfHints   = (TextView) findViewById(R.id.txtNumOfHints);
		txtNumOfHints.setTextColor(Color.parseColor("#" + SettingsParser.hintTextColor));
		txtNumOfHints.setText(String.valueOf(( UIApplication.numOfHints >= 999) ? 999 : UIApplication.numOfHints));
		
		// A recycled puzzle bitmap is reloaded in the background, and the new image is only stored
		// when loading completes; heavyWork waits for it. Failure or cancel leaves the recycled
		// bitmap in place.
		if(UIApplication.currentPuzzleImage!=null && UIApplication.currentPuzzleImage.isRecycled()){
			 ImageLoader.getInstance().loadImage(UIApplication.currentSelectedPuzzle.image,UIApplication.targetSize, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					UIApplication.currentPuzzleImage = loadedImage;
					if(waitingForPicture){
						heavyWork();
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		

	}
	
	/**
	 * Picks how the puzzle is loaded from puzzleGameMode. A new game resets the elapsed time and
	 * move count. A continued game reads the saved directory when it exists and otherwise starts
	 * fresh.
	 */
	void heavyWork(){
		// A recycled picture is still reloading: onLoadingComplete runs this again once it is in.
		waitingForPicture = UIApplication.currentPuzzleImage!=null && UIApplication.currentPuzzleImage.isRecycled();
		if(waitingForPicture){
			return;
		}
		File testExistance = new File(Utils.getPuzzleDirectoryLocation(getApplicationContext(), currentSelectedPuzzleID, puzzleDimension));
		if(puzzleGameMode == 100){
			// Reset just to be sure...
			UIApplication.gameElispedTime = 0;
			UIApplication.numOfMoves = 0;
			
			pv.loadPuzzle(chronometer, puzzleDimension, currentSelectedPuzzleID  );
		}
		else if(puzzleGameMode == 101){
			// In case we don't have assets for this puzzzle.puzzle is played for the first time.
			if(testExistance.exists()){
					
				pv.loadPuzzle(Utils.getPuzzleDirectoryLocation(
						getApplicationContext(), 
						currentSelectedPuzzleID, 
						puzzleDimension) 
				);
			}else{
				pv.loadPuzzle(chronometer, puzzleDimension, currentSelectedPuzzleID);
			}
			
			
		}
		
	}
	
	// Reward video watched and we should give the user some hints.
	public void onRewardForVideo(){
		// Reset to false in order not to retreat the same process again and again.
		AdHelper.isRewarded = false;
		
		// Call static method of Utils for publishing reward.
		Utils.addRewardHints(this, true, Constants.WATCH_VIDEO_REWARD_HINTS);
		
		// Set the Num of Hints as text.
		if(txtNumOfHints!=null)
		txtNumOfHints.setText(String.valueOf( ( UIApplication.numOfHints  < 999) ? UIApplication.numOfHints  : 999 ));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reset Screen lock flag.
		UIApplication.lockForPuzzleSolvedAnimation = false;
		
						
		// The daily reward manager reports to this screen while it is in front.
        DRManager.getInstance().onResume(this);
        
        // Reload the AdHelper Module.
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
		
		// Now Define Puzzle State Change Listeners.
		Puzzle.puzzleLoadedEvent      = this;
		Piece.puzzleStateChangedListener  = this;
		
		// Continue only if we have previous paused 
		if( isInterstitialShowed  && !isChronometerRunning){
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			chronometer.start();
			isChronometerRunning = true;	
			isInterstitialShowed = false;
		}
		
		if(AdHelper.isRewarded){
				onRewardForVideo();
		}
	
		
	}
	
	/**
	 * Saves the puzzle, stops the clock and, unless an interstitial is showing, shows a blurred
	 * paused dialog. Nothing happens once the puzzle is solved or while a paused dialog is already
	 * visible.
	 */
	void handlePauseState(){

		if(!puzzleIsSolved){
			if(pv!=null && (pausedGameDialog == null || !pausedGameDialog.isShowing())){
				if(!puzzleIsSolved){
					pv.savePuzzle(chronometer, Utils.getPuzzleDirectoryLocation(getApplicationContext(), currentSelectedPuzzleID, puzzleDimension));
				}
				chronometer.stop();
				isChronometerRunning = false;
				
				// An interstitial counts as a pause; onResume checks this flag to restart the
				// clock.
				isInterstitialShowed  = AdHelper.isInterstitialFired;
				
				if(!isFinishing() &&  !isInterstitialShowed){
					// Grab bitmap of the whole view.
					// Apply blurring.
									
					UIApplication.bluredBgdImage = Utils.loadBitmapFromView(rlRoot);
					UIApplication.bluredBgdImage = Utils.blurImage(this, UIApplication.bluredBgdImage, 25);
					
									
					
					pausedGameDialog = new PausedGameDialog(PlayPuzzleActivity.this);
					
					// The 300 ms lock keeps rapid pause taps, or a tap together with onPause, from
					// opening a second dialog.
					if(!pausePressedLock){
						// Set the pressed lock.
						pausePressedLock = true;
						
						// Then loose it after few milleseconds...
						new CountDownTimer(300L, 100L){
							@Override
							public void onTick(long millisUntilFinished) {	}

							@Override
							public void onFinish() {
								pausePressedLock = false;
							}
						}.start();
						// Display Paused Dialog if wasn't already showed.
						if(pausedGameDialog!=null && !pausedGameDialog.isShowing()){
							
							pausedGameDialog.show();
						}
						
					}
					
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	
		// While a reward video plays, the activity pauses without saving or showing the paused
		// dialog.
		if(!UIApplication.isRewardVideoStarted){
			// Does the logic of pausing acitivty...
			handlePauseState();
		}
	}
	

	
	@Override
	public void onStop() {
		// Clean up the manager resources.
		AdHelper.getInstance(this).onStop();
		// Call onStop to DRManager.
		DRManager.getInstance().onStop(this);
		
		// Resources are released only when the activity is really finishing, not on a plain stop
		// such as going to the background.
		if(isFinishing()){
			
			// Notify the listened to listen to new state..
			if(puzzleStateChangedListener!=null){
				// Adding 3 to lastPlayedDimension gives the dimension sent to listeners, the
				// same offset used in onBackPressed and puzzleSolved.
				puzzleStateChangedListener.onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);
			}
			
			if(pv!=null){
				pv.freePuzzleResources();
				pv = null;
			}
			
		
			if(UIApplication.bluredBgdImage!=null ){
				if( !UIApplication.bluredBgdImage.isRecycled()){
					UIApplication.bluredBgdImage.recycle();
				}
				UIApplication.bluredBgdImage = null;
			}
			

			
		}
		super.onStop();
	}

	@Override
	public void onTimeTick(long ticks) {
		
	}

	@Override
	public void onTimeFinish() {
		DRManager.getInstance().cancelCurrentNotification(getApplicationContext());
	}
	
	@Override
	public void onBackPressed() {
		
		// In case paused dialog is showed close it.
		if(pausedGameDialog != null && pausedGameDialog.isShowing()){
			pausedGameDialog.dismiss();
		}
		else if(puzzleIsLoaded && !UIApplication.lockForPuzzleSolvedAnimation){
					// Show the interstitial for going back.
				AdHelper.getInstance(this).showInterstitalForActionName("onBack");
					// Notify the listened to listen to new state..
					if(puzzleStateChangedListener!=null){
						puzzleStateChangedListener.onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);
					}
					
					super.onBackPressed();
		}
		
		
	}
	@Override
	public void finish() {
		
		// A solved puzzle opens the next screen with its own start animation, so the exit
		// animation is only used otherwise.
		if(!puzzleIsSolved){
				Utils.exitActivityAnimation(PlayPuzzleActivity.this);
		}
		super.finish();
	}
	@Override
	public void onDestroy() {
		// The static listeners let go of this screen, unless a newer game screen took them.
		if(Puzzle.puzzleLoadedEvent == this){
			Puzzle.puzzleLoadedEvent = null;
		}
		if(Piece.puzzleStateChangedListener == this){
			Piece.puzzleStateChangedListener = null;
		}
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentSelectedPuzzleID", currentSelectedPuzzleID);
		outState.putInt("puzzleDimension", puzzleDimension);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentSelectedPuzzleID = savedInstanceState.getString("currentSelectedPuzzleID");
		puzzleDimension = savedInstanceState.getInt("puzzleDimension");
		// Reloads from the saved directory, which expects the puzzle to have been saved during
		// pause.
		pv.loadPuzzle(Utils.getPuzzleDirectoryLocation(getApplicationContext(), currentSelectedPuzzleID, puzzleDimension));
	}


	
	@Override
	public void onResolveNewState(int dimension) {

		
	}
	@Override
	public void onPuzzleLoaded() {
		if(pv!=null){
			
			pv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			 rlPuzzleViewHolder.addView(pv);
			 
			 // In order for the view to render vertical margin if present inside the puzzle.
			// We need to set the border limit after new defined layout params.
			 new CountDownTimer(200L, 100L){

				@Override
				public void onFinish() {
					 PuzzleView.setScroolLimits(getApplicationContext(),rlPuzzleViewHolder);
					 puzzleIsLoaded = true;
					
				}

				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				 
			 }.start();
			 
		}
		
		if(rlLoading!=null){
			// Create timer task that dissapears the loading layout
			// After that it starts the timer.
			MyTimerTask myTask = new MyTimerTask();
			myTask.timer.schedule(myTask, 100);
		}
	}
	
	private class MyTimerTask extends TimerTask implements Animator.AnimatorListener{
		final Timer timer = new Timer();

		@Override
		public void run() {
			// The task runs on the Timer's own thread: that thread ends here, and the loading view
			// is animated on the UI thread.
			timer.cancel();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rlLoading.animate().setInterpolator(new AccelerateInterpolator()).setDuration(1000L).alpha(0).setListener(MyTimerTask.this);
				}
			});
		}

		@Override
		public void onAnimationStart(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The clock starts only after the loading screen has faded, so loading time is not
			// counted.
			startCountingTimeAfterPuzzleLoad();
			
			new CountDownTimer(500L, 100L){

				@Override
				public void onFinish() {
					if(rlLoading!=null){
						rlLoading.setVisibility(View.GONE);
					}
				}

				@Override
				public void onTick(long millisElapsed) {
					
				}
				
			}.start();
		}

		@Override
		public void onAnimationCancel(Animator animation) {}

		@Override
		public void onAnimationRepeat(Animator animation) {}
		
	}
	@Override
	public void onPuzzleSolved() {
		puzzleIsSolved = true;
		puzzleSolved();
		
	}
	@Override
	public void onPausedDialogDismiss() {
		pausePressedLock = false;
		
		// Continue only if we have previous paused 
		if(chronometer!=null && !isChronometerRunning && puzzleIsLoaded){
			// Restarts from the stored elapsed time rather than the chronometer's own base. This
			// assumes the saved state recorded UIApplication.gameElispedTime when pausing.
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			chronometer.start();
			isChronometerRunning = true;	
		}
	}
	// Implmentation for shop dialog
	@Override
	public void onShopDialogDismiss() {
		
		pausePressedLock = false;
		
		// Continue only if we have previous paused 
		if(chronometer!=null && !isChronometerRunning && puzzleIsLoaded){
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			chronometer.start();
			isChronometerRunning = true;	
		}
		
		if(txtNumOfHints !=null)
		txtNumOfHints.setText(String.valueOf( ( UIApplication.numOfHints  < 999 )  ?  UIApplication.numOfHints  : 999 ));
	}
	
	void startCountingTimeAfterPuzzleLoad(){
		if(chronometer!=null){
			// Time in Milliseconds of elapsed time to base.
			chronometer.setBase(SystemClock.elapsedRealtime() - UIApplication.gameElispedTime);
			// Start the timer updating counter.
			chronometer.start();
			// Set state as Running.
			isChronometerRunning = true;
		}
		// Also set by the delayed task in onPuzzleLoaded; whichever runs first enables back
		// navigation and dialog resume.
		puzzleIsLoaded = true;
	}

	void puzzleSolved(){
		
		// Play puzzle is solved sound
		SoundManager.getInstance(PlayPuzzleActivity.this).playSounds(R.raw.puzzle_solved);
		
		// Grab the elapsed time string first.
		final String elipsedTime = chronometer.getText().toString();
		
		// Stop the counter.
		chronometer.stop();
		isChronometerRunning = false;
		// Save puzzle Current time and state solved / elapsed time.
		UIApplication.currentSelectedPuzzle.savePuzzleState(
				UIApplication.currentSelectedPuzzle.lastPlayedDimension, 
				7, 
				Utils.getElipsedTimeInMilliSec(elipsedTime)
		);

		// Before starting new activity resolve state for listeners.
		if(puzzleStateChangedListener!=null){
			puzzleStateChangedListener.onResolveNewState(UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3);
		}
		
		
		// Lock it.
		UIApplication.lockForPuzzleSolvedAnimation = true;
	
		// Run animation.
		pv.animate().setInterpolator(new DecelerateInterpolator())
		.setStartDelay(1000)
		.setDuration(500).
		alpha(0).
		setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) { }
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Intent intent = new Intent(PlayPuzzleActivity.this, PuzzleSolvedActivity.class);
				intent.putExtra("elapsedChrono", elipsedTime);
				startActivity(intent);
				Utils.startActivityAnimation(PlayPuzzleActivity.this);
	
				finish();
	
				UIApplication.lockForPuzzleSolvedAnimation = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
}
