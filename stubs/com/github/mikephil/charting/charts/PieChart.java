/*
 * Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): a pie chart view. It keeps the
 * data it is given and draws one slice per entry in proportion to its value, the hole with its
 * centre text, the entry labels and values, and the description and legend while they are enabled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Draws the slices, hole, slice texts, centre text, legend and description straight onto a plain
 * View in onDraw. The library's PieChart extends its own chart base class instead, so chart
 * methods not written here do not exist on this stub.
 */
public class PieChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSizeDp = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float touchStartAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** The data last given to setData, or null. */
    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** The centre text size, in dp. */
    public void setCenterTextSize(float sizeDp) {
        this.centerTextSizeDp = sizeDp;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /** The centre text's typeface; null is the default typeface. */
    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    /** When true, each slice is written as its percentage of the total rather than its value. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /** The hole's radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    /** The radius of the light ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    /** Where the first slice starts, in degrees clockwise from the right. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /** Whether dragging a finger around the chart turns it. */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the slices from nothing: their angles over durationX ms, their size over durationY ms. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillisX);
        animatorX.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillisY);
        animatorY.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animatorX.start();
        animatorY.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float cx = left + width / 2f;
        float cy = top + height / 2f;

        if (data == null) {
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(12f));
            textPaint.setColor(Color.GRAY);
            canvas.drawText(NO_DATA_TEXT, cx, cy, textPaint);
            return;
        }

        IPieDataSet set = data.getDataSet();
        // The selection shift only shrinks the pie here, because a tap never pushes a slice
        // outwards.
        float radius = (Math.min(width, height) / 2f - dp(set.getSelectionShift())) * phaseY;
        if (radius <= 0f) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = data.getYValueSum();
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;

        // Slices, each separated from the next by the slice space.
        float angle = rotationAngle;
        float gapDegrees = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        for (int i = 0; i < set.getEntryCount() && sum > 0f; i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f * phaseX;
            slicePaint.setColor(set.getColor(i));
            float gap = sweep > gapDegrees && set.getEntryCount() > 1 ? gapDegrees : 0f;
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            angle += sweep;
        }

        if (drawHole) {
            float ringRadius = radius * transparentCircleRadiusPercent / 100f;
            if (ringRadius > holeRadius) {
                slicePaint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(cx, cy, ringRadius, slicePaint);
            }
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, slicePaint);
        }

        drawSliceTexts(canvas, set, sum, cx, cy, radius, holeRadius);

        if (drawHole && centerText.length() > 0) {
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(centerTextSizeDp));
            textPaint.setColor(centerTextColor);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, set);
        }
        if (description.isEnabled()) {
            textPaint.setTypeface(null);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(dp(8f));
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), textPaint);
        }
    }

    /** Each slice's label and value, halfway between the hole and the edge. */
    private void drawSliceTexts(Canvas canvas, IPieDataSet set, float sum, float cx, float cy,
                                float radius, float holeRadius) {
        if (sum <= 0f) {
            return;
        }
        ValueFormatter formatter = data.getValueFormatter();
        float textRadius = (radius + holeRadius) / 2f;
        float angle = rotationAngle;
        textPaint.setTypeface(null);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / sum * 360f * phaseX;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            angle += sweep;

            float shown = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
            String value = formatter != null ? formatter.getPieLabel(shown, entry) : String.valueOf(shown);
            textPaint.setTextSize(dp(data.getValueTextSize()));
            textPaint.setColor(data.getValueTextColor());
            canvas.drawText(value, x, y + textPaint.getFontSpacing() / 2f, textPaint);
            if (entry.getLabel() != null) {
                // Entry labels use the data's value text size here, while the library gives entry
                // labels their own size, 13 dp by default.
                textPaint.setColor(entryLabelColor);
                canvas.drawText(entry.getLabel(), x, y - textPaint.getFontSpacing() / 4f, textPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, IPieDataSet set) {
        float size = dp(8f);
        float x = getPaddingLeft() + dp(5f);
        float y = getHeight() - getPaddingBottom() - dp(5f);
        textPaint.setTypeface(null);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.BLACK);
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y - size, x + size, y, slicePaint);
            x += size + dp(3f);
            if (label != null) {
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + dp(8f);
            }
        }
    }

    /**
     * Dragging turns the chart, as in the library, but a tap highlights no slice here. The chart
     * also stops when the finger lifts, where the library keeps it spinning and slowing down by
     * default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        float touchAngle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = touchAngle - rotationAngle;
                return true;
            case MotionEvent.ACTION_MOVE:
                rotationAngle = touchAngle - touchStartAngle;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    /** The angle of a point around the chart's centre, in degrees clockwise from the right. */
    private float angleOf(float x, float y) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
