package com.renrimex.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.renrimex.UIApplication;

import java.util.Random;

/**
 * Cuts UIApplication.currentPuzzleImage into dimension x dimension jigsaw pieces.
 */
public class PuzzleGenerator {
	/** Size of one cell in pixels. */
	public static int pieceSize;

	// One half of a tab edge from u = 0 to 0.5 (along the edge) with v the height out of the
	// cell, in cell units: a line, then cubic curves through the neck to the top of the knob.
	private static final float[] EDGE = { 0.36f, 0f, 0.42f, 0f, 0.44f, 0.04f, 0.40f, 0.10f, 0.34f, 0.20f, 0.42f, 0.24f, 0.50f, 0.24f };

	Context context;

	public PuzzleGenerator(Context context) {
		this.context = context;
	}

	public Puzzle generatePuzzle(Context context, int dimension, String puzzleID) {
		// The solved board takes the same width the activity reserves for it (dim).
		int s = UIApplication.screenWidth * 588 / 720 * 6 / 10 / dimension;
		int m = s * 3 / 10;
		pieceSize = s;
		Bitmap board = Bitmap.createScaledBitmap(UIApplication.currentPuzzleImage, s * dimension, s * dimension, true);

		// Tab (1) or blank (-1) on the right and bottom edge of each cell; the neighbour gets the opposite.
		Random rand = new Random();
		int[][] right = new int[dimension][dimension], bottom = new int[dimension][dimension];
		for (int r = 0; r < dimension; r++) {
			for (int c = 0; c < dimension; c++) {
				right[r][c] = c < dimension - 1 ? (rand.nextBoolean() ? 1 : -1) : 0;
				bottom[r][c] = r < dimension - 1 ? (rand.nextBoolean() ? 1 : -1) : 0;
			}
		}

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint mask = new Paint(Paint.FILTER_BITMAP_FLAG);
		mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge.setStyle(Paint.Style.STROKE);
		edge.setStrokeWidth(Math.max(1, s / 40));
		edge.setColor(0x66000000);

		Puzzle puzzle = new Puzzle(dimension);
		for (int r = 0; r < dimension; r++) {
			for (int c = 0; c < dimension; c++) {
				// Clockwise: top, right, bottom, left; the outward normal is (dy, -dx).
				Path path = new Path();
				path.moveTo(m, m);
				edge(path, m, m, 1, 0, r > 0 ? -bottom[r - 1][c] : 0, s);
				edge(path, m + s, m, 0, 1, right[r][c], s);
				edge(path, m + s, m + s, -1, 0, bottom[r][c], s);
				edge(path, m, m + s, 0, -1, c > 0 ? -right[r][c - 1] : 0, s);
				path.close();

				Bitmap bmp = Bitmap.createBitmap(s + 2 * m, s + 2 * m, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawPath(path, fill);
				canvas.drawBitmap(board, m - c * s, m - r * s, mask);
				canvas.drawPath(path, edge);
				Piece p = new Piece(this.context, bmp, r * dimension + c, dimension, s, null);
				p.x = c * s;
				p.y = r * s;
				puzzle.pieces.add(p);
			}
		}
		puzzle.linkNeighbours();
		if (board != UIApplication.currentPuzzleImage) {
			board.recycle();
		}
		if (Puzzle.puzzleLoadedEvent != null) {
			Puzzle.puzzleLoadedEvent.onPuzzleLoaded();
		}
		return puzzle;
	}

	// Adds the edge from (ax, ay) along (dx, dy) of length s; bump 1 puts the tab outward, -1
	// cuts it inward, 0 keeps the edge straight. The shape is symmetric, so both neighbours
	// trace the same curve.
	private static void edge(Path path, float ax, float ay, float dx, float dy, int bump, float s) {
		if (bump != 0) {
			float[] pts = new float[26];
			for (int i = 0; i < 14; i += 2) {
				pts[i] = EDGE[i];
				pts[i + 1] = EDGE[i + 1];
				pts[24 - i] = 1 - EDGE[i];
				pts[25 - i] = EDGE[i + 1];
			}
			float[] q = new float[26];
			for (int i = 0; i < 26; i += 2) {
				q[i] = ax + (pts[i] * dx + pts[i + 1] * bump * dy) * s;
				q[i + 1] = ay + (pts[i] * dy - pts[i + 1] * bump * dx) * s;
			}
			path.lineTo(q[0], q[1]);
			for (int i = 2; i < 26; i += 6) {
				path.cubicTo(q[i], q[i + 1], q[i + 2], q[i + 3], q[i + 4], q[i + 5]);
			}
		}
		path.lineTo(ax + dx * s, ay + dy * s);
	}
}
