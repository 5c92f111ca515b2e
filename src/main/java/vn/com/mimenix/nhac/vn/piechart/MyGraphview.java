/*
 * Draws a pie of at most three wedges whose sweep angles, in degrees, are copied from the
 * constructor's array. The first wedge starts at 270 degrees, the top, and each later one starts
 * where the previous ended; entries past index 2 are never drawn.
 */
package vn.com.mimenix.nhac.vn.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import vn.com.mimenix.nhac.vn.home.MainActivity;

public class MyGraphview extends View {

    private float[] values;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float startAngle = 270;

    RectF bounds;

    public MyGraphview(Context context, float[] values) {
        super(context);
        this.values = new float[values.length];

        int width = ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        // The context must be a MainActivity or the cast throws; the oval is a square from 30 to a
        // third of the display width, e.g. width 1080 gives 30 to 360.
        bounds = new RectF(30, 30, width / 3, width / 3);

        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on every draw, otherwise the offsets added below would pile up across redraws.
        startAngle = 270;

        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                int color = Color.argb(255, 255, 102, 0);
                paint.setColor(color);
                canvas.drawArc(bounds, 270, values[i], true, paint);
            } else if (i == 1) {
                // Example: values {90, 60, 30} give wedges starting at 270, 360 and 420 degrees,
                // that is, back at 60.
                startAngle += values[i - 1];
                int color = Color.argb(255, 153, 153, 153);
                paint.setColor(color);
                canvas.drawArc(bounds, startAngle, values[i], true, paint);
            } else if (i == 2) {
                startAngle += values[i - 1];
                int color = Color.argb(255, 204, 204, 204);
                paint.setColor(color);
                canvas.drawArc(bounds, startAngle, values[i], true, paint);
            }
        }
    }
}
