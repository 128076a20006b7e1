package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text in a box: the background drawable's size is the box, the text is laid out across the box's
 * width and centred in its height. Text size is in sp and shadow radius in px.
 */
public class TextSticker extends Sticker {
    private static final int DEFAULT_SIZE = 200;
    private static final float DEFAULT_TEXT_SIZE_SP = 32f;
    private static final float MIN_TEXT_SIZE_SP = 6f;

    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float textSize = DEFAULT_TEXT_SIZE_SP;
    private int textColor = Color.BLACK;
    private int shadowRadius;
    private int opacity = 100;
    private boolean bold;
    private boolean italic;
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        this.context = context;
        applyPaint();
    }

    @Override
    public int getWidth() {
        return drawable != null && drawable.getIntrinsicWidth() > 0
                ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
    }

    @Override
    public int getHeight() {
        return drawable != null && drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
    }

    /** The background, whose size is the sticker's box. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        staticLayout = null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        staticLayout = null;
    }

    public void setTextColor(int color) {
        textColor = color;
        applyPaint();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        staticLayout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        staticLayout = null;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float sizeSp) {
        textSize = Math.max(sizeSp, 1f);
        applyPaint();
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int radius) {
        shadowRadius = Math.max(radius, 0);
        applyPaint();
    }

    /** Opacity of the text, 0 (clear) to 100 (solid). */
    public void setOpacity(int percent) {
        opacity = Math.max(0, Math.min(percent, 100));
        applyPaint();
    }

    public void toggleBold() {
        bold = !bold;
        applyPaint();
    }

    public void toggleItalic() {
        italic = !italic;
        applyPaint();
    }

    public void toggleUnderline() {
        textPaint.setUnderlineText(!textPaint.isUnderlineText());
        staticLayout = null;
    }

    /**
     * Fits the text to the box: steps the text size down by 1 sp until the laid-out text is no
     * taller than the box, or the size reaches 6 sp. It never grows the text.
     */
    public void resizeText() {
        while (textSize - 1f >= MIN_TEXT_SIZE_SP && layout().getHeight() > getHeight()) {
            textSize -= 1f;
            applyPaint();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        StaticLayout layout = layout();
        canvas.save();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private void applyPaint() {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * opacity / 100);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextSkewX(italic ? -0.25f : 0f);
        if (shadowRadius > 0) textPaint.setShadowLayer(shadowRadius, 0f, 0f, Color.BLACK);
        else textPaint.clearShadowLayer();
        staticLayout = null;
    }

    private StaticLayout layout() {
        if (staticLayout == null) {
            String value = text == null ? "" : text;
            staticLayout = new StaticLayout(value, textPaint, getWidth(), alignment, 1f, 0f, false);
        }
        return staticLayout;
    }
}
