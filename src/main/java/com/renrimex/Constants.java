package com.renrimex;

/**
 * Values UIApplication sets at start from the screen size, settings.xml and the resources; the
 * defaults hold until then.
 */
public class Constants {

    public static int MAX_DIMENSION = 8;
    public static int FIRST_LOCKED_PUZZLE_INDEX = 0;
    public static int NATIVE_ADS_ROWS_SKIPPER = 1;
    public static int WATCH_VIDEO_REWARD_HINTS = 3;
}
