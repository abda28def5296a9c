/*
 * Custom View that draws a bar chart of recent long values held in a fixed-size ring buffer.
 * addValue appends until maxNumColumns values exist, then overwrites the slot at currentIndex.
 * onDraw splits each column into a top and a bottom rectangle at a height proportional to the
 * value. That height is measured against one of three ranges: the matching threshold band, the
 * fixed range, or the data's own min and max. It then outlines the newest column. onMeasure sizes
 * contentRect, inset by half the stroke width, which onDraw depends on.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.playback.qos.StyleableAttrs;
import app.playback.qos.ValueThreshold;

/**
 * A Histogram view that can be updated.
 */
public class Histogram extends View {
    private static final Logger LOG = LoggerFactory.getLogger(Histogram.class);

    /**
     * Defaults used when the styled attributes give no value. strokeWidth also sets the
     * contentRect inset and the outline thickness.
     */
    private float strokeWidth = 4.0f;
    private int topColor = Color.DKGRAY;
    private int bottomColor = Color.DKGRAY;
    private int strokeColor = Color.DKGRAY;

    private Paint outlinePaint;
    private Paint topPaint;
    private Paint bottomPaint;

    /**
     * contentRect is the drawing area computed in onMeasure. The other rectangles are reused on
     * every draw instead of being allocated per column.
     */
    private RectF contentRect;
    private RectF topRect;
    private RectF bottomRect;
    private RectF outlineRect;

    /**
     * topPaints and bottomPaints run parallel to valueThresholds: index i holds the colors for
     * band i. They stay null until setValueThresholds runs, and onDraw reads them only when
     * thresholds are present.
     */
    private List<ValueThreshold> valueThresholds;
    private List<Paint> topPaints;
    private List<Paint> bottomPaints;
    private List<Long> values;

    /**
     * currentIndex is one past the slot written last, so the newest column is currentIndex - 1.
     */
    private int currentIndex;
    private int maxNumColumns;

    /**
     * When hasFixedRange is true, rangeMin and rangeMax replace the data's min and max and clamp
     * each value.
     */
    private boolean hasFixedRange;
    private long rangeMin;
    private long rangeMax;


    public Histogram(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxNumColumns = 10;
        currentIndex = 0;
        hasFixedRange = false;

        valueThresholds = new ArrayList<>();

        topRect = new RectF();
        bottomRect = new RectF();
        outlineRect = new RectF();

        values = new ArrayList<>();

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        contentRect = new RectF();
        // Attributes missing from the styled set fall back to the field defaults passed as second
        // arguments. The TypedArray is recycled in finally, even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.histogram, 0, 0);
        try {
            strokeWidth = a.getDimension(StyleableAttrs.histogramStrokeWidth, strokeWidth);
            topColor = a.getInt(StyleableAttrs.histogramTopColor, topColor);
            bottomColor = a.getInt(StyleableAttrs.histogramBottomColor, bottomColor);
            strokeColor = a.getInt(StyleableAttrs.histogramStrokeColor, strokeColor);

        } finally {
            a.recycle();
        }

        // Outline paint strokes only, while the top and bottom paints fill.
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(topColor);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setStrokeWidth(strokeWidth);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(bottomColor);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Add a value to the histogram; once {@code maxNumColumns} values are held,
     * the oldest column is overwritten.
     */
    public void addValue(long value) {

        // Ring-buffer example with maxNumColumns 3: adding a, b, c gives [a, b, c] and
        // currentIndex 3. Adding d wraps currentIndex to 0, writes d into slot 0 and leaves
        // currentIndex 1, so the outline marks column 0.
        try {
            if (values != null) {
                if (values.size() >= maxNumColumns) {
                    // The wrap is checked before writing, so currentIndex may equal maxNumColumns
                    // between calls; onDraw relies on that to outline the last column.
                    if (currentIndex >= maxNumColumns) {
                        currentIndex = 0;
                    }
                    values.set(currentIndex, value);
                } else {
                    values.add(value);
                }
                currentIndex++;
                // Schedules a redraw with the new value.
                invalidate();
            }
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * Clears the values and rebuilds the three default paints from the stored colors and stroke
     * width. The fixed range, thresholds and column count are kept.
     */
    public void reset() {
        if (values != null) {
            values.clear();
        }

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(topColor);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setStrokeWidth(strokeWidth);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setColor(bottomColor);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setStrokeWidth(strokeWidth);

        currentIndex = 0;

        invalidate();
    }

    /**
     * Does not call invalidate, so the range first shows on the next redraw.
     */
    public void setRange(long min, long max) {
        rangeMin = min;
        rangeMax = max;
        hasFixedRange = true;
    }

    /**
     * Returns the current {@code values} list.
     */
    public List<Long> getValues() {
        // Returns the live backing list, so changes made through it alter what the next draw
        // shows.
        return values;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Fills the whole content area with the top paint first, so unused columns show that
            // color.
            canvas.drawRect(contentRect, topPaint);

            if (values != null && values.size() > 0) {

                final float contentWidth = contentRect.right - contentRect.left;
                final float contentHeight = contentRect.bottom - contentRect.top;
                // Column width divides by maxNumColumns, not by the number of values. With a width
                // of 200 and 10 columns, each column is 20 wide whether 3 or 10 values are held.
                final float columnWidth = contentWidth / ((float) maxNumColumns);

                float minValue = 0;
                float maxValue = 0;
                if (hasFixedRange) {
                    // When we have a fixed range, we obviously use it instead of
                    // the min & max values from the values list.
                    minValue = (float) rangeMin;
                    maxValue = (float) rangeMax;

                } else {
                    // Since we don't have a fixed range, we set the minValue and maxValue accordingly.
                    minValue = ((float) Collections.min(values));
                    maxValue = ((float) Collections.max(values));
                }

                final float valueRange = maxValue - minValue;

                // Column idx spans from left + idx * columnWidth to left + (idx + 1) *
                // columnWidth, in list order, not in insertion order once the buffer has wrapped.
                for (int idx = 0; idx < values.size(); idx++) {
                    Long aValue = values.get(idx);

                    // Make sure the aValue value is not lower than the minimum, or higher than the maximum.
                    if (hasFixedRange && aValue < rangeMin) {
                        aValue = rangeMin;
                    }
                    if (hasFixedRange && aValue > rangeMax) {
                        aValue = rangeMax;
                    }

                    // With thresholds, the first band's rangeMin and the last band's rangeMax
                    // serve as the overall bounds for clamping.
                    if (valueThresholds != null && valueThresholds.size() > 0) {
                        // Make sure the aValue value is within the threshold values, or set it to the bottom/top.
                        if (aValue < valueThresholds.get(0).rangeMin) {
                            aValue = valueThresholds.get(0).rangeMin;
                        }

                        if (aValue > valueThresholds.get(valueThresholds.size() - 1).rangeMax) {
                            aValue = valueThresholds.get(valueThresholds.size() - 1).rangeMax;
                        }

                        // The threshold values were provided, so use their paints to draw the top and bottom rectangles.
                        for (int thIdx = 0; thIdx < valueThresholds.size(); thIdx++) {
                            // The first band containing the value wins. A value in no band draws
                            // nothing for its column beyond the background.
                            final ValueThreshold vt = valueThresholds.get(thIdx);

                            if (aValue >= vt.rangeMin && aValue <= vt.rangeMax) {
                                // The split is measured within the matching band. For band
                                // 50..100, value 75 and content height 200, the fraction is 0.5,
                                // so the top rectangle ends 100 below the top and the bottom
                                // rectangle fills the rest.
                                final Paint topPaint = topPaints.get(thIdx);
                                final Paint bottomPaint = bottomPaints.get(thIdx);


                                // Calculate the top rectangle
                                topRect.set(
                                    contentRect.left + ((columnWidth * (float) idx)),
                                    contentRect.top,
                                    contentRect.left + (columnWidth * (float) (idx + 1)),
                                    contentRect.top + (contentHeight * (1f - (((float) (aValue - vt.rangeMin)) / ((float) (vt.rangeMax - vt.rangeMin)))))
                                );
                                canvas.drawRect(topRect, topPaint);

                                // Calculate the bottom rectangle
                                bottomRect.set(
                                    contentRect.left + ((columnWidth * (float) idx)),
                                    contentRect.top + (contentHeight * (1f - (((float) (aValue - vt.rangeMin)) / ((float) (vt.rangeMax - vt.rangeMin))))),
                                    contentRect.left + (columnWidth * (float) (idx + 1)),
                                    contentRect.bottom
                                );
                                canvas.drawRect(bottomRect, bottomPaint);
                                // Stops at the first matching band so overlapping bands never draw
                                // the same column twice.
                                break;
                            }
                        }
                    } else {
                        // Calculate the top rectangle
                        topRect.set(
                            contentRect.left + (columnWidth * (float) idx),
                            contentRect.top,
                            contentRect.left + (columnWidth * (float) (idx + 1)),
                            contentRect.top + (contentHeight * (1f - ((aValue - minValue) / valueRange)))
                        );
                        // Without thresholds, the split uses minValue and valueRange. For min 0,
                        // max 100, value 25 and height 200, the top rectangle is 150 tall and the
                        // bottom rectangle 50.
                        canvas.drawRect(topRect, topPaint);

                        // Calculate the bottom rectangle
                        bottomRect.set(
                            contentRect.left + (columnWidth * (float) idx),
                            contentRect.top + (contentHeight * (1f - ((aValue - minValue) / valueRange))),
                            contentRect.left + (columnWidth * (float) (idx + 1)),
                            contentRect.bottom
                        );
                        canvas.drawRect(bottomRect, bottomPaint);
                    }
                }

                // Draw the outline
                outlineRect.set(
                    contentRect.left + (columnWidth * (float) (currentIndex - 1)),
                    contentRect.top,
                    contentRect.left + (columnWidth * (float) (currentIndex)),
                    contentRect.bottom
                );

                // Outlines the column at currentIndex - 1, the slot written most recently.
                canvas.drawRect(outlineRect, outlinePaint);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default View sizing from the measure specs and suggested minimums.
        final int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(w, h);

        // Insets by half the stroke width so strokes centered on the edge stay inside the view.
        // With stroke 4 and width 100, left is 2 and right is 98.
        contentRect.set(
            0f + (strokeWidth / 2f),
            0f + (strokeWidth / 2f),
            (float) w - (strokeWidth / 2f),
            (float) h - (strokeWidth / 2f)
        );
    }

    /**
     * Existing values are not trimmed and no redraw is requested; the new count affects later
     * addValue calls and draws.
     */
    public void setMaxNumColumns(int maxNumColumns) {
        this.maxNumColumns = maxNumColumns;
    }

    /**
     * Builds one top and one bottom fill paint per band, in the same order as the bands, using the
     * current strokeWidth. A null list leaves both paint lists empty.
     */
    public void setValueThresholds(List<ValueThreshold> valueThresholds) {
        this.valueThresholds = valueThresholds;

        topPaints = new ArrayList<>();
        bottomPaints = new ArrayList<>();
        if (valueThresholds != null) {
            for (int i = 0; i < valueThresholds.size(); i++) {
                ValueThreshold vt = valueThresholds.get(i);
                Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                topPaint.setColor(vt.topColor);
                topPaint.setStyle(Paint.Style.FILL);
                topPaint.setStrokeWidth(strokeWidth);
                topPaints.add(topPaint);

                Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bottomPaint.setColor(vt.bottomColor);
                bottomPaint.setStyle(Paint.Style.FILL);
                bottomPaint.setStrokeWidth(strokeWidth);
                bottomPaints.add(bottomPaint);

            }
        }

    }
}
