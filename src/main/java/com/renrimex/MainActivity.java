/*
 * Launch screen that either loads the category list and shows it as a three-column grid, or,
 * outside master mode, goes straight to the puzzles screen for the configured category. In master
 * mode init builds the retry/cancel error dialog and the loading dialog, sets up DRManager, then
 * runs ParseXMLTask. The task shows the loading dialog, parses categories off the main thread,
 * then fills the grid from UIApplication.listOfAllCategories on a positive result or shows the
 * error dialog otherwise. Tapping a category calls back onCategorySelected. The loading dialog and
 * the task field are shared by init, the task's callbacks and onDestroy.
 */
package com.renrimex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drmanager.helpers.DRManager;
import com.renrimex.adapters.CustomRecyclerAdapter;
import com.renrimex.adapters.GridSpacingItemDecoration;
import com.renrimex.customComponents.CountDownTimer;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Category;
import com.renrimex.parsers.CategoriesParser;
import com.renrimex.parsers.SettingsParser;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements CustomRecyclerAdapter.ICategorySelected{

	RecyclerView rvContent;
	ArrayList<Category> localListOfCategories;
	AlertDialog errorDialog;	
	ParseXMLTask mParseXMLTask;
	ProgressDialog loading;
	boolean fillingListTaskCancelled;
	Intent intent;
	boolean isInActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Volume keys then change the media stream rather than the ringer while this screen is
		// shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		

		init();
	}

	/**
	 * From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the thread
	 * pool executor is asked for explicitly there. A null task is ignored.
	 */
	@SuppressLint("NewApi")
	void handleTaskExecution(AsyncTask<Void, Void, Integer> asyncTaskToHandle)
	{
		if (asyncTaskToHandle != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				asyncTaskToHandle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				asyncTaskToHandle.execute();	
			}			
		}
	}

	public void init()
	{
		//slide mode starts
		if (SettingsParser.slideMode.equalsIgnoreCase("YES"))
		{
			// The comparison ignores case, so "yes" or "Yes" also hides the puzzle view.
			findViewById(R.id.puzzle).setVisibility(View.GONE);
		}
		//slide mode ends		

		Utils.darkSoftKey(this);

		// RECYCLERVIEW STARTS
		rvContent = (RecyclerView) findViewById(R.id.rvContent);		

		errorDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.noInternetError)).setPositiveButton(getString(R.string.dialogRetry),(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An AsyncTask can run only once, so a retry needs a fresh task
				mParseXMLTask = new ParseXMLTask(getApplicationContext());
				handleTaskExecution(mParseXMLTask);
			}
		})).setNegativeButton(getString(R.string.dialogCancel),(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})).create();

		//This prevents the dialog to dismiss 
		errorDialog.setCanceledOnTouchOutside(false);

		loading = new ProgressDialog(this);
		loading.setMessage(getString(R.string.txtLoading));
		//This prevents the dialog to dismiss 
		loading.setCanceledOnTouchOutside(false);		

		// Touching outside is disabled, so this runs when the dialog is cancelled, for example by
		// the Back key. A running task is cancelled, which keeps AsyncTask from calling
		// onPostExecute, and the screen closes.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(mParseXMLTask != null && !mParseXMLTask.isCancelled())
				{
					fillingListTaskCancelled = true;
					mParseXMLTask.cancel(true);
				}
				finish();
			}
		});

		// The bonus time is turned into milliseconds; 30 seconds becomes 30000. The long literal
		// makes the product a long rather than an int.
		DRManager.getInstance().initDRManager(this, UIApplication.numOfHints, (SettingsParser.bonusTimeInSeconds * 1000L), R.drawable.ic_launcher, getString(R.string.notificationTitle), getString(R.string.notificationMessage), getString(R.string.notificationMessage), R.raw.reward_ready);

		mParseXMLTask = new ParseXMLTask(getApplicationContext());
		if (UIApplication.MASTER_APP_MODE)
		{
			handleTaskExecution(mParseXMLTask);
		}else
		{
			// Outside master mode nothing is parsed here. The activity finishes after starting the
			// puzzles screen, so Back does not return to it.
			intent = new Intent(this, PuzzlesActivity.class);
			intent.putExtra("selectedCategory", SettingsParser.category);			
			startActivity(intent);
			finish();
		}		
	}	

	public class ParseXMLTask extends AsyncTask<Void, Void, Integer>{

		Context context;

		public ParseXMLTask (Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Showing is skipped while the activity is finishing, or if the dialog is already up.
			if (!isFinishing() && loading != null && !loading.isShowing()) {
				loading.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The result stays 0 when parsing throws, so a failure takes the error dialog path in
			// onPostExecute.
			int resultOfExecution = 0;

			try {
				resultOfExecution  = new CategoriesParser().parseXML(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultOfExecution;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// The progress dialog is dismissed 200 ms after the result arrives rather than at once.
			new CountDownTimer(200L, 100L) {
				
				@Override
				public void onTick(long millisUntilFinished) 
				{
					
				}
				
				@Override
				public void onFinish() {
					if ( loading != null && loading.isShowing())
					{
						loading.dismiss();
					}
				}
			}.start();
			
			// A result of 1 fills the grid with the adapter's last flag false, 2 or more sets it
			// true, and 0 or less shows the error dialog. The grid also stays empty when the
			// shared list is null or empty.
			if (result > 0) 
			{
				//Parsed categories are held in the listOfAllCategories array list.
				if (UIApplication.listOfAllCategories != null && UIApplication.listOfAllCategories.size() > 0) {					

					//This check is to avoid null pointer exception
					if (localListOfCategories == null) {
						localListOfCategories = new ArrayList<Category>();
					}
					else {
						localListOfCategories.clear();//To avoid repeated data
					}
					
					//Adding all data to local list of all categories
					localListOfCategories.addAll(UIApplication.listOfAllCategories);

					rvContent.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));//3 columns
					rvContent.setAdapter(new CustomRecyclerAdapter(MainActivity.this, localListOfCategories, null, result > 1));
					rvContent.setHasFixedSize(true);
					
					// The spacing matches the three columns set on the layout manager above.
					rvContent.addItemDecoration(new GridSpacingItemDecoration(3, UIApplication.gridCellSpacing, false, true));
				}

			} else {
				if (errorDialog != null && !errorDialog.isShowing()) {
					errorDialog.show();
				}
			}
		}
	}

	@Override
	public void onCategorySelected(String selectedCategoryID) {
		// Unlike the non-master path, this activity is not finished, so Back returns to the grid.
		intent = new Intent(this, PuzzlesActivity.class);
		intent.putExtra("selectedCategory", selectedCategoryID);
		startActivity(intent);

		Utils.startActivityAnimation(MainActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// True from onResume until onStop.
		isInActivity = true;
	}

	@Override
	public void onStop() {
		isInActivity = false;

		super.onStop();
	}

	@Override
	public void onDestroy(){
		// A parse still running must not report to the closed screen, nor leave its dialog up.
		if (mParseXMLTask != null)
		{
			mParseXMLTask.cancel(true);
		}
		// init creates the loading dialog before either branch, so it is set here even when the
		// activity finished at once.
		loading.dismiss();
		super.onDestroy();
	}
}
