package com.app.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.preferences.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern view: the user joins cells by dragging a finger. The cells and lines take the
 * colours of the selected theme package ("pass_color" for the cells, "touch_color" for the drawn
 * path), with this app's colours as fallback; a wrong pattern is shown in red.
 */
public class ThemePatternView extends View {

    public enum DisplayMode {
        Correct,
        Wrong
    }

    /**
     * One cell of the 3x3 grid. Two cells are equal when row and column are; toString is stable,
     * since the saved pattern is the toString of the list of cells.
     */
    public static class PatternCell {
        /**
         * Row and column are 0 to 2; cellAt never makes any other cell.
         */
        private final int row;
        private final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PatternCell)) {
                return false;
            }
            PatternCell other = (PatternCell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // The hash is distinct for each of the nine cells (0 to 8) and agrees with equals.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            // This text is part of every saved PATTERN, e.g. "(row=1,clmn=2)". Changing it makes
            // every saved pattern fail.
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public interface PatternListener {
        /** A new pattern is started (first touch). */
        void onPatternStart();

        /** The pattern was cleared with clearPattern(). */
        void onPatternCleared();

        /** A cell was added to the pattern being drawn. */
        void onPatternCellAdded(List<PatternCell> pattern);

        /** The finger was lifted: the pattern is complete. */
        void onPatternDetected(List<PatternCell> pattern);
    }

    private static final int WRONG_COLOR = Color.RED;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each cell is added at most once, so there are never more than nine.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    /**
     * selected[row][column] mirrors pattern, so a repeated cell is rejected without a search.
     */
    private final boolean[][] selected = new boolean[3][3];
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean drawing = false;
    private boolean pathVisible = true;
    /**
     * The last touch point, used for the line that follows the finger; -1 before any touch.
     */
    private float touchX = -1, touchY = -1;
    private int cellColor = Color.WHITE;
    private int pathColor = Color.WHITE;

    public ThemePatternView(Context context) {
        this(context, null);
    }

    public ThemePatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /**
     * Whether the cells and lines being drawn are shown (a wrong pattern is always shown).
     */
    public void setPathVisible(boolean visible) {
        pathVisible = visible;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Takes the cell and path colours from the theme package (this app's own package for the
     * default look); a colour the theme does not have comes from this app.
     */
    public void loadTheme(Context context, String themePackage) {
        cellColor = PrefUtils.getThemeColor(context, themePackage, "pass_color");
        pathColor = PrefUtils.getThemeColor(context, themePackage, "touch_color");
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        drawing = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * The radius is 0.35 of the smaller cell side: 300 px cells give 105 px. Touches in the gaps
     * between cells add nothing.
     */
    private float hitRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.35f;
    }

    /** The cell under the point, or null when the point is not close to a cell centre. */
    private PatternCell cellAt(float x, float y) {
        // The int cast truncates toward zero, so a point half a cell left of the padding still
        // gives column 0. The distance check below then rejects it.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // Squared distances are compared, so no square root is needed.
        if (dx * dx + dy * dy > hitRadius() * hitRadius()) {
            return null;
        }
        return new PatternCell(row, column);
    }

    private void addCell(PatternCell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so cells added later do not change the list it holds.
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    private void detectCell(float x, float y) {
        PatternCell cell = cellAt(x, y);
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        // a cell passed over on the straight line from the last one is joined too
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A cell lies exactly between the two only when each step is 0 or ±2. (0,0) to (0,2)
            // adds (0,1), and (0,0) to (2,2) adds (1,1), but (0,0) to (1,2) adds nothing. Both
            // steps cannot be 0, since the last cell is already selected.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if (!selected[midRow][midColumn]) {
                    addCell(new PatternCell(midRow, midColumn));
                }
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False leaves ACTION_DOWN unconsumed, so no further events of that touch arrive here.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a new pattern and drops the Wrong display.
                resetPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                detectCell(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The historical points are checked in order, so a fast swipe does not skip cells
                // between move events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectCell(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                detectCell(event.getX(), event.getY());
                drawing = false;
                invalidate();
                // A touch that joined no cell reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the pattern without calling onPatternDetected or
                // onPatternCleared.
                resetPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is kept square. An unspecified dimension takes the other one: in a vertical
        // scroll the height is unspecified, so side = width.
        int side = Math.min(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = height;
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        int activeColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : pathColor;
        // A wrong pattern is always drawn, even with the path hidden, so the user sees what
        // failed.
        boolean showPath = pathVisible || displayMode == DisplayMode.Wrong;

        pathPaint.setColor(activeColor);
        pathPaint.setStrokeWidth(radius * 0.8f);
        for (int i = 1; showPath && i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row),
                    centerX(b.column), centerY(b.row), pathPaint);
        }
        // The line to the finger is drawn only while the finger is down.
        if (showPath && drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // With the path hidden, selected cells look the same as the others.
                if (showPath && selected[r][c]) {
                    cellPaint.setColor(activeColor);
                    canvas.drawCircle(centerX(c), centerY(r), radius * 1.6f, cellPaint);
                } else {
                    cellPaint.setColor(cellColor);
                    canvas.drawCircle(centerX(c), centerY(r), radius, cellPaint);
                }
            }
        }
    }
}
