/*
 * Turns touch events into an ordered list of joined cells and redraws on every event. The grid is
 * a square of three cells a side, sized by the view's shorter side and centred in the view. A dot
 * is hit within a third of a cell from its centre and drawn with a radius of a sixth of a cell.
 * The listener is called once per lift, and only when at least one dot was joined.
 */
package com.telvivia.bizhi1.passwordset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. A finger drawn across it joins dots; when it lifts, the listener gets the
 * joined dots' indexes (0 to 8, row by row) in order, for example "0124". The drawing stays until
 * clear is called.
 */
public class HUAN_PatternLockView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cell indexes in the order they were joined. Each index appears at most once.
     */
    private final List<Integer> cells = new ArrayList<>();
    private float fingerX;
    private float fingerY;
    private boolean drawing;
    private OnPatternListener listener;

    public HUAN_PatternLockView(Context context) {
        super(context);
        dotPaint.setColor(Color.parseColor("#c1c1c1"));
        selectedPaint.setColor(Color.parseColor("#1e90ff"));
        linePaint.setColor(Color.parseColor("#1e90ff"));
        // The line is 6 dp wide, converted to pixels by the screen density.
        linePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clear() {
        cells.clear();
        drawing = false;
        invalidate();
    }

    /**
     * Example: a 900 by 1200 view gives 300 per cell.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        // In that example, the spare height (1200 - 900) / 2 = 150 centres the grid. Cell 4 is
        // then centred at (450, 600).
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    /** The dot within a third of a cell from (x, y), or -1. */
    private int cellAt(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            // With 300 per cell, a touch less than 100 pixels from a dot centre hits that dot.
            // Dots skipped between two hits are not joined.
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) < cellSize() / 3) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous drawing, then turns on the trailing line that
                // follows the finger.
                clear();
                drawing = true;
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(fingerX, fingerY);
                // Passing over a dot that is already joined adds nothing.
                if (cell >= 0 && !cells.contains(cell)) {
                    cells.add(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The trailing line stops, but the joined lines stay until clear.
                drawing = false;
                // A touch that hit no dot reports nothing.
                if (!cells.isEmpty() && listener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (int c : cells) {
                        pattern.append(c);
                    }
                    listener.onPatternDetected(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
        }
        // Redrawing on every event keeps the trailing line under the finger.
        invalidate();
        // Claiming the touch is needed for the MOVE and UP events that follow DOWN to arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Joins each cell to the one before it, in the order drawn.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int cell = 0; cell < 9; cell++) {
            canvas.drawCircle(centerX(cell), centerY(cell), cellSize() / 6, cells.contains(cell) ? selectedPaint : dotPaint);
        }
    }
}
