package com.renrimex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrimex.customComponents.ChangeNameDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.InternetHelper;
import com.renrimex.helpers.ScalingPhotos;
import com.renrimex.helpers.ScalingUtilities;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The implements clause names the customComponents IPuzzleStateChanged; the nested interface of
 * the same simple name declared below shadows it inside this class body and is the type of the
 * static puzzleStateChanged field.
 */
public class LevelSetupActivity extends FragmentActivity implements View.OnClickListener,
		com.renrimex.customComponents.IPuzzleStateChanged {

	/**
	 * Receives the current puzzle ID whenever a game is started or a new state is resolved; while
	 * it is null nobody is notified.
	 */
	public static IPuzzleStateChanged puzzleStateChanged;

	ImageView imgLoading, imgPuzzlePreview, imgPuzzleSchema, imgPuzzleStatus;

	SeekBar seekBar;

	TextView txtLastPlayedDimension, txtBestTime;

	/**
	 * Side count of the chosen grid, from 3 up to Constants.MAX_DIMENSION; the seek bar and every
	 * per-size array use this value minus 3.
	 */
	int lastPuzzleDimensionPlayed;
	/**
	 * Side in pixels of the square preview and schema views and of the image load target, computed
	 * once in onCreate from the screen.
	 */
	int previewImageDim;

	ImageView btnPlay, btnRestart, btnResume, btnLeaderboard;

	/**
	 * Debounce flags: each is set when its button is handled and cleared later by a timer, so taps
	 * inside that window are ignored.
	 */
	boolean leaderboardPressedLock = false;
	boolean startPuzzlePressedLock = false;

	RelativeLayout rlPlay, rlPuzzlePreview;
	LinearLayout llResumeRestart;

	List<Bitmap> tempBitmapList;

	String puzzleID = "";
	/**
	 * Becomes true on the first resolveCurrentPuzzleState call that completes, so the loading
	 * image fades out only once; in slide mode it also decides whether the schema must be swapped.
	 */
	boolean puzzleAlreadyLoaded = false;

	/**
	 * Shared by every image-load failure and by a start attempt without a loaded puzzle image;
	 * Retry repeats tryToLoadPuzzlePicture, while Cancel or a back-key cancel closes the activity.
	 */
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_level_setup);

		// Lets the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		puzzleAlreadyLoaded = false;

		// Prepare the Sound Manager: load sound files.
		SoundManager.getInstance(this).loadSounds(R.raw.use_hint, R.raw.no_hints, R.raw.puzzle_connect,
				R.raw.puzzle_drop, R.raw.puzzle_pickup, R.raw.puzzle_solved);

		// The intent's puzzleName extra is kept as puzzleID and passed on to the game activity.
		puzzleID = getIntent().getStringExtra("puzzleName");

		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		imgPuzzlePreview = (ImageView) findViewById(R.id.imgPuzzlePreview);

		imgPuzzleSchema = (ImageView) findViewById(R.id.imgPuzzleSchema);
		imgPuzzleStatus = (ImageView) findViewById(R.id.imgPuzzleStatus);

		seekBar = (SeekBar) findViewById(R.id.seekBar);

		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);

		btnRestart = (ImageView) findViewById(R.id.btnRestart);
		btnRestart.setOnClickListener(this);

		btnResume = (ImageView) findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);

		btnLeaderboard = (ImageView) findViewById(R.id.btnLeaderboard);
		btnLeaderboard.setOnClickListener(this);

		txtLastPlayedDimension = (TextView) findViewById(R.id.txtLastPlayedDimension);
		// The SettingsParser colours are stored without the leading '#', which Color.parseColor
		// requires.
		txtLastPlayedDimension.setTextColor(Color.parseColor("#" + SettingsParser.puzzleSizeTextColor));

		txtBestTime = (TextView) findViewById(R.id.txtBestTime);
		txtBestTime.setTextColor(Color.parseColor("#" + SettingsParser.timeTextColor));

		rlPlay = (RelativeLayout) findViewById(R.id.rlPlay);
		rlPuzzlePreview = (RelativeLayout) findViewById(R.id.rlPuzzlePreview);
		llResumeRestart = (LinearLayout) findViewById(R.id.llResumeRestart);

		// The banner is added only on screens taller than 480 pixels.
		if (UIApplication.screenHeight > 480) {

			RelativeLayout rlAdViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);
			AdHelper.getInstance(LevelSetupActivity.this).addBanner(rlAdViewHolder);
		}

		PlayPuzzleActivity.puzzleStateChangedListener = this;
		PlaySlideActivity.puzzleStateChangedListener = this;

		// Starts from the saved size (4 when none is stored), but a recorded last size on the
		// selected puzzle wins: lastPlayedDimension 2 becomes a 5 x 5 grid.
		lastPuzzleDimensionPlayed = UIApplication.prefs.getInt("lastPuzzleDimensionPlayed", 4);

		if (UIApplication.currentSelectedPuzzle != null && UIApplication.currentSelectedPuzzle.lastPlayedDimension > 0) {
			lastPuzzleDimensionPlayed = UIApplication.currentSelectedPuzzle.lastPlayedDimension + 3;
		}

		// The resolved size is published app-wide and saved back at once.
		UIApplication.currentChosenDimension = lastPuzzleDimensionPlayed;
		UIApplication.editor.putInt("lastPuzzleDimensionPlayed", lastPuzzleDimensionPlayed).apply();

		// Screens from 6 to under 10 inches take 85% of the width; others take 90% when the height
		// is 901 to 1280 pixels and 85% otherwise. A 5 inch 720 x 1280 screen gives 720 * 90 / 100
		// = 648, a 1080 x 1920 one gives 918.
		if (UIApplication.screenInches >= 6 && UIApplication.screenInches < 10) {
			previewImageDim = UIApplication.screenWidth * 85 / 100;
		} else if (UIApplication.screenInches < 6 || UIApplication.screenInches >= 10) {

			if (UIApplication.screenHeight <= 900) {
				previewImageDim = UIApplication.screenWidth * 85 / 100;
			} else if (UIApplication.screenHeight > 900 && UIApplication.screenHeight <= 1280) {
				previewImageDim = UIApplication.screenWidth * 90 / 100;
			} else {
				previewImageDim = UIApplication.screenWidth * 85 / 100;
			}
		}

		// The same square target is used for the full puzzle image and for the non-slide schema
		// drawables.
		UIApplication.targetSize = new ImageSize(previewImageDim, previewImageDim);

		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(previewImageDim, previewImageDim);
		imgPuzzlePreview.setLayoutParams(rr);
		imgPuzzlePreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

		rr = new RelativeLayout.LayoutParams(previewImageDim, previewImageDim);
		imgPuzzleSchema.setLayoutParams(rr);

		// The dialog is built before any load starts because the load-failure callbacks show it.
		AlertDialog.Builder builder = new AlertDialog.Builder(LevelSetupActivity.this).setMessage(getString(R.string.noInternetError))
				.setPositiveButton(getString(R.string.dialogRetry), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						tryToLoadPuzzlePicture();
					}
				}).setNegativeButton(getString(R.string.dialogCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						LevelSetupActivity.this.finish();
					}
				});

		dialog = builder.create();

		// Slide mode needs the generated schema files first; LoadSlidePuzzleSchemas calls
		// tryToLoadPuzzlePicture in its onPostExecute, so each branch starts the image chain once.
		if (SettingsParser.slideMode.equalsIgnoreCase("YES")) {

			new LoadSlidePuzzleSchemas().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {

			tryToLoadPuzzlePicture();
		}

		// Progress 0 stands for a 3 x 3 grid, so the maximum is MAX_DIMENSION - 3 and the start
		// position is the size minus 3.
		seekBar.setMax(Constants.MAX_DIMENSION - 3);
		seekBar.setProgress(lastPuzzleDimensionPlayed - 3);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// With a step of 1 the rounding keeps the reported progress: progress 3 stays 3
				// and selects a 6 x 6 grid, which is then saved and drawn.
				int stepSize = 1; // Step-size

				// Snap to the closest step
				progress = Math.round((progress / stepSize)) * stepSize;
				seekBar.setProgress(progress);

				lastPuzzleDimensionPlayed = progress + 3;
				UIApplication.currentChosenDimension = lastPuzzleDimensionPlayed;
				UIApplication.editor.putInt("lastPuzzleDimensionPlayed", lastPuzzleDimensionPlayed).apply();

				resolveCurrentPuzzleState(lastPuzzleDimensionPlayed);
			}
		});

		// Touching outside cannot dismiss the dialog, and a back-key cancel is treated like Cancel
		// and closes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				LevelSetupActivity.this.finish();

			}
		});
	}

	/**
	 * Shows the puzzle icon blurred and scaled to the preview square, then resolves the
	 * size-specific state; it is called after the full puzzle image has loaded.
	 */
	private void loadPuzzlePreviewPicture() {

		// reuse the icon bitmap from the memory cache if available, otherwise load it
		tempBitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(UIApplication.currentSelectedPuzzle.icon, ImageLoader.getInstance().getMemoryCache());
		// A memory-cache hit is used at once with blur radius 20, while a freshly loaded icon
		// below is blurred with radius 10.
		if (tempBitmapList != null && tempBitmapList.size() > 0) {

			if (tempBitmapList.size() > 0) {
				imgPuzzlePreview.setImageBitmap(
						ScalingPhotos.scaleBitmapToDimension(getApplicationContext(), Utils.fastblur(tempBitmapList.get(0), 20), previewImageDim, previewImageDim));
				rlPuzzlePreview.setVisibility(View.VISIBLE);
				resolveCurrentPuzzleState(lastPuzzleDimensionPlayed);
			}

		} else {

			// On a cache miss the icon is loaded through the image loader; a failed load offers
			// the retry dialog.
			ImageLoader.getInstance().loadImage(UIApplication.currentSelectedPuzzle.icon, previewOptions, new ImageLoadingListener() {

				boolean cacheFound;
				View temp;

				@Override
				public void onLoadingStarted(String imageUri, View view) {

					temp = view;
					// look for the memory cached bitmap
					List<String> keys = MemoryCacheUtils.findCacheKeysForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
					cacheFound = !keys.isEmpty();

					if (!cacheFound) {

						// if not in memory, check the disk cache
						File img = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						if (img != null)
							cacheFound = img.exists();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// The dialog is only shown when it is not already on screen.
					if (dialog != null && !dialog.isShowing()) {

						dialog.show();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					imgPuzzlePreview.setImageBitmap(
							ScalingPhotos.scaleBitmapToDimension(getApplicationContext(), Utils.fastblur(loadedImage, 10), previewImageDim, previewImageDim));
					rlPuzzlePreview.setVisibility(View.VISIBLE);
					resolveCurrentPuzzleState(lastPuzzleDimensionPlayed);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	/**
	 * Icon options: cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
	 * pixel instead of 4 and has no alpha.
	 */
	DisplayImageOptions previewOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Starts the load chain: fetches the full puzzle image at targetSize, stores it in
	 * UIApplication.currentPuzzleImage, which startPuzzleGame needs, and then loads the preview. A
	 * failure shows the retry dialog, whose Retry calls this method again.
	 */
	void tryToLoadPuzzlePicture() {

		ImageLoader.getInstance().loadImage(UIApplication.currentSelectedPuzzle.image, UIApplication.targetSize, originalOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				if (dialog != null && !dialog.isShowing()) {

					dialog.show();
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				UIApplication.currentPuzzleImage = loadedImage;

				loadPuzzlePreviewPicture();
			}
		});

	}

	/**
	 * Options for the full image and the schema drawables: disk cache only, no memory cache,
	 * RGB_565, and scaled with ImageScaleType.EXACTLY to the requested target size.
	 */
	DisplayImageOptions originalOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	@Override
	public void onResume() {

		super.onResume();

		// Points both static listener fields at this instance each time it resumes.
		PlayPuzzleActivity.puzzleStateChangedListener = this;
		PlaySlideActivity.puzzleStateChangedListener = this;
	}

	/**
	 * Slide-mode schema now on screen; it is recycled before being replaced.
	 */
	Bitmap curentSlideSchema;

	/**
	 * Draws a dim x dim grid of the glow drawable onto a square ARGB_8888 bitmap. The width
	 * remainder by dim is added when the sum is divisible by dim, otherwise subtracted: width 500
	 * and dim 3 give remainder 2, 502 is not divisible, so the side is 498 and each piece 166;
	 * width 502 and dim 4 give 504 and pieces of 126.
	 */
	private Bitmap getSchemaBitmapForDimension(Context context, int dim, int puzzleImageWidth) {

		int wid = puzzleImageWidth % dim;
		int xc = puzzleImageWidth + wid;

		boolean divisible = xc % dim == 0;
		wid = divisible ? wid : -1 * wid;

		int slidePuzzleWidth = puzzleImageWidth + wid;

		int pieceSize = slidePuzzleWidth / dim;

		Bitmap currentPuzzleSchema = Bitmap.createBitmap(puzzleImageWidth + wid, puzzleImageWidth + wid, Bitmap.Config.ARGB_8888);

		// The glow is decoded near piece size and scaled again to fit a pieceSize square, drawn
		// once per cell, then recycled because only the composed bitmap is returned.
		Bitmap glowImage = ScalingUtilities.decodeResource(context.getResources(), R.drawable.glow, pieceSize, pieceSize, ScalingUtilities.ScalingLogic.FIT);
		glowImage = ScalingUtilities.createScaledBitmap(glowImage, pieceSize, pieceSize, ScalingUtilities.ScalingLogic.FIT);

		Canvas canvas = new Canvas(currentPuzzleSchema);

		for (int i = 0; i < dim; i++) {
			for (int j = 0; j < dim; j++) {
				// j is the column, so x advances by pieceSize along a row and y by pieceSize per
				// row.
				canvas.drawBitmap(glowImage, j * pieceSize, i * pieceSize, null);
			}
		}

		glowImage.recycle();
		return currentPuzzleSchema;

	}

	/**
	 * Writes the schema for one size to files/slide_schemas/schema_<dim>.png only when that file
	 * is missing, creating the folder as needed; an existing file is never rewritten, and any
	 * IOException is rethrown unchecked.
	 */
	void saveSlideSchema(Context context, int dim, int puzzleImageWidth) {

		String folderLocation = context.getFilesDir() + "/slide_schemas";

		try {
			File fileToSave = new File(folderLocation, "schema_" + dim + ".png");

			if (!fileToSave.exists()) {

				File directory = new File(folderLocation);

				if (directory.exists() || directory.mkdirs()) {

					if (fileToSave.createNewFile()) {

						FileOutputStream out = new FileOutputStream(fileToSave);
						Bitmap bmp = getSchemaBitmapForDimension(context, dim, puzzleImageWidth);
						// PNG is lossless, so the quality value 90 does not change the output.
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					}
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Refreshes every size-dependent view for dimension: the size label, the time text, the schema
	 * image, the loading overlay and which buttons are shown. The per-size arrays are indexed by
	 * dimension - 3, so a 3 x 3 grid reads slot 0.
	 */
	private void resolveCurrentPuzzleState(int dimension) {

		txtLastPlayedDimension.setText(String.format(Locale.getDefault(), "%d x %d", dimension, dimension));

		// A throwaway Chronometer only formats a duration: setting its base to now minus t makes
		// its text show t, so 125000 ms shows 02:05. A best time of Long.MAX_VALUE is treated as
		// unset, and the plain played time is shown instead.
		Chronometer c = new Chronometer(LevelSetupActivity.this);

		if (UIApplication.currentSelectedPuzzle.arrayOfBestPuzzlePlayedTimesInMillisec[dimension - 3] < Long.MAX_VALUE) {
			c.setBase(SystemClock.elapsedRealtime() - UIApplication.currentSelectedPuzzle.arrayOfBestPuzzlePlayedTimesInMillisec[dimension - 3]);
		} else {
			c.setBase(SystemClock.elapsedRealtime() - UIApplication.currentSelectedPuzzle.arrayOfPuzzlePlayedTimesInMillisec[dimension - 3]);
		}

		txtBestTime.setText(c.getText().toString());

		// to load an image from the "assets" folder you should use the URI "assets://filename.ext", from drawable folder: "drawable://" + int

		if (!SettingsParser.slideMode.equalsIgnoreCase("YES")) {
			ImageLoader.getInstance().loadImage(
					"drawable://" + LevelSetupActivity.this.getResources().getIdentifier("schema_" + dimension, "drawable", LevelSetupActivity.this.getPackageName()),
					UIApplication.targetSize, originalOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View arg1) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {

							imgPuzzleSchema.setImageBitmap(loadedImage);

							// The overlay fades on the first schema that arrives; the flag keeps
							// later size changes from replaying the fade.
							if (!puzzleAlreadyLoaded) {

								puzzleAlreadyLoaded = true;

								Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
								fadeOutAnimation.setDuration(500);
								imgLoading.startAnimation(fadeOutAnimation);
								fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {

										// Hidden after the fade because the animation does not
										// keep its final alpha, so the overlay would otherwise
										// reappear fully opaque.
										imgLoading.setVisibility(View.GONE);
									}
								});
							}
						}
					});
		} else {

			// In slide mode the first call only fades the overlay, since onPostExecute has already
			// set the schema for the starting size; later calls load the file for the new size.
			if (!puzzleAlreadyLoaded) {

				puzzleAlreadyLoaded = true;

				Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeOutAnimation.setDuration(500);
				imgLoading.startAnimation(fadeOutAnimation);
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						imgLoading.setVisibility(View.GONE);

					}
				});

			} else {

				if (curentSlideSchema != null) {

					// The old bitmap is recycled just before the view receives the new one.
					if (!curentSlideSchema.isRecycled())
						curentSlideSchema.recycle();
					curentSlideSchema = null;
				}

				curentSlideSchema = BitmapFactory
						.decodeFile(LevelSetupActivity.this.getFilesDir() + "/slide_schemas/schema_" + dimension + ".png");
				// A missing or unreadable file falls back to drawing the schema in memory at
				// preview size.
				if (curentSlideSchema == null) {
					curentSlideSchema = getSchemaBitmapForDimension(LevelSetupActivity.this.getApplicationContext(), dimension, previewImageDim);
				}

				LevelSetupActivity.this.imgPuzzleSchema.setImageBitmap(curentSlideSchema);

			}
		}

		// states 4 and 7 show the play button, any other state offers resume and restart
		if (UIApplication.currentSelectedPuzzle.arrayOfPuzzleStates[dimension - 3] == 4
				|| UIApplication.currentSelectedPuzzle.arrayOfPuzzleStates[dimension - 3] == 7) {
			// State 7 shows the solved badge and state 4 the play badge, both with the Play
			// button; any other value shows the pause badge with Resume and Restart.
			llResumeRestart.setVisibility(View.GONE);
			rlPlay.setVisibility(View.VISIBLE);

			if (UIApplication.currentSelectedPuzzle.arrayOfPuzzleStates[dimension - 3] == 7) {
				imgPuzzleStatus.setImageResource(R.drawable.puzzle_solved);
			} else {
				imgPuzzleStatus.setImageResource(R.drawable.puzzle_play);
			}

		} else {
			llResumeRestart.setVisibility(View.VISIBLE);
			rlPlay.setVisibility(View.GONE);
			imgPuzzleStatus.setImageResource(R.drawable.pause_btn);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnLeaderboard: {

			SoundManager.getInstance(LevelSetupActivity.this).playSounds(R.raw.click);

			// The leaderboard needs a network connection; without one only a toast is shown.
			if (InternetHelper.isNetworkAvailableSimple(getApplicationContext())) {

				if (!leaderboardPressedLock) {
					// Taps within 500 ms of the last handled one are ignored.
					leaderboardPressedLock = true;

					new CountDownTimer(500, 100) {

						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							leaderboardPressedLock = false;
						}
					}.start();

					// A blurred snapshot of this screen is put in ChangeNameDialog's static field
					// before the leaderboard opens; if the snapshot fails the field stays null and
					// no blur is attempted.
					View rootView = Utils.getRootViewForActivity(LevelSetupActivity.this);
					if (rootView != null) {
						ChangeNameDialog.bmpBlurredBgdImage = Utils.loadBitmapFromView(rootView);

						if (ChangeNameDialog.bmpBlurredBgdImage != null) {

							ChangeNameDialog.bmpBlurredBgdImage = Utils.blurImage(getApplicationContext(), ChangeNameDialog.bmpBlurredBgdImage, 20);
						}
					}

					// The leaderboard is started after 150 ms by the project's own CountDownTimer
					// class, not the android.os one used above.
					new com.renrimex.customComponents.CountDownTimer(150, 10) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {

							startActivity(new Intent(LevelSetupActivity.this, LeaderboardActivity.class));
						}
					}.start();
				}

			} else {

				Toast.makeText(getApplicationContext(), getString(R.string.noInternetError), Toast.LENGTH_SHORT).show();
			}
		}
			break;

		case R.id.btnPlay:
		// Play and Restart both start mode 100 and Resume starts mode 101; the shared lock ignores
		// further start taps for one second.
		case R.id.btnRestart: {

			if (!startPuzzlePressedLock) {
				startPuzzlePressedLock = true;

				startPuzzleGame(100);

				new CountDownTimer(1000, 100) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						startPuzzlePressedLock = false;
					}
				}.start();
			}
		}
			break;
		case R.id.btnResume: {
			if (!startPuzzlePressedLock) {
				startPuzzlePressedLock = true;

				startPuzzleGame(101);

				new CountDownTimer(1000, 100) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						startPuzzlePressedLock = false;
					}
				}.start();
			}
		}
			break;
		}
	}

	/**
	 * Launches the game for the chosen size only once the full puzzle image exists, otherwise
	 * shows the retry dialog. Before launching it stores the size minus 3 as lastPlayedDimension,
	 * calls savePuzzleState with that index, 6 and 0L, and notifies the static listener. Slide
	 * mode picks PlaySlideActivity, any other mode PlayPuzzleActivity, and request code 11 is used
	 * for the result.
	 */
	private void startPuzzleGame(int puzzleGameMode) {

		if (UIApplication.currentPuzzleImage != null) {

			SoundManager.getInstance(LevelSetupActivity.this).playSounds(R.raw.click);

			UIApplication.currentSelectedPuzzle.lastPlayedDimension = lastPuzzleDimensionPlayed - 3;
			UIApplication.currentSelectedPuzzle.savePuzzleState(UIApplication.currentSelectedPuzzle.lastPlayedDimension, 6, 0L);

			if (puzzleStateChanged != null) {

				puzzleStateChanged.onPuzzleStateChanged(UIApplication.currentSelectedPuzzle.puzzleID);
			}

			Intent iLaunchPlayPuzzleActivity;

			if (SettingsParser.slideMode.equalsIgnoreCase("yes")) {
				iLaunchPlayPuzzleActivity = new Intent(LevelSetupActivity.this, PlaySlideActivity.class);
			} else {
				iLaunchPlayPuzzleActivity = new Intent(LevelSetupActivity.this, PlayPuzzleActivity.class);
			}

			iLaunchPlayPuzzleActivity.putExtra("puzzleDimension", lastPuzzleDimensionPlayed);
			iLaunchPlayPuzzleActivity.putExtra("puzzleID", puzzleID);
			iLaunchPlayPuzzleActivity.putExtra("puzzleGameMode", puzzleGameMode);
			startActivityForResult(iLaunchPlayPuzzleActivity, 11);
			Utils.startActivityAnimation(LevelSetupActivity.this);

		} else {

			if (dialog != null && !dialog.isShowing())
				dialog.show();
		}
	}

	@Override
	public void onResolveNewState(int resolvedPuzzleDimension) {

		resolveCurrentPuzzleState(resolvedPuzzleDimension);

		if (puzzleStateChanged != null) {

			puzzleStateChanged.onPuzzleStateChanged(UIApplication.currentSelectedPuzzle.puzzleID);
		}
	}

	@Override
	public void onPuzzleLoaded() {

	}

	@Override
	public void onPuzzleSolved() {

	}

	@Override
	public void onBackPressed() {

		// Stops the image loader's running and queued tasks before leaving, so pending loads do
		// not call back into this screen.
		ImageLoader.getInstance().stop();

		super.onBackPressed();
	}

	/**
	 * Only the static puzzleStateChanged field uses this interface; it receives the puzzle ID as
	 * an int.
	 */
	public interface IPuzzleStateChanged {
		void onPuzzleStateChanged(int updatedPuzzleID);
	}

	/**
	 * Every close path, including back, the dialog's Cancel and its cancel listener, goes through
	 * here and gets the exit transition after super.finish.
	 */
	@Override
	public void finish() {

		super.finish();
		Utils.exitActivityAnimation(LevelSetupActivity.this);
	}

	/**
	 * Generates slide schemas off the UI thread, then on the UI thread shows the one for the
	 * current size and starts the image load chain.
	 */
	private class LoadSlidePuzzleSchemas extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			String folderLocation = LevelSetupActivity.this.getApplicationContext().getFilesDir() + "/slide_schemas";

			// Only the current size's file is checked: if it exists nothing is generated,
			// otherwise every size from 3 to MAX_DIMENSION is passed to saveSlideSchema, which
			// skips files already written.
			File fileToSave = new File(folderLocation, "schema_" + lastPuzzleDimensionPlayed + ".png");

			if (!fileToSave.exists()) {

				for (int i = 3; i <= Constants.MAX_DIMENSION; i++) {
					saveSlideSchema(LevelSetupActivity.this.getApplicationContext(), i, previewImageDim);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (curentSlideSchema != null) {

				if (!curentSlideSchema.isRecycled())
					curentSlideSchema.recycle();
				curentSlideSchema = null;
			}

			curentSlideSchema = BitmapFactory
					.decodeFile(LevelSetupActivity.this.getFilesDir() + "/slide_schemas/schema_" + lastPuzzleDimensionPlayed + ".png");
			if (curentSlideSchema == null) {
				curentSlideSchema = getSchemaBitmapForDimension(LevelSetupActivity.this.getApplicationContext(), lastPuzzleDimensionPlayed, previewImageDim);
			}

			LevelSetupActivity.this.imgPuzzleSchema.setImageBitmap(curentSlideSchema);

			// The image chain starts only now, so in slide mode the schema is in place before
			// resolveCurrentPuzzleState first runs.
			tryToLoadPuzzlePicture();
		}

	}
}
