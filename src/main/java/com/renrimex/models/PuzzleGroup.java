package com.renrimex.models;

import java.util.ArrayList;

/**
 * Pieces that are joined together and move as one.
 */
public class PuzzleGroup {
	public ArrayList<Piece> group = new ArrayList<Piece>();
	public int serial;

	public PuzzleGroup(int serial) {
		this.serial = serial;
	}

	public int getSerial() {
		return serial;
	}

	/**
	 * Moves every piece of the group by (-dx, -dy); PuzzleView passes negated finger deltas.
	 */
	public void translate(int dx, int dy) {
		for (Piece p : group) {
			p.x -= dx;
			p.y -= dy;
		}
	}

	public boolean sameGroup(Piece a, Piece b) {
		return a.getGroup() == b.getGroup();
	}
}
