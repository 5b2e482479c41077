/*
 * Draws the image first and then the green rectangle, so the fill lies on top of the drawable.
 * setProgress stores the value and asks for a redraw.
 */
package smartpower.topband.lib_ble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The battery drawable, filled from the bottom in proportion to the progress (0-100).
 */
public class Battery extends ImageView {
    private final Paint paint = new Paint();
    private int progress;

    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(67, 160, 71));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top edge is height*(100-progress)/100: with height 200 and progress 25, the fill
        // spans from y 150 to 200.
        canvas.drawRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight(), paint);
    }
}
