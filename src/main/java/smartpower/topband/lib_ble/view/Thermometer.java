/*
 * Draws a vertical gray track one sixth of the view's width wide, a red fill rising from its
 * bottom, and the content string to its right at mid-height. The maximum is read once in the
 * constructor and defaults to 100 when the layout gives none. The progress and content setters
 * each store their value and request a redraw.
 */
package smartpower.topband.lib_ble.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanbera.smartpower.R;

/**
 * A bar filled from the bottom to progress / max, clamped, with the content text beside it. The
 * maximum comes from the layout's max attribute.
 */
public class Thermometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int max;
    private float progress;
    private String content = "";

    public Thermometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Thermometer);
        max = a.getInt(R.styleable.Thermometer_max, 100);
        a.recycle();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setContent(String content) {
        this.content = content;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bar = getWidth() / 6f;
        // With max 100, a progress of 150 fills the whole track and a progress of -10 leaves it
        // empty.
        float fill = Math.max(0, Math.min(1, progress / max));
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, bar, getHeight(), paint);
        paint.setColor(Color.rgb(229, 57, 53));
        canvas.drawRect(0, getHeight() * (1 - fill), bar, getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(bar / 2);
        // The text is half the track width in size and starts half a track to the right of the
        // track, leaving a gap.
        canvas.drawText(content, bar * 1.5f, getHeight() / 2f, paint);
    }
}
