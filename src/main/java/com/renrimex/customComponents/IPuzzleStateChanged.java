package com.renrimex.customComponents;

/**
 * Events from a running game: a new state to show for the given size, the puzzle finished
 * loading, the puzzle was solved.
 */
public interface IPuzzleStateChanged {

    void onResolveNewState(int dimension);

    void onPuzzleLoaded();

    void onPuzzleSolved();
}
