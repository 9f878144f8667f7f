package com.renrimex;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.renrimex.adapters.CustomRecyclerAdapter;
import com.renrimex.adapters.GridSpacingItemDecoration;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Item;
import com.renrimex.parsers.PuzzlesParser;

import java.util.ArrayList;

/**
 * The puzzles of the category in the extra "selectedCategory", three to a row, with a native ad
 * after every Constants.NATIVE_ADS_ROWS_SKIPPER rows once the ads have loaded.
 */
public class PuzzlesActivity extends FragmentActivity implements AdHelper.AdsListener, LevelSetupActivity.IPuzzleStateChanged {

	// The start interstitial is tried once per run of the app.
	static boolean startAdTried = false;

	RecyclerView rvPuzzles;
	boolean isInActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzles);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Utils.darkSoftKey(this);

		new PuzzlesParser().parseXML(this, getIntent().getStringExtra("selectedCategory"));

		rvPuzzles = (RecyclerView) findViewById(R.id.rvPuzzles);
		rvPuzzles.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));//3 columns
		rvPuzzles.addItemDecoration(new GridSpacingItemDecoration(3, UIApplication.gridCellSpacing, false, true));

		AdHelper.getInstance(this).onReload(AdHelper.LOAD_ALL);
		AdHelper.getInstance(this).addBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
		if (!startAdTried) {
			startAdTried = true;
			AdHelper.getInstance(this).loadStartInterstitial();
			// The ad loads on its own; it is shown a second later if this screen is still in front.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isInActivity) {
						AdHelper.getInstance(PuzzlesActivity.this).showStartInterstitial();
					}
				}
			}, 1000);
		}

		// The grid shows at once without ads; nativeListen fills it again with them.
		AdHelper.getInstance(this).initializeNativeAds(Math.max(1, UIApplication.listOfPuzzles.size() / (Constants.NATIVE_ADS_ROWS_SKIPPER * 3)), this);
		fillGrid(null);

		LevelSetupActivity.puzzleStateChanged = this;
	}

	/**
	 * Builds UIApplication.listOfItems: the puzzles (type 1), a native ad (type 2) after every
	 * NATIVE_ADS_ROWS_SKIPPER rows when ads are given, the master-app ad (type 4) last.
	 */
	void fillGrid(ArrayList<NativeAd> nativeAds) {
		int puzzlesPerAd = Constants.NATIVE_ADS_ROWS_SKIPPER * 3;
		UIApplication.listOfItems = new ArrayList<Item>();
		for (int i = 0; i < UIApplication.listOfPuzzles.size(); i++) {
			UIApplication.listOfItems.add(new Item(1, i));
			if (nativeAds != null && nativeAds.size() > 0 && (i + 1) % puzzlesPerAd == 0) {
				UIApplication.listOfItems.add(new Item(2, ((i + 1) / puzzlesPerAd - 1) % nativeAds.size()));
			}
		}
		if (UIApplication.MASTER_APP_AD_ENABLED) {
			UIApplication.listOfItems.add(new Item(4, 0));
		}
		if (UIApplication.listOfItems.size() > 0) {
			rvPuzzles.setAdapter(new CustomRecyclerAdapter(this, UIApplication.listOfItems, AdHelper.getInstance(this).getNativeAds(), false));
		}
	}

	@Override
	public void nativeListen() {
		fillGrid(AdHelper.getInstance(this).getNativeAds());
	}

	@Override
	public void onPuzzleStateChanged(int updatedPuzzleID) {
		for (int i = 0; i < UIApplication.listOfItems.size(); i++) {
			Item item = UIApplication.listOfItems.get(i);
			if (item.itemType == 1 && UIApplication.listOfPuzzles.get(item.indexInOriginList).puzzleID == updatedPuzzleID) {
				rvPuzzles.getAdapter().notifyItemChanged(i);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isInActivity = true;
	}

	@Override
	public void onStop() {
		isInActivity = false;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// As the task's root this screen closes the app: the exit ad finishes it.
		if (isTaskRoot()) {
			AdHelper.getInstance(this).showAppExitInterstitial();
		} else {
			super.onBackPressed();
			Utils.exitActivityAnimation(this);
		}
	}
}
