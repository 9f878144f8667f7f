/*
 * Shows a sliding-tile board as an Android view. generatePuzzle cuts the centred square of the
 * picture into dimension × dimension tiles, then restores the last saved order or shuffles by
 * random legal moves of the gap. It must run before the board draws or answers touches, because
 * both do nothing while order is null. A touch on a cell next to the gap starts a drag, and
 * onForceUpEvent ends it by swapping tile and gap or by putting the tile back. The view shares
 * state with other code through the static flags here and the move and time counters on
 * UIApplication, and savePuzzle writes the same file that loadSaved reads.
 */
package com.renrimex.models;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrimex.PlaySlideActivity;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.customComponents.IPuzzleStateChanged;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * Sliding puzzle board: dimension x dimension tiles of the picture, the last tile is the gap.
 * order[cell] holds the tile drawn in that cell; the puzzle is solved when order[i] == i.
 */
public class SlidePuzzle extends View implements PlaySlideActivity.IForceSlideMove {

    /**
     * Set on a touch-down that grabs a tile next to the gap, cleared in onForceUpEvent. It is
     * static, so it is shared by every board and reset by each constructor.
     */
    public static boolean isMoving = false;
    /**
     * While true, touches are ignored. This class only clears it, at the end of the hint
     * animation.
     */
    public static boolean lockedForHintAnimation = false;
    /**
     * May be null. It is told onPuzzleLoaded after every generatePuzzle and onPuzzleSolved when a
     * completed move leaves order sorted.
     */
    public static IPuzzleStateChanged puzzleStateChangedListener;

    /**
     * Lives in the puzzle's directory for this puzzleID and dimension. It holds three lines: the
     * cells, the moves and the elapsed millis.
     */
    private static final String SAVE_FILE = "slide_state.txt";

    Activity activity;
    int gameMode, dimension;
    String puzzleID;
    Bitmap picture;
    Bitmap[] tiles;
    /**
     * Length is dimension²; the value n-1 is the gap tile. Shuffle, load and move keep the rule
     * that order[gap] == n-1.
     */
    int[] order;
    int gap;
    /**
     * Once true, touches are ignored and the gap cell is drawn too, so the last tile completes the
     * picture.
     */
    boolean solved = false;

    // drag state: the cell being moved, the finger's start point and the offset towards the gap
    int dragCell = -1;
    /**
     * dragOffset is in pixels, clamped to 0..cellSize(), and measured towards the gap.
     */
    float downX, downY, dragOffset;
    /**
     * Stays false while the finger has moved less than a tenth of a cell along the gap axis, so
     * the release counts as a tap.
     */
    boolean dragged;
    /**
     * Opacity of the whole-picture overlay, from 0 to 1, driven by useHint.
     */
    float hintAlpha = 0f;

    /**
     * Bitmap filtering smooths the tiles, which are scaled from picture pixels to the view's cell
     * size.
     */
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final Paint boardPaint = new Paint();
    /**
     * Reused for every tile on each draw instead of allocating a new Rect.
     */
    final Rect dst = new Rect();

    public SlidePuzzle(Activity activity, int gameMode, String puzzleID, int dimension, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.gameMode = gameMode;
        this.puzzleID = puzzleID;
        this.dimension = dimension;
        this.picture = bitmap;
        isMoving = false;
        // Static hook: the most recently built board is the one the activity can tell to end a
        // slide.
        PlaySlideActivity.iForceSlideMoveListener = this;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
    }

    /**
     * Example: an 800×600 picture with dimension 4 gives cell 150, x0 = 100 and y0 = 0, so the
     * middle 600×600 square is cut.
     */
    public void generatePuzzle() {
        int n = dimension * dimension;
        // Tiles are cut from the centred square of the picture.
        int cell = Math.min(picture.getWidth(), picture.getHeight()) / dimension;
        int x0 = (picture.getWidth() - cell * dimension) / 2;
        int y0 = (picture.getHeight() - cell * dimension) / 2;
        tiles = new Bitmap[n];
        for (int i = 0; i < n; i++) {
            // Tile i comes from row i / dimension and column i % dimension, so each tile's index
            // equals the cell it belongs in when solved.
            tiles[i] = Bitmap.createBitmap(picture, x0 + (i % dimension) * cell, y0 + (i / dimension) * cell, cell, cell);
        }
        order = new int[n];

        // A saved game is tried only in gameMode 101. Otherwise, or when loading fails, the
        // counters restart and a fresh shuffle is made.
        if (gameMode != 101 || !loadSaved(n)) {
            UIApplication.gameElispedTime = 0;
            UIApplication.numOfMoves = 0;
            // Random legal moves from the solved order keep the shuffle solvable.
            Random random = new Random();
            // The whole walk repeats if it happens to end on the solved order.
            do {
                for (int i = 0; i < n; i++) order[i] = i;
                gap = n - 1;
                int last = -1;
                // n*30 gap steps, so a 3×3 board takes 270 steps.
                for (int k = 0; k < n * 30; k++) {
                    int[] near = neighbours(gap);
                    int next;
                    // Edge slots (-1) and the cell the gap just left are redrawn. For dimension 2
                    // or more every cell has at least two real neighbours, so a choice always
                    // remains.
                    do {
                        next = near[random.nextInt(near.length)];
                    } while (next < 0 || next == last);
                    // The tile at next slides into the gap and the gap marker n-1 moves to next.
                    order[gap] = order[next];
                    order[next] = n - 1;
                    last = gap;
                    gap = next;
                }
            } while (isSolved());
        }
        invalidate();
        if (puzzleStateChangedListener != null)
            puzzleStateChangedListener.onPuzzleLoaded();
    }

    /**
     * Returns false for a missing file, a wrong cell count, or any read or parse error, including
     * missing lines. Failing part-way can leave order half filled, but the caller then rebuilds it
     * from scratch.
     */
    boolean loadSaved(int n) {
        File file = new File(Utils.getPuzzleDirectoryLocation(getContext(), puzzleID, dimension), SAVE_FILE);
        if (!file.exists())
            return false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String[] cells = reader.readLine().split(",");
            int moves = Integer.parseInt(reader.readLine().trim());
            long elapsed = Long.parseLong(reader.readLine().trim());
            reader.close();
            if (cells.length != n)
                return false;
            for (int i = 0; i < n; i++) {
                order[i] = Integer.parseInt(cells[i].trim());
                if (order[i] == n - 1) gap = i;
            }
            // The counters change only after every cell has parsed.
            UIApplication.numOfMoves = moves;
            UIApplication.gameElispedTime = elapsed;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // cells left, right, above and below the given cell, -1 where the board ends
    int[] neighbours(int c) {
        // Example with dimension 3 and c = 5: r = 1 and col = 2, giving {4, -1, 2, 8}.
        int r = c / dimension, col = c % dimension;
        return new int[]{col > 0 ? c - 1 : -1, col < dimension - 1 ? c + 1 : -1,
                r > 0 ? c - dimension : -1, r < dimension - 1 ? c + dimension : -1};
    }

    boolean isSolved() {
        for (int i = 0; i < order.length; i++)
            if (order[i] != i) return false;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants the activity's board side; a parent that fixes the size wins.
        int side = ((UIApplication.screenWidth * 588 / 720) * 6) / 10;
        // resolveSize keeps side unless the spec is EXACTLY some size, or AT_MOST a smaller one.
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    // Board side rounded down to a multiple of dimension so every cell has whole pixels.
    int cellSize() {
        // Example: a 500×480 view with dimension 4 gives cell 120. left() then returns (500-480)/2
        // = 10 and top() returns 0.
        return Math.min(getWidth(), getHeight()) / dimension;
    }

    int left() {
        return (getWidth() - cellSize() * dimension) / 2;
    }

    int top() {
        return (getHeight() - cellSize() * dimension) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tiles == null || order == null)
            return;
        int cell = cellSize(), left = left(), top = top();
        paint.setAlpha(255);
        // A translucent dark square marks the board. It shows through the gap and the one-pixel
        // seams between tiles.
        boardPaint.setColor(0x55000000);
        canvas.drawRect(left, top, left + cell * dimension, top + cell * dimension, boardPaint);
        for (int i = 0; i < order.length; i++) {
            if (i == gap && !solved)
                continue;
            int x = left + (i % dimension) * cell, y = top + (i / dimension) * cell;
            if (i == dragCell) {
                // signum turns the column and row differences to the gap into -1, 0 or 1. Example
                // on 3×3 with dragCell 4 and gap 5: x moves right by dragOffset and y stays.
                x += Math.round(dragOffset * Integer.signum(gap % dimension - i % dimension));
                y += Math.round(dragOffset * Integer.signum(gap / dimension - i / dimension));
            }
            // Insetting one pixel on each side leaves a two-pixel seam between tiles.
            dst.set(x + 1, y + 1, x + cell - 1, y + cell - 1);
            canvas.drawBitmap(tiles[order[i]], null, dst, paint);
        }
        if (hintAlpha > 0 && picture != null && !picture.isRecycled()) {
            paint.setAlpha((int) (hintAlpha * 255));
            int pc = Math.min(picture.getWidth(), picture.getHeight());
            // The same centred square the tiles were cut from is stretched over the whole board.
            Rect src = new Rect((picture.getWidth() - pc) / 2, (picture.getHeight() - pc) / 2, (picture.getWidth() + pc) / 2, (picture.getHeight() + pc) / 2);
            dst.set(left, top, left + cell * dimension, top + cell * dimension);
            canvas.drawBitmap(picture, src, dst, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are consumed even when ignored, so nothing underneath receives them.
        if (UIApplication.lockForPuzzleSolvedAnimation || PlaySlideActivity.pausePressedLock || lockedForHintAnimation || solved || order == null)
            return true;
        int cell = cellSize();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Before layout the cell size is 0 and would divide by zero below.
                if (cell <= 0) break;
                // floor makes touches just left of or above the board negative, so they are
                // rejected. A plain int cast would turn -0.5 into 0.
                int col = (int) Math.floor((ev.getX() - left()) / cell);
                int row = (int) Math.floor((ev.getY() - top()) / cell);
                if (col < 0 || row < 0 || col >= dimension || row >= dimension) break;
                int c = row * dimension + col;
                // Only a cell next to the gap starts a drag. Any other touch leaves dragCell at
                // -1, so MOVE and UP do nothing.
                for (int near : neighbours(gap)) {
                    if (near == c) {
                        dragCell = c;
                        downX = ev.getX();
                        downY = ev.getY();
                        dragOffset = 0;
                        dragged = false;
                        isMoving = true;
                        SoundManager.getInstance(getContext()).playSounds(R.raw.puzzle_pickup);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragCell < 0) break;
                // Only the part of the finger's way that points at the gap counts, at most one cell.
                float d = (ev.getX() - downX) * Integer.signum(gap % dimension - dragCell % dimension)
                        + (ev.getY() - downY) * Integer.signum(gap / dimension - dragCell / dimension);
                // Example: gap to the right, finger moved 40 px right and 20 px down: d = 40 and
                // the offset is 40. Moving left gives a negative d, so the offset is 0.
                dragOffset = Math.max(0, Math.min(cell, d));
                // Uses |d|, so moving away from the gap also counts as a drag, which then ends
                // with offset 0 and returns the tile.
                if (Math.abs(d) > cell / 10f) dragged = true;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                onForceUpEvent();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Treating the cancel as a drag at offset 0 makes the release put the tile back.
                dragged = true;
                dragOffset = 0;
                onForceUpEvent();
                break;
        }
        return true;
    }

    /**
     * Ends the slide under way: a tap or a drag past half a cell completes the move, a shorter
     * drag puts the tile back.
     */
    @Override
    public void onForceUpEvent() {
        // The activity may call this with no drag under way; it then only clears isMoving.
        if (dragCell < 0) {
            isMoving = false;
            return;
        }
        // Example with cell 120: a tap completes, a 70 px drag (over 60) completes, and a 50 px
        // drag sends the tile back.
        boolean complete = !dragged || dragOffset > cellSize() / 2f;
        int c = dragCell;
        dragCell = -1;
        dragOffset = 0;
        isMoving = false;
        SoundManager.getInstance(getContext()).playSounds(R.raw.puzzle_drop);
        if (complete) {
            order[gap] = order[c];
            order[c] = order.length - 1;
            gap = c;
            // Shared counter that savePuzzle writes and loadSaved restores.
            UIApplication.numOfMoves++;
            AdHelper.getInstance(activity).showInterstitalForActionName("onSlide");
            // The solved check runs only after a completed move.
            if (isSolved()) {
                solved = true;
                if (puzzleStateChangedListener != null)
                    puzzleStateChangedListener.onPuzzleSolved();
            }
        }
        invalidate();
    }

    /**
     * Shows the finished picture over the board for 1.5 s, fading in and out.
     */
    public void useHint() {
        // The four values split the animated fraction into three equal parts: rise, hold and fall.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hintAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay and the touch lock are reset at the end, whatever the last animated
                // value was.
                hintAlpha = 0f;
                lockedForHintAnimation = false;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Writes "order (comma separated)", moves and elapsed millis, one per line, and records the
     * time played with state 6.
     */
    public void savePuzzle() {
        // The elapsed time is read from the text of the activity's static chronometer, so that
        // chronometer must exist.
        long elapsed = Utils.getElipsedTimeInMilliSec(PlaySlideActivity.chronometer.getText().toString());
        UIApplication.gameElispedTime = elapsed;
        if (order != null) {
            File directory = new File(Utils.getPuzzleDirectoryLocation(getContext(), puzzleID, dimension));
            directory.mkdirs();
            StringBuilder cells = new StringBuilder();
            for (int i = 0; i < order.length; i++)
                cells.append(i > 0 ? "," : "").append(order[i]);
            try {
                FileWriter writer = new FileWriter(new File(directory, SAVE_FILE));
                // Example for 2×2: "3,0,1,2\n5\n12000\n".
                writer.write(cells + "\n" + UIApplication.numOfMoves + "\n" + elapsed + "\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The played state is recorded even when there is no board to write.
        UIApplication.currentSelectedPuzzle.savePuzzleState(UIApplication.currentSelectedPuzzle.lastPlayedDimension, 6, elapsed);
    }

    /**
     * After this, tiles is null so onDraw returns early, and picture is null so the hint overlay
     * is skipped.
     */
    public void freePuzzleResources() {
        if (tiles != null) {
            for (Bitmap tile : tiles) {
                if (tile != null && !tile.isRecycled())
                    tile.recycle();
            }
            tiles = null;
        }
        if (picture != null && !picture.isRecycled())
            picture.recycle();
        picture = null;
    }
}
