/*
 * Draws a gray full ring, a green arc over it and the percentage text, all sized from the view's
 * width and height. setProgress stores the value and requests a redraw.
 */
package smartpower.topband.lib_ble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the progress (0-100), with the number in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick and the oval is inset by that much on every
        // side, so width 120 gives a 10-pixel stroke.
        float stroke = getWidth() / 12f;
        RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(67, 160, 71));
        // Sweeps 3.6 degrees per percent: 25 covers a quarter of the ring, and 100 covers all 360
        // degrees.
        canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 5f);
        // The baseline sits 0.35 of the text size below mid-height, which centres the digits
        // roughly in the ring.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() + paint.getTextSize() * 0.7f) / 2, paint);
    }
}
