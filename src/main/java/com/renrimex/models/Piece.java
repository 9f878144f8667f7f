package com.renrimex.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.renrimex.R;
import com.renrimex.customComponents.IPuzzleStateChanged;
import com.renrimex.helpers.SoundManager;

/**
 * One jigsaw piece. x and y are the top left corner of its bitmap, which is the cell plus the
 * tab margin on every side; all bitmaps have the same size, so a neighbour's correct place is
 * exactly one cell (size) away.
 */
public class Piece {
	public static IPuzzleStateChanged puzzleStateChangedListener;
	private static int serialCounter = 0;

	public Bitmap display, original, dragingBgd;
	int x, y, index, dimension, size, width;
	Piece left, right, top, bottom;
	PuzzleGroup group;
	Context context;

	Piece(Context context, Bitmap original, int index, int dimension, int size, PuzzleGroup group) {
		this.context = context.getApplicationContext();
		this.original = original;
		this.display = original;
		this.index = index;
		this.dimension = dimension;
		this.size = size;
		this.width = original.getWidth();
		if (group == null) {
			group = new PuzzleGroup(serialCounter++);
		}
		this.group = group;
		group.group.add(this);
		// The dragging shadow is the piece's shape in translucent black.
		dragingBgd = Bitmap.createBitmap(width, original.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_IN));
		new Canvas(dragingBgd).drawBitmap(original, 0, 0, paint);
	}

	public static void resetSerial() {
		serialCounter = 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getOrientation() {
		return 0;
	}

	public PuzzleGroup getGroup() {
		return group;
	}

	public Piece getLeft() {
		return left;
	}

	public Piece getRight() {
		return right;
	}

	public Piece getTop() {
		return top;
	}

	public Piece getBottom() {
		return bottom;
	}

	/**
	 * True when (px, py) falls on a visible pixel of this piece.
	 */
	public boolean inMe(int px, int py) {
		px -= x;
		py -= y;
		return px >= 0 && py >= 0 && px < width && py < display.getHeight() && Color.alpha(display.getPixel(px, py)) > 0;
	}

	public boolean inLeft() {
		return near(left);
	}

	public boolean inRight() {
		return near(right);
	}

	public boolean inTop() {
		return near(top);
	}

	public boolean inBottom() {
		return near(bottom);
	}

	// The neighbour lies within a fifth of a cell of its correct place beside this piece.
	private boolean near(Piece n) {
		return n != null && Math.abs(n.x - x - offsetX(n)) <= size / 5 && Math.abs(n.y - y - offsetY(n)) <= size / 5;
	}

	private int offsetX(Piece n) {
		return (n.index % dimension - index % dimension) * size;
	}

	private int offsetY(Piece n) {
		return (n.index / dimension - index / dimension) * size;
	}

	/**
	 * Moves this piece's group so this piece sits at its place beside n and joins both groups.
	 */
	public void snap(Piece n) {
		PuzzleGroup old = group;
		old.translate(x - (n.x - offsetX(n)), y - (n.y - offsetY(n)));
		if (old != n.group) {
			for (Piece p : old.group) {
				p.group = n.group;
				n.group.group.add(p);
			}
			old.group.clear();
		}
		SoundManager.getInstance(context).playSounds(R.raw.puzzle_connect);
		if (n.group.group.size() == dimension * dimension && puzzleStateChangedListener != null) {
			puzzleStateChangedListener.onPuzzleSolved();
		}
	}
}
