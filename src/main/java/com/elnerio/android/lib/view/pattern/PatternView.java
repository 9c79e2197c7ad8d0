package com.elnerio.android.lib.view.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 by 3 grid of dots on which the user draws an unlock pattern with one stroke. Cells are
 * numbered 0 to 8, row by row; a cell counts once per stroke. When the finger lifts, the listener
 * gets the cells in drawing order. The drawing stays until reset, coloured by setStatus.
 */
public final class PatternView extends View {

    private static final int MIN_LENGTH = 4;
    private static final long RESET_DELAY = 2000;

    private final List<Integer> cells = new ArrayList<Integer>();
    private PatternListener listener;
    /**
     * Null while the pattern is drawn and until the owner judges it.
     */
    private PatternStatus status;
    private boolean inputEnabled = true;
    private boolean drawing;
    private float touchX;
    private float touchY;

    private final Bitmap dot;
    private final Bitmap dotTouched;
    private final Bitmap areaDefault;
    private final Bitmap areaGreen;
    private final Bitmap areaRed;
    private final Bitmap arrowGreen;
    private final Bitmap arrowRed;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PatternView(Context context) {
        super(context);
        dot = ResourceUtil.getDrawable(R.drawable.btn_code_lock_default);
        dotTouched = ResourceUtil.getDrawable(R.drawable.btn_code_lock_touched);
        areaDefault = ResourceUtil.getDrawable(R.drawable.indicator_code_lock_point_area_default);
        areaGreen = ResourceUtil.getDrawable(R.drawable.indicator_code_lock_point_area_green);
        areaRed = ResourceUtil.getDrawable(R.drawable.indicator_code_lock_point_area_red);
        arrowGreen = ResourceUtil.getDrawable(R.drawable.indicator_code_lock_drag_direction_green_up);
        arrowRed = ResourceUtil.getDrawable(R.drawable.indicator_code_lock_drag_direction_red_up);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The cells' numbers in order, e.g. the top row drawn left to right gives "012". This string
     * is the PIN the dialogs compare and send.
     */
    public static String patternToString(List pattern) {
        StringBuilder result = new StringBuilder();
        for (Object cell : pattern) {
            result.append(cell);
        }
        return result.toString();
    }

    /**
     * Fewest cells a pattern must have.
     */
    public static int getMinLength() {
        return MIN_LENGTH;
    }

    /**
     * Milliseconds a judged pattern stays shown before it is cleared.
     */
    public static long getResetDelay() {
        return RESET_DELAY;
    }

    public final void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public final void setStatus(PatternStatus status) {
        this.status = status;
        invalidate();
    }

    /**
     * Clears the drawing without telling the listener.
     */
    public final void reset() {
        cells.clear();
        status = null;
        drawing = false;
        invalidate();
    }

    public final void enableInput() {
        inputEnabled = true;
    }

    /**
     * Touches are ignored until enableInput; a stroke in progress ends without being reported.
     */
    public final void disableInput() {
        inputEnabled = false;
        drawing = false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!cells.isEmpty()) {
                    reset();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                status = null;
                drawing = true;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // A fast stroke can cross a cell between two reported positions.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (!cells.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<Integer>(cells));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    reset();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds the cell whose dot lies within a third of a cell's width of (x, y), unless this stroke
     * already has it.
     */
    private void addCellAt(float x, float y) {
        touchX = x;
        touchY = y;
        float cellSize = getCellSize();
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - getCenterX(cell);
            float dy = y - getCenterY(cell);
            if (dx * dx + dy * dy < cellSize * cellSize / 9 && !cells.contains(cell)) {
                if (cells.isEmpty() && listener != null) {
                    listener.onPatternStarted();
                }
                cells.add(cell);
                return;
            }
        }
    }

    private float getCellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float getCenterX(int cell) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * getCellSize()) / 2 + (cell % 3 + 0.5f) * getCellSize();
    }

    private float getCenterY(int cell) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * getCellSize()) / 2 + (cell / 3 + 0.5f) * getCellSize();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float cellSize = getCellSize();
        Bitmap area = status == PatternStatus.Correct ? areaGreen : status == PatternStatus.Wrong ? areaRed : areaDefault;
        for (int cell = 0; cell < 9; cell++) {
            boolean touched = cells.contains(cell);
            if (touched) {
                drawCentered(canvas, area, getCenterX(cell), getCenterY(cell), cellSize * 0.9f);
            }
            drawCentered(canvas, touched ? dotTouched : dot, getCenterX(cell), getCenterY(cell), cellSize * 0.3f);
        }
        if (cells.isEmpty()) {
            return;
        }

        // Blue while drawing, then the green or red of the dialogs' overlay texts.
        linePaint.setColor(status == PatternStatus.Correct ? 0xFF1FC53A : status == PatternStatus.Wrong ? 0xFFFF2C00 : 0xFF29A8DC);
        linePaint.setStrokeWidth(cellSize / 10);
        Path path = new Path();
        path.moveTo(getCenterX(cells.get(0)), getCenterY(cells.get(0)));
        for (int i = 1; i < cells.size(); i++) {
            path.lineTo(getCenterX(cells.get(i)), getCenterY(cells.get(i)));
        }
        if (drawing) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, linePaint);

        // A judged pattern shows at each cell an arrow towards the next one.
        Bitmap arrow = status == PatternStatus.Correct ? arrowGreen : status == PatternStatus.Wrong ? arrowRed : null;
        for (int i = 0; arrow != null && i < cells.size() - 1; i++) {
            float x = getCenterX(cells.get(i));
            float y = getCenterY(cells.get(i));
            // The art points up, so it is turned by the direction's angle plus a quarter turn.
            double angle = Math.atan2(getCenterY(cells.get(i + 1)) - y, getCenterX(cells.get(i + 1)) - x);
            canvas.save();
            canvas.rotate((float) Math.toDegrees(angle) + 90, x, y);
            drawCentered(canvas, arrow, x, y - cellSize * 0.3f, cellSize * 0.2f);
            canvas.restore();
        }
    }

    private void drawCentered(Canvas canvas, Bitmap bitmap, float x, float y, float size) {
        if (bitmap != null) {
            rect.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
            canvas.drawBitmap(bitmap, null, rect, null);
        }
    }
}
