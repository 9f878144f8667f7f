package com.renrimex.models;

import com.renrimex.UIApplication;

/**
 * A picture of a category with its state per size (index = dimension - 3, up to 12 x 12).
 * States: 4 new, 5 locked, 6 paused, 7 solved. Everything is kept in UIApplication.prefs under
 * keys holding the puzzleID.
 */
public class PuzzleGame {

    public String name, icon, image;
    public int puzzleID;
    public int lastPlayedDimension;
    public int initialPuzzleState;
    public int lastPlayedPuzzleGameState;
    public int[] arrayOfPuzzleStates = new int[10];
    public long[] arrayOfPuzzlePlayedTimesInMillisec = new long[10];
    public long[] arrayOfBestPuzzlePlayedTimesInMillisec = new long[10];

    /**
     * Reads the saved state back from the prefs.
     */
    public PuzzleGame(int puzzleID, String name, String icon, String image, int initialPuzzleState) {
        this.puzzleID = puzzleID;
        this.name = name;
        this.icon = icon;
        this.image = image;
        this.initialPuzzleState = initialPuzzleState;
        lastPlayedDimension = UIApplication.prefs.getInt(key("lastDim"), 0);
        lastPlayedPuzzleGameState = UIApplication.prefs.getInt(key("lastState"), 4);
        for (int i = 0; i < arrayOfPuzzleStates.length; i++) {
            arrayOfPuzzleStates[i] = UIApplication.prefs.getInt(key("state" + i), 4);
            arrayOfPuzzlePlayedTimesInMillisec[i] = UIApplication.prefs.getLong(key("time" + i), 0L);
            arrayOfBestPuzzlePlayedTimesInMillisec[i] = UIApplication.prefs.getLong(key("best" + i), Long.MAX_VALUE);
        }
    }

    private String key(String what) {
        return "puzzle_" + puzzleID + "_" + what;
    }

    /**
     * State 7 keeps the smaller of the old and new best time; 6 and 7 record the time played.
     */
    public void savePuzzleState(int dimensionIndex, int state, long timeMillis) {
        arrayOfPuzzleStates[dimensionIndex] = state;
        lastPlayedDimension = dimensionIndex;
        lastPlayedPuzzleGameState = state;
        if (state == 6 || state == 7) {
            arrayOfPuzzlePlayedTimesInMillisec[dimensionIndex] = timeMillis;
        }
        if (state == 7) {
            arrayOfBestPuzzlePlayedTimesInMillisec[dimensionIndex] = Math.min(arrayOfBestPuzzlePlayedTimesInMillisec[dimensionIndex], timeMillis);
        }
        UIApplication.editor.putInt(key("state" + dimensionIndex), state)
                .putLong(key("time" + dimensionIndex), arrayOfPuzzlePlayedTimesInMillisec[dimensionIndex])
                .putLong(key("best" + dimensionIndex), arrayOfBestPuzzlePlayedTimesInMillisec[dimensionIndex])
                .putInt(key("lastDim"), lastPlayedDimension)
                .putInt(key("lastState"), lastPlayedPuzzleGameState)
                .apply();
    }
}
