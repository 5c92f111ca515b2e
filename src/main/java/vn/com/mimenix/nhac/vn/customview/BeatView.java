/*
 * Draws one narrow bar whose filled height follows a value pushed in through setMaskY. The view
 * sets its own size from dimension resources. The first time it gets a size, it hands itself to
 * the AnimationSetupCallback, and getTotalTime reports the input range that setCurrentY folds. On
 * each draw, maskY is turned into a bar height and filled with a solid-color shader; when not
 * playing, only a two-pixel baseline is drawn.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import vn.com.mimenix.nhac.vn.R;

public class BeatView extends View {
    private Paint paint;
    private boolean sized;
    /**
     * Defaults to true, so a new view draws the bar from the first maskY it receives.
     */
    private boolean playing = true;
    private BitmapShader shader;
    private boolean shaderReady = false;
    /**
     * maskY is the raw input, and currentY is the bar height in pixels derived from it at draw
     * time.
     */
    private int maskY;
    private int currentY;
    /**
     * Upper end of the maskY range that setCurrentY understands, set to three times beatHeight in
     * initPaint.
     */
    private int totalTime;

    /**
     * Floor in pixels for the measured height when the beatHeight dimension is smaller.
     */
    private final int minMeasureHeight = 17;
    private int beatWidth = 8;
    private int beatHeight = 0;

    /**
     * Read only when the shader is built, so views inflated from XML keep this opaque black.
     */
    private int color = 0xff000000;

    private AnimationSetupCallback animationSetupCallback;

    public BeatView(Context context, int color) {
        super(context);
        // initPaint runs before color is assigned, which is harmless because color is first read
        // in createShader during drawing.
        initPaint();
        this.color = color;
    }

    public BeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public AnimationSetupCallback getAnimationSetupCallback() {
        return animationSetupCallback;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    /**
     * Rebuilds the paint and reads the bar size from resources; for example, beatHeight 20 gives
     * totalTime 60.
     */
    private void initPaint() {
        if (paint != null) {
            paint.clearShadowLayer();
            paint = null;
        }
        paint = new Paint();
        paint.setAntiAlias(true);

        beatWidth = getResources().getDimensionPixelSize(R.dimen.min_beat_width);
        beatHeight = getResources().getDimensionPixelSize(R.dimen.min_beat_height);
        totalTime = beatHeight * 3;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public boolean isSized() {
        return sized;
    }

    /**
     * Only stores the raw value and invalidates; the conversion to a height happens in onDraw.
     */
    public void setMaskY(int maskY) {
        this.maskY = maskY;
        invalidate();
    }

    /**
     * Does not invalidate, so the change shows at the next draw.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the parent's specs: width is exactly beatWidth, and height is exactly the larger
        // of 17 and beatHeight.
        final int height = Math.max(minMeasureHeight, beatHeight);
        int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final int width = beatWidth;
        int finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
    }

    // Maps the animated value onto a rising and falling bar height, snapped to steps of 5.
    private void setCurrentY(int currentY) {
        // With totalTime 60 the bounds are 15, 22, 30, 37 and 45. The height rises to 15, wobbles
        // three times between about 7 and 15, then falls to 0 at 60. Bounds are inclusive and the
        // earliest branch wins. For example, 40 falls in 37..45 and gives 40-30=10.
        if (isInRange(0, totalTime / 4, currentY)) {
            this.currentY = currentY;
        } else if (isInRange(totalTime / 4, totalTime * 3 / 8, currentY)) {
            this.currentY = totalTime / 2 - currentY;
        } else if (isInRange(totalTime * 3 / 8, totalTime / 2, currentY)) {
            this.currentY = currentY - totalTime / 4;
        } else if (isInRange(totalTime / 2, totalTime * 5 / 8, currentY)) {
            this.currentY = totalTime * 3 / 4 - currentY;
        } else if (isInRange(totalTime * 5 / 8, totalTime * 6 / 8, currentY)) {
            this.currentY = currentY - totalTime / 2;
        } else {
            this.currentY = totalTime - currentY;
        }

        // Rounds down to a multiple of 5, so 13 becomes 10 and 15 stays 15.
        this.currentY = this.currentY - this.currentY % 5;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Latches on the first size change, so the callback fires at most once and never fires if
        // it is set after that first layout.
        if (!sized) {
            sized = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onAnimationSetup(BeatView.this);
            }
        }
    }

    /**
     * A 2x2 bitmap of one color tiled with REPEAT fills uniformly. RGB_565 has no alpha channel,
     * so any alpha in color is dropped.
     */
    private void createShader() {
        shader = null;
        final int[] colors = {color, color, color, color};
        final Bitmap.Config config = Bitmap.Config.RGB_565;
        final Bitmap bitmap = Bitmap.createBitmap(colors, 2, 2, config);
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderReady = true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getWidth() > 0) {
            // The shader is built lazily on the first draw with a nonzero width.
            if (!shaderReady && shader == null) {
                createShader();
            }

            if (shader != null && playing) {
                setCurrentY(maskY);
                paint.setShader(shader);
                // For example, height 20 and currentY 10 fill from y 12 to 20, with 1 pixel inset
                // on the left and 2 pixels on the right.
                canvas.drawRect(1, getHeight() - currentY + 2, getWidth() - 2, getHeight(), paint);
            } else {
                // When paused or without a shader, this draws a 2-pixel strip at the bottom with
                // the paint as it stands, which may still hold a shader set by an earlier draw.
                canvas.drawRect(1, getHeight() - 2, getWidth() - 2, getHeight(), paint);
            }
        } else {
            // At zero width, the shader is dropped from both the field and the paint.
            shader = null;
            paint.setShader(null);
        }
        super.onDraw(canvas);
    }

    /**
     * Both ends are inclusive, which is what gives shared bounds to the earlier branch in
     * setCurrentY.
     */
    public boolean isInRange(float min, float max, float value) {
        if (value >= min && value <= max) {
            return true;
        }
        return false;
    }

    public interface AnimationSetupCallback {
        void onAnimationSetup(BeatView v);
    }
}
