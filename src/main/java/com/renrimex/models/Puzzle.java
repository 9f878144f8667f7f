package com.renrimex.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Chronometer;

import com.renrimex.UIApplication;
import com.renrimex.customComponents.IPuzzleStateChanged;
import com.renrimex.customComponents.PuzzleView;
import com.renrimex.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;

/**
 * A jigsaw puzzle: its pieces in drawing order (last on top).
 * Save folder: piece_<index>.png for each piece (first save only) and puzzle.txt holding
 * "dimension pieceSize moves elapsedMillis", then one "index x y groupSerial" line per piece.
 */
public class Puzzle {
	public static IPuzzleStateChanged puzzleLoadedEvent;
	public ArrayList<Piece> pieces = new ArrayList<Piece>();
	int dimension;

	Puzzle(int dimension) {
		this.dimension = dimension;
	}

	/**
	 * Loads a puzzle saved by {@link #savePuzzle}.
	 */
	public Puzzle(Context context, String folder) {
		try {
			Scanner in = new Scanner(new File(folder, "puzzle.txt"));
			dimension = in.nextInt();
			PuzzleGenerator.pieceSize = in.nextInt();
			UIApplication.numOfMoves = in.nextInt();
			UIApplication.gameElispedTime = in.nextLong();
			HashMap<Integer, PuzzleGroup> groups = new HashMap<Integer, PuzzleGroup>();
			for (int i = 0; i < dimension * dimension; i++) {
				int index = in.nextInt(), x = in.nextInt(), y = in.nextInt(), serial = in.nextInt();
				if (!groups.containsKey(serial)) {
					groups.put(serial, new PuzzleGroup(serial));
				}
				Bitmap bmp = BitmapFactory.decodeFile(new File(folder, "piece_" + index + ".png").getPath());
				Piece p = new Piece(context, bmp, index, dimension, PuzzleGenerator.pieceSize, groups.get(serial));
				p.x = x;
				p.y = y;
				pieces.add(p);
			}
			in.close();
			linkNeighbours();
		} catch (Exception e) {
			Log.e("Puzzle", "load failed", e);
		}
		if (puzzleLoadedEvent != null) {
			puzzleLoadedEvent.onPuzzleLoaded();
		}
	}

	public ArrayList<Piece> getPieces() {
		return pieces;
	}

	Piece[] byIndex() {
		Piece[] at = new Piece[pieces.size()];
		for (Piece p : pieces) {
			at[p.index] = p;
		}
		return at;
	}

	void linkNeighbours() {
		Piece[] at = byIndex();
		for (Piece p : pieces) {
			int c = p.index % dimension, r = p.index / dimension;
			p.left = c > 0 ? at[p.index - 1] : null;
			p.right = c < dimension - 1 ? at[p.index + 1] : null;
			p.top = r > 0 ? at[p.index - dimension] : null;
			p.bottom = r < dimension - 1 ? at[p.index + dimension] : null;
		}
	}

	/**
	 * Puts every piece at a random place fully inside width x height, in a random drawing order.
	 */
	public void shuffle(int width, int height) {
		Random rand = new Random();
		Collections.shuffle(pieces, rand);
		for (Piece p : pieces) {
			p.x = rand.nextInt(Math.max(1, width - p.getWidth() + 1));
			p.y = rand.nextInt(Math.max(1, height - p.display.getHeight() + 1));
		}
	}

	/**
	 * Draws the pieces in list order; the group being dragged gets its shadow under it.
	 */
	public void draw(Canvas canvas) {
		PuzzleGroup dragged = (PuzzleView.drawJustOne && PuzzleView.tapped != null) ? PuzzleView.tapped.getGroup() : null;
		int shift = PuzzleGenerator.pieceSize / 16;
		for (Piece p : pieces) {
			if (dragged != null && p.group == dragged) {
				for (Piece d : dragged.group) {
					canvas.drawBitmap(d.dragingBgd, d.x + shift, d.y + shift, null);
				}
				dragged = null;
			}
			canvas.drawBitmap(p.display, p.x, p.y, null);
		}
	}

	/**
	 * Writes the positions, groups, moves and elapsed time into folder; the first save also writes
	 * the piece images. A later save (a pause) records the time in the current PuzzleGame.
	 */
	public void savePuzzle(Chronometer chronometer, Context context, String folder, boolean firstSave) {
		long elapsed = Utils.getElipsedTimeInMilliSec(chronometer.getText().toString());
		UIApplication.gameElispedTime = elapsed;
		try {
			new File(folder).mkdirs();
			if (firstSave) {
				for (Piece p : pieces) {
					FileOutputStream out = new FileOutputStream(new File(folder, "piece_" + p.index + ".png"));
					p.original.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			}
			PrintWriter w = new PrintWriter(new File(folder, "puzzle.txt"));
			w.println(dimension + " " + PuzzleGenerator.pieceSize + " " + UIApplication.numOfMoves + " " + elapsed);
			for (Piece p : pieces) {
				w.println(p.index + " " + p.x + " " + p.y + " " + p.group.serial);
			}
			w.close();
		} catch (Exception e) {
			Log.e("Puzzle", "save failed", e);
		}
		if (!firstSave) {
			UIApplication.currentSelectedPuzzle.savePuzzleState(UIApplication.currentSelectedPuzzle.lastPlayedDimension, 6, elapsed);
		}
	}

	/**
	 * Puts every piece of the puzzle (the current one when null) at its place around the first
	 * piece, in one group, with the pieces ordered from the top left one.
	 */
	public static void solve(Puzzle puzzle) {
		if (puzzle == null) {
			puzzle = PuzzleView.puzzle;
		}
		Piece[] at = puzzle.byIndex();
		Piece first = at[0];
		PuzzleGroup g = first.group;
		g.group.clear();
		puzzle.pieces.clear();
		for (Piece p : at) {
			p.x = first.x + (p.index % puzzle.dimension) * p.size;
			p.y = first.y + (p.index / puzzle.dimension) * p.size;
			p.group = g;
			g.group.add(p);
			puzzle.pieces.add(p);
		}
	}
}
