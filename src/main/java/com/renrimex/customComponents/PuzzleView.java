package com.renrimex.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.RelativeLayout;

import com.renrimex.PlayPuzzleActivity;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Piece;
import com.renrimex.models.Puzzle;
import com.renrimex.models.PuzzleGenerator;
import com.renrimex.models.PuzzleGroup;

import java.util.ArrayList;
import java.util.Random;

public class PuzzleView extends View implements Animation.AnimationListener {
	private static final int INVALID_POINTER_ID = -1;
	private boolean firstDraw = true;
	public static int maxLeft;
	public static int maxRight;
	public static int maxTop;
	public static int maxBottom;
	public static int pauseX, pauseY;
	public static boolean drawJustOne = false;

	public static Puzzle puzzle;

	private boolean beginMove;
	public static Piece tapped;
	private boolean scrooling;

	private float scale = 1f;
	Piece currEndLeft;
	Piece currEndTop;
	Piece currEndBottom;
	Piece currEndRight;

	int currentMaxLeft;
	int currentMaxRight;
	int currentMaxTop;
	int currentMaxBottom;

	int mActivePointerId;
	private float mLastTouchX;
	private float mLastTouchY;
	Activity activity;

	public PuzzleView(Activity c) {
		super(c);
		activity = c;
	}

	public PuzzleView(Activity c, AttributeSet atts) {
		super(c, atts);
		activity = c;
	}

	public PuzzleView(Activity c, AttributeSet atts, int defstyle) {
		super(c, atts, defstyle);
		activity = c;
	}

	/**
	 * Sets the scroll limits using the puzzle view holder height, the screen
	 * width and the puzzle piece size.
	 */
	public static void setScroolLimits(Context context, RelativeLayout rlPuzzleViewHolder) {
		int puzzleViewHolderHeight = rlPuzzleViewHolder.getHeight();

		int currentPuzzlePieceSize;
		
		// The first piece's width is used only when it is already positive; otherwise the
		// generator's static pieceSize is the fallback, for example before pieces are laid out.
		if ((puzzle != null) && (puzzle.getPieces() != null) && puzzle.getPieces().get(0) != null && puzzle.getPieces().get(0).getWidth() > 0) {
			currentPuzzlePieceSize = puzzle.getPieces().get(0).getWidth();
		} else {
			currentPuzzlePieceSize = PuzzleGenerator.pieceSize;
		}
		
		// When half a piece is wider than a tenth of the screen, pieces may hang half off each
		// edge; otherwise they are kept fully inside. Example: screen 1080 and piece 240 gives 120
		// > 108, so maxLeft = -120 and maxRight = 960.
		if (currentPuzzlePieceSize / 2 > UIApplication.screenWidth / 10) {
			maxLeft = -currentPuzzlePieceSize / 2;
			maxRight = UIApplication.screenWidth - currentPuzzlePieceSize / 2;
			maxTop = -currentPuzzlePieceSize / 2;
			maxBottom = puzzleViewHolderHeight - currentPuzzlePieceSize / 2;
		} else {
			maxLeft = 0;
			maxRight = UIApplication.screenWidth - currentPuzzlePieceSize;
			maxTop = 0;
			maxBottom = puzzleViewHolderHeight - currentPuzzlePieceSize;
		}
	}

	/**
	 * Generates a puzzle using a {@link PuzzleGenerator} and saves it.
	 */
	public void loadPuzzle(final Chronometer chronometer, final int dimPuzzlePieces, final String fullImagePath) {

		PuzzleGenerator puzzleGenerator = new PuzzleGenerator(getContext());
		
		puzzle = puzzleGenerator.generatePuzzle(getContext(), dimPuzzlePieces, fullImagePath);

		if (puzzle != null) {
			puzzle.savePuzzle(chronometer, getContext(), Utils.getPuzzleDirectoryLocation(getContext(), fullImagePath, dimPuzzlePieces), true);
		}

		Piece.resetSerial();
	}

	/**
	 * Loads a saved puzzle from the given location.
	 */
	public void loadPuzzle(String fileName) {
		puzzle = new Puzzle(getContext(), fileName);
		firstDraw = false;
		Piece.resetSerial();
	}

	/**
	 * Saves current puzzle to the given location. Nothing will happen if there
	 * is no puzzle.
	 */
	public void savePuzzle(Chronometer chronometer, String destinationImage) {
		if (puzzle != null) {
			puzzle.savePuzzle(chronometer, getContext(), destinationImage, false);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (firstDraw) {
			firstDraw = false;
			// Shuffling waits for the first draw, since width and height are known only after
			// layout; loading a saved puzzle clears firstDraw so saved positions are kept.
			puzzle.shuffle(getWidth(), getHeight());
		}
		puzzle.draw(canvas);
	}

	private void onDown(MotionEvent event) {
		Piece tempTapped = null;
		boolean shouldCLearTapped = true;
		// From top of stack to bottom, so when it finds tapped it stops
		int pSize = (puzzle.getPieces().size() - 1);
		for (int index = pSize; index >= 0; index--) {
			Piece p = puzzle.getPieces().get(index);
			// If that piece is on (x,y), remember it
			if (p.inMe((int) (event.getX() / scale), (int) (event.getY() / scale))) {
				drawJustOne = true;
				bringGroupToFront(p);
				beginMove = true;
				scrooling = false;
				invalidate();
				tempTapped = p;

				shouldCLearTapped = false;
				break;
			}
		}
		if (tempTapped != null) {
			PuzzleView.tapped = tempTapped;
			lastTappedPiece = tapped;
			Piece[] endPieces = getEndPieces(tapped);
			currEndLeft = endPieces[0];
			currentMaxLeft = currEndLeft.getX();

			currEndTop = endPieces[1];
			currentMaxTop = currEndTop.getY();

			currEndRight = endPieces[2];
			currentMaxRight = currEndRight.getX();

			currEndBottom = endPieces[3];
			currentMaxBottom = currEndBottom.getY();
		}

		// A touch on empty space clears the tapped piece, so later move events do nothing.
		if (shouldCLearTapped) {
			PuzzleView.tapped = null;
		}
	}

	private void onScroll(float distanceX, float distanceY) {
		if (tapped != null) {

			if (beginMove) {
				beginMove = false;
				scrooling = true;
				SoundManager.getInstance(getContext()).playSounds(R.raw.puzzle_pickup);
			}

			// The four end pieces are chosen once on tap and their positions are only re-read
			// here, so the bounds follow those pieces and not any piece snapped into the group
			// during the drag.
			currentMaxLeft = currEndLeft.getX();
			currentMaxRight = currEndRight.getX();
			currentMaxTop = currEndTop.getY();
			currentMaxBottom = currEndBottom.getY();
			// left
			if ((currentMaxLeft <= maxLeft) && (distanceX >= 0)) {
				// top or bottom bound
				if ((currentMaxTop <= maxTop) && (distanceY >= 0) || (currentMaxBottom >= maxBottom) && (distanceY <= 0)) {
					tapped.getGroup().translate(0, 0);
				} else {
					tapped.getGroup().translate(0, (int) (distanceY / scale));
				}
				// right
			} else if ((currentMaxRight >= maxRight) && (distanceX <= 0)) {
				// top or bottom bound
				if ((currentMaxTop <= maxTop) && (distanceY >= 0) || (currentMaxBottom >= maxBottom) && (distanceY <= 0)) {
					tapped.getGroup().translate(0, 0);
				} else {
					tapped.getGroup().translate(0, (int) (distanceY / scale));
				}
				// middle screen
				// top or bottom bound
			} else if ((currentMaxTop <= maxTop) && (distanceY >= 0) || (currentMaxBottom >= maxBottom) && (distanceY <= 0)) {
				// In this branch the horizontal step is not divided by scale, unlike every other
				// translate here, so it differs from the finger movement whenever scale is not 1.
				tapped.getGroup().translate((int) distanceX, 0);
			} else {
				tapped.getGroup().translate((int) (distanceX / scale), (int) (distanceY / scale));
			}
			invalidate();

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the solve animation or pause is active, touches are ignored and the selection is
		// dropped, so no drag survives the lock.
		if (!UIApplication.lockForPuzzleSolvedAnimation && !PlayPuzzleActivity.pausePressedLock) {
			final int action = ev.getActionMasked();

			switch (action & MotionEvent.ACTION_MASK) {
			// associate this finger with this
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();

				mLastTouchX = x;
				mLastTouchY = y;
				// Save the ID of this pointer
				mActivePointerId = ev.getPointerId(0);
				onDown(ev);
				break;
			}
			// disassociate this finger with this
			case MotionEvent.ACTION_UP: {
				// For ACTION_UP the pointer index is always 0, so this compares the only remaining
				// pointer to the active one.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up.

					// in case it is active and was moved
					if (tapped != null) {

						AdHelper.getInstance(activity).showInterstitalForActionName("onSlide");

						UIApplication.numOfMoves++;
						Log.d("MOVES", String.valueOf(UIApplication.numOfMoves));
					}
					
					drawJustOne = false;

					// Snapping is tried on every release of the active pointer, even with no piece
					// tapped; checkSurroundings returns at once when given null.
					checkSurroundings(tapped);
					// finished scooling PuzzlePiece
					if (scrooling) {
						scrooling = false;
						SoundManager.getInstance(getContext()).playSounds(R.raw.puzzle_drop);
					}
						
					invalidate();

					mActivePointerId = INVALID_POINTER_ID;
				}
				break;
			}
			// move all grabbed pieces
			case MotionEvent.ACTION_MOVE: {
				// After a cancel or release, findPointerIndex returns a negative index for the
				// invalid id, so moves are skipped until the next down.
				final int pointerIndex = ev.findPointerIndex(mActivePointerId);

				if (pointerIndex >= 0) { // sanity check when we okay to proceed

					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);

					// Calculate the distance moved
					final float dx = x - mLastTouchX;
					final float dy = y - mLastTouchY;
					
					// Touch deltas are negated before onScroll, so positive distances there mean
					// the finger moved left or up; the bound checks are written for that sign.
					onScroll(-dx, -dy);

					// Remember this touch position for the next move event
					mLastTouchX = x;
					mLastTouchY = y;
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			}
		} else {
			tapped = null;
		}
		return true;
	}

	/**
	 * Brings entire group of p to the front of the drawing(z-index).
	 * 
	 * @param p
	 *            is subject of move.
	 */
	public static void bringGroupToFront(Piece p) {
		ArrayList<Piece> tempPieces = new ArrayList<Piece>();
		ArrayList<Integer> indexi = new ArrayList<Integer>();

		// find it's group and index them
		ArrayList<Piece> cloneList = (ArrayList<Piece>) puzzle.getPieces().clone();
		for (Piece piece : cloneList) {
			if (p.getGroup().sameGroup(p, piece)) {
				int index = cloneList.indexOf(piece);
				indexi.add(index);
			}
		}
		if (indexi.size() > 1) { // if the group has more than one piece
			// go through PuzzlePieces and sort it to temp ArrayList
			for (int i = 0; i < cloneList.size(); i++) {
				for (int j = 0; j < indexi.size(); j++) {
					// Integer values are compared with ==, which holds here only while the boxed
					// values stay in the small-value cache.
					if (indexi.get(j) == i) {
						tempPieces.add(puzzle.pieces.get(i));
					}
				}
			}

			// remove
			for (int k = 0; k < tempPieces.size(); k++) {
				puzzle.pieces.remove(tempPieces.get(k));
			}

			// add again
			puzzle.pieces.addAll(tempPieces);
		} else {
			// A single piece needs no ordering, so it is just moved to the end of the list, the
			// top of the drawing order.
			puzzle.pieces.remove(p);
			puzzle.pieces.add(p);
		}
	}

	/**
	 * Method goes through {@link #tapped} group and returns a group of it's
	 * farthest {@link Piece pieces} from tapped point.
	 * 
	 * @param tapped
	 * @return farthestPieces
	 */
	Piece[] getEndPieces(Piece tapped) {
		Piece[] endPieces = new Piece[4];
		Piece endBottom = tapped;
		Piece endTop = tapped;
		Piece endRight = tapped;
		Piece endLeft = tapped;

		int leftX = tapped.getX();
		int rightX = tapped.getX();
		int topY = tapped.getY();
		int bottomY = tapped.getY();
		for (Piece p : tapped.getGroup().group) {

			if (p.getX() < leftX) {
				leftX = p.getX();
				endLeft = p;
			} else if (p.getX() > rightX) {
				rightX = p.getX();
				endRight = p;
			}

			if (p.getY() < topY) {
				topY = p.getY();
				endTop = p;
			}

			if (p.getY() > bottomY) {
				bottomY = p.getY();
				endBottom = p;
			}
		}
		endPieces[0] = endLeft;
		endPieces[1] = endTop;
		endPieces[2] = endRight;
		endPieces[3] = endBottom;

		return endPieces;
	}

	/**
	 * Checks surroundings of tapped PuzzlePiece for pieces of group, if one is
	 * found method will snap tapped with found piece;
	 */
	boolean checkSurroundings(Piece p) {
		if (p != null) {
			// Snapping to neighbours is attempted only when the piece has orientation 0; in any
			// other orientation nothing snaps.
			if (p.getOrientation() == 0) {
				PuzzleGroup g = p.getGroup();
				for (Piece piece : g.group) {
					if (piece.inLeft()) {
						if (piece.getGroup().serial != piece.getLeft().getGroup().serial) {
							piece.snap(piece.getLeft());
							// At most one snap is made per release, and the first matching side of
							// the first matching piece wins.
							return true;
						}
					}

					if (piece.inRight()) {
						if (piece.getGroup().serial != piece.getRight().getGroup().serial) {
							piece.snap(piece.getRight());
							return true;
						}
					}

					if (piece.inTop()) {
						if (piece.getGroup().serial != piece.getTop().getGroup().serial) {
							piece.snap(piece.getTop());
							return true;
						}
					}

					if (piece.inBottom()) {
						if (piece.getGroup().serial != piece.getBottom().getGroup().serial) {
							piece.snap(piece.getBottom());
							return true;
						}
					}

				}
				return false;
			}
		}
		return false;
	}

	Piece lastTappedPiece;

	/**
	 * Returns 2 when the remembered piece itself snapped, 1 when another piece of its group did,
	 * and 0 when nothing snapped or there are no pieces.
	 */
	public int hint() {
		if (puzzle != null) {
			// if 'tapped' is NULL assign rundom piece tapped
			if (lastTappedPiece == null) {
				if ((puzzle.pieces == null) || (puzzle.pieces.size() <= 0)) {
					return 0;
				}
				Random rand = new Random();
				int rundomIndex = rand.nextInt(puzzle.pieces.size());
				lastTappedPiece = puzzle.pieces.get(rundomIndex);
			}

			// check with rundom
			if (snapWithPiece(lastTappedPiece)) {
				invalidate();
				return 2;
			}

			// if the lastTappedPiece can't hint, snap with some random piece of
			// its group
			for( Piece currentPiece : lastTappedPiece.getGroup().group)
	        {
	            if (snapWithPiece(currentPiece))
	            {
	                invalidate();
	                return 1;
	            }
	           
	        }

			invalidate();
		}
		return 0;
	}

	/**
	 * Method goes through sides of given Piece (left, top, right, bottom) to
	 * check is left neighbor of that side in another group. If it is, method
	 * lets neighboring piece to snap with piece under finger.
	 * 
	 * @param piece
	 * @return true if a successful snap happend, false if there was nothing to
	 *         snap with this piece;
	 */
	boolean snapWithPiece(Piece piece) {
		boolean snapped = false;
		PuzzleGroup g = piece.getGroup();
		// A neighbour is snapped only when it is in a different group; the neighbour moves onto
		// this piece, not the reverse.
		if ((piece.getLeft() != null) && (g.getSerial() != piece.getLeft().getGroup().getSerial())) {
			piece.getLeft().snap(piece);
			snapped = true;
		} else if ((piece.getRight() != null) && (g.getSerial() != piece.getRight().getGroup().getSerial())) {
			piece.getRight().snap(piece);
			snapped = true;
		} else if ((piece.getTop() != null) && (g.getSerial() != piece.getTop().getGroup().getSerial())) {
			piece.getTop().snap(piece);
			snapped = true;
		} else if ((piece.getBottom() != null) && (g.getSerial() != piece.getBottom().getGroup().getSerial())) {
			piece.getBottom().snap(piece);
			snapped = true;
		}

		if (snapped) {
			bringGroupToFront(piece);
		}

		return snapped;
	}

	/**
	 * Shuffles current puzzle pieces.
	 */
	public void shuffle() {
		puzzle.shuffle(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * Uses alpha animation for effect; the puzzle is solved when the animation
	 * ends.
	 */
	public void solve() {
		AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
		a.setDuration(2000);
		a.setAnimationListener(this);
		this.startAnimation(a);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After solving, the first piece's group is translated by that piece's own position.
		Puzzle.solve(null);
		Piece temp = puzzle.getPieces().get(0);
		temp.getGroup().translate(temp.getX(), temp.getY());
		invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void freePuzzleResources() {
		if ((puzzle != null) && (puzzle.pieces != null) && (puzzle.pieces.size() > 0)) {
			for (Piece p : puzzle.pieces) {
				// Each bitmap is nulled only when this call recycles it; one that was already
				// recycled keeps its reference.
				if (!p.display.isRecycled()) {
					p.display.recycle();
					p.display = null;
				}

				if (!p.original.isRecycled()) {
					p.original.recycle();
					p.original = null;
				}

				if (!p.dragingBgd.isRecycled()) {
					p.dragingBgd.recycle();
					p.dragingBgd = null;
				}
			}
		}
	}

}
