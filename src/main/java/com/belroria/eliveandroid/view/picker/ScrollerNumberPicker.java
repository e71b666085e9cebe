/*
 * Draws a vertical text wheel five rows tall and turns it by touch. setData and setDefault clamp
 * selected into the list. onTouchEvent moves selected and the drag offset. onDraw paints the rows
 * around selected, shifted by that offset, so selected and offset are the only state the three
 * share. A drag reports each row it passes through selecting, and the lift snaps to the nearest
 * row and reports it through endSelect.
 */
package com.belroria.eliveandroid.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.eliveandroid.utils.DensityUtil;

import java.util.ArrayList;

/**
 * A wheel of texts: the chosen one sits in the middle row, two more show above and below. A drag
 * turns it one row per row height; on release it stops at the nearest row and tells its listener.
 */
public class ScrollerNumberPicker extends View {

    public interface OnSelectListener {
        /** The wheel stopped at id. */
        void endSelect(int id, String text);

        /** The wheel passes id while it turns. */
        void selecting(int id, String text);
    }

    /**
     * Number of rows drawn at once: SHOWN / 2 = 2 rows sit on each side of the middle one, and the
     * view is always SHOWN row heights tall.
     */
    private static final int SHOWN = 5;
    private final int rowHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> data = new ArrayList<String>();
    private int selected;
    /**
     * offset is the finger's travel in pixels not yet turned into whole rows; after each move it
     * stays below one row height, and every drawn row is shifted by it.
     */
    private float offset, lastY;
    private OnSelectListener listener;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = DensityUtil.dip2px(context, 40);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(context, 18));
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // An empty list gives min(selected, -1) = -1, which max lifts to 0, so selected is 0 even
        // with no texts; the release branch checks for an empty list before a listener reads that
        // index.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    public void setDefault(int index) {
        selected = Math.max(0, Math.min(index, data.size() - 1));
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent's spec and is always five rows; only the width follows the
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rowHeight * SHOWN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // a whole row dragged down shows the one above, dragged up the one below
                while (Math.abs(offset) >= rowHeight) {
                    int step = offset > 0 ? -1 : 1;
                    offset += step * rowHeight;
                    if (selected + step >= 0 && selected + step < data.size()) {
                        selected += step;
                        if (listener != null) {
                            listener.selecting(selected, data.get(selected));
                        }
                    }
                }
                invalidate();
                break;
            // Every action other than down and move, such as up or cancel, ends the drag here.
            default:
                // The move loop left |offset| below rowHeight, so at most one more row is taken:
                // with rowHeight 80, an offset of 50 passes 40 and steps one row the way the
                // finger went, while 30 snaps back to the current row.
                if (Math.abs(offset) > rowHeight / 2) {
                    int step = offset > 0 ? -1 : 1;
                    selected = Math.max(0, Math.min(selected + step, data.size() - 1));
                }
                offset = 0;
                invalidate();
                // endSelect is skipped for an empty list, where selected 0 has no text.
                if (listener != null && !data.isEmpty()) {
                    listener.endSelect(selected, data.get(selected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2, paint);
        canvas.drawLine(0, middle + rowHeight / 2, getWidth(), middle + rowHeight / 2, paint);
        for (int i = -SHOWN / 2; i <= SHOWN / 2; i++) {
            int index = selected + i;
            if (index >= 0 && index < data.size()) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // ascent is negative and descent positive, so subtracting their half-sum puts the
                // middle of the glyphs on the row centre; in a view five rows tall, the middle
                // row's centre is getHeight() / 2.
                float y = middle + i * rowHeight + offset - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(data.get(index), getWidth() / 2, y, paint);
            }
        }
    }
}
