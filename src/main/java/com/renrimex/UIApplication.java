/*
 * Sets up process-wide state when the app starts and exposes it through public static fields that
 * other screens read and write: preferences, screen metrics, grid sizes, category, puzzle and item
 * lists, the selected puzzle, game counters and ad flags. onCreate opens preferences and reads
 * display metrics first. It then configures the image loader, runs SettingsParser and copies its
 * results into Constants, loads sounds on a background thread, and picks the maximum puzzle
 * dimension from the screen diagonal. checkFromGooglePlay decides whether setup warnings are
 * toasted and whether image-loader debug logging is turned on.
 */
package com.renrimex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Category;
import com.renrimex.models.Item;
import com.renrimex.models.PuzzleGame;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class UIApplication extends Application {

    /**
     * Assigned in onCreate. The editor is one shared instance, so a writer must commit or apply it
     * for changes to persist.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static boolean soundOn = true;

    public static int screenWidth;
    public static int screenHeight;
    public static double screenInches;
    /**
     * These defaults hold only until onCreate replaces both with values derived from the screen
     * width.
     */
    public static int  stickeeSize = 300;
    public static int  gridCellSpacing = 1;

    public static Resources res;
    public static ImageSize targetSize;
    public static int currentChosenDimension;
    public static PuzzleGame currentSelectedPuzzle;

    public static ArrayList<Category> listOfAllCategories;
    public static ArrayList<PuzzleGame> listOfPuzzles;
    public static ArrayList<Item> listOfItems;


    public static Bitmap currentPuzzleImage;
    public static Bitmap bluredBgdImage;

    /**
     * numOfHints is loaded from preferences in onCreate only when the settings parse succeeds;
     * otherwise it stays 0.
     */
    public static int numOfMoves = 0;
    public static int numOfHints = 0;

    public static String currentCategoryName;
    public static boolean lockForPuzzleSolvedAnimation = false;
    public static long gameElispedTime = 0;

    public static boolean isRewardVideoStarted = false;

    public static boolean MASTER_APP_AD_ENABLED = false;
    public static boolean MASTER_APP_MODE = false;
    public static boolean SHOP_TAB_HINTS = true;

    /**
     * Used only by showToastMessage to repeat a toast. toastCounter is never reset, so it caps
     * repeats across all calls together.
     */
    Handler handler = new Handler();
    Runnable runnable;
    int toastCounter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("puzzle_logic", "Application -> onCreate() is called");
        // Preferences must be opened first because numOfHints below reads them through the static
        // prefs field.
        prefs = this.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // For a 1080-pixel-wide screen, stickeeSize = round(1080 / 5.0) = 216, and gridCellSpacing
        // = 5 * 1080 / 115 = 46 with integer division.
        stickeeSize = Math.round(screenWidth / 5.0f);
        gridCellSpacing = 5 * screenWidth / 115;
        screenInches = Utils.getScreenSizeInInches(getApplicationContext());

        // Must run before any view asks ImageLoader to display an image.
        initImageLoader(getApplicationContext());
        res = getResources();

        soundOn = prefs.getBoolean("soundOn", true);
        SoundManager.getInstance(this).setSoundState(soundOn);

        // The ad is enabled only for a non-empty package name that starts with com. A malformed
        // name disables it, and the warning toast appears only when checkFromGooglePlay returns
        // false.
        if (!getString(R.string.masterAppAdPackageName).equalsIgnoreCase("")) {
            if (getString(R.string.masterAppAdPackageName).startsWith("com.")) {
                MASTER_APP_AD_ENABLED = true;
            } else {
                if (!checkFromGooglePlay(getApplicationContext())) {
                    showToastMessage("<big><b>Package name master app koju reklamiramo nije lepo upisan, mora da bude formata com.NekiPacgageName</b></big>");
                }
                MASTER_APP_AD_ENABLED = false;
            }
        } else {
            MASTER_APP_AD_ENABLED = false;
        }

        SettingsParser settingsParser = new SettingsParser();

        // A positive parser result counts as success, and only then are the hint count, master-app
        // mode and Constants limits copied. MASTER_APP_MODE becomes true when the parsed category
        // is empty, and the locked index comes from settings only when enableInApps is YES.
        if (settingsParser.parseXMLFromServer(getApplicationContext()) > 0) {
            numOfHints = UIApplication.prefs.getInt("numOfHints", SettingsParser.startHints);
            MASTER_APP_MODE = SettingsParser.category.equalsIgnoreCase("");
            if (getString(R.string.enableInApps).equalsIgnoreCase("YES")) {
                Constants.FIRST_LOCKED_PUZZLE_INDEX = SettingsParser.unlockedPuzzles;
            } else {
                Constants.FIRST_LOCKED_PUZZLE_INDEX = 0;
            }
            Constants.NATIVE_ADS_ROWS_SKIPPER = getResources().getInteger(R.integer.nativeAdsRowsSkipper);
            Constants.WATCH_VIDEO_REWARD_HINTS = SettingsParser.bonusHints;
        } else {
            showToastMessage("<big><b>Proveri settings.xml, neki podatak nije upisan kako valja...</b></big>");
        }

        // Sounds load off the main thread. init must precede loadSounds, which is why both run in
        // this one thread in that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance(getApplicationContext()).init(5);
                SoundManager.getInstance(getApplicationContext()).loadSounds(
                        R.raw.click, R.raw.collect_reward, R.raw.forward, R.raw.back, R.raw.popup_in, R.raw.popup_out, R.raw.reward_ready
                );
            }
        }).start();

        // Screens of 6.5 inches or more allow dimensions up to 12; smaller ones stop at 8.
        if (screenInches >= 6.5) {
            Constants.MAX_DIMENSION = 12;
        } else {
            Constants.MAX_DIMENSION = 8;
        }

    }

    /**
     * Treats any non-null active network info as connected.
     */
    private static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo !=null;
    }

    /**
     * Returns true when offline or when the installer lookup throws. Only an online check that
     * finds a null installer, or one not starting with com.android.vending, returns false.
     */
    public static boolean checkFromGooglePlay(Context context) {
        boolean result = true;
        if(isNetworkConnected(context)) {
            try {
                final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                result = installer != null && installer.startsWith("com.android.vending");
            } catch (final Exception e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows the message at once, then re-posts itself every 3000 ms while toastCounter is below 3.
     * Starting from 0, that makes four toasts. Html.fromHtml plus toString strips the tags, using
     * the flagged overload on Android N and later.
     */
    private void showToastMessage(final String messageToShow) {
        runnable = new Runnable() {
            @Override
            public void run() {
                Spanned result;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(messageToShow, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    result = Html.fromHtml(messageToShow);
                }
                Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_LONG).show();
                if (toastCounter < 3) {
                    toastCounter++;
                    handler.postDelayed(this, 3000);
                }
            }
        };
        runnable.run();

    }

    /**
     * Builds the global ImageLoader configuration. It uses an unlimited disk cache in the app
     * cache directory, with the default cache directory as reserve, plus one cached size per image
     * in memory and last-in-first-out loading, so the most recently requested images load first.
     */
    public static void initImageLoader(Context context) {
        //disc cache
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File reserveCacheDir = StorageUtils.getCacheDirectory(context);

        DiskCache diskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator());

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(diskCache);

        if(!checkFromGooglePlay(context)) {
            config.writeDebugLogs(); // only for builds not installed from Google Play
        }

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config.build());
    }
}
