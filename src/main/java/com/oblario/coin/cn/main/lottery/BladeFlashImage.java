/*
 * Draws a translucent light bitmap that sweeps horizontally across the view's image. Callers drive
 * the sweep with setFlashLightTranslate and can change its strength with setFlashLightAlpha; each
 * call invalidates, and onDraw paints the light strip only while progress is zero or above.
 * Outside edit mode a visible view starts as INVISIBLE, so other code must show it.
 */
package com.oblario.coin.cn.main.lottery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selvivo.util.DisplayUtils;
import com.vioet.leo.coin.cn.R;

public class BladeFlashImage extends AppCompatImageView {
    /**
     * -1 means no sweep has started; onDraw skips the light for any negative value.
     */
    float flashProgress = -1f;
    private Bitmap flashBitmap;
    private Paint flashPaint;
    private final Rect flashBounds = new Rect();
    private int flashWidth, flashOffset;

    public BladeFlashImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources mResources = context.getResources();
        if (!isInEditMode() && getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
        // A software layer lets SRC_ATOP put the light only over pixels the image has already
        // drawn, so the strip keeps to the image's shape.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        flashPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // 0.30 × 255 is truncated to 76.
        flashPaint.setAlpha((int) (0.30f * 255));
        flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        flashBitmap = com.selvivo.util.Bitmaps.decodeResource(mResources, R.drawable.cash_center_flash_light);
        flashWidth = DisplayUtils.dpToPx(50f);
    }

    private void drawFlashLight(Canvas canvas) {
        // With flashWidth 150 and a width of 300, flashOffset is 450: progress 0 gives bounds
        // -150..0 (off the left edge), 1 gives 300..450 (past the right edge) and 0.5 gives
        // 75..225.
        int flashMove = (int) (flashProgress * flashOffset);
        flashBounds.set(flashMove - flashWidth, 0, flashMove, getHeight());
        canvas.drawBitmap(flashBitmap, null, flashBounds, flashPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (flashProgress >= 0) {
            drawFlashLight(canvas);
        }
    }

    public void setFlashLightAlpha(float mAlpha) {
        flashPaint.setAlpha((int) (mAlpha * 255));
        invalidate();
    }

    public void setFlashLightTranslate(float progress) {
        // If getWidth() was 0 on the first call, the offset equals flashWidth and is recomputed on
        // the next call; once a real width is seen, the offset stays fixed.
        if (flashOffset == 0 || flashOffset == flashWidth) {
            flashOffset = getWidth() + flashWidth;
        }
        flashProgress = progress;
        invalidate();
    }
}
