/*
 * Draws each text twice in onDraw. The first pass strokes the layout with the outline colour and
 * width, and the same paint is then restored so TextView's normal draw fills the glyphs on top.
 */
package com.oblario.coin.cn.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixvirel.coin.cn.R;

/**
 * Text with an outline: the layout is first drawn stroked in the outline colour, then filled as
 * usual on top.
 */
public class OutlineTextView extends AppCompatTextView {
    private final int outlineColor;
    private final float outlineWidth;

    public OutlineTextView(Context context) {
        this(context, null);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colour and width are read from resources once, at construction, and are the same for
        // every instance.
        outlineColor = ContextCompat.getColor(context, R.color.outline_text_stroke);
        outlineWidth = context.getResources().getDimension(R.dimen.outline_text_stroke_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // The layout is null before the first measure; in that case only the normal text is drawn.
        if (layout != null) {
            TextPaint paint = getPaint();
            // Saved so the fill pass draws with the text colour again.
            int textColor = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep the stroke from forming spikes at sharp glyph corners.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outlineColor);
            canvas.save();
            // Shifts by the same paddings TextView uses before drawing its layout, so the outline
            // lines up with the filled text.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // Style and colour must be restored before super.onDraw, which draws with this same
            // paint object.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
        }
        super.onDraw(canvas);
    }
}
