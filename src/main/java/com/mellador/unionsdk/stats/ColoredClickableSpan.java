/*
 * A clickable text span whose drawing depends on three flags fixed at construction and a selected
 * flag toggled at runtime. updateDrawState reads all four each time the text is drawn, and
 * subclasses supply onClick.
 */
package com.mellador.unionsdk.stats;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 文本高亮及可点击支持,带有颜色设置及下划线选项
 */
public abstract class ColoredClickableSpan extends ClickableSpan implements ClickableState {
    private final int backgroundColor;
    public final int textColor;

    private boolean selected;
    private final boolean customColor;
    private final boolean underlined;

    /**
     * Text takes the paint's link colour here, and textColor 0 is ignored because customColor is
     * false.
     */
    public ColoredClickableSpan(int backgroundColor) {
        this(backgroundColor, 0, false, false);
    }

    /**
     * textColor is always applied and replaces the link colour.
     */
    public ColoredClickableSpan(int backgroundColor, int textColor, boolean underlined) {
        this(backgroundColor, textColor, true, underlined);
    }

    ColoredClickableSpan(final int backgroundColor, final int textColor, final boolean customColor, final boolean underlined) {
        super();

        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.customColor = customColor;
        this.underlined = underlined;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        if (customColor) {
            ds.setColor(textColor);
        } else {
            ds.setColor(ds.linkColor);
        }

        // A background shows only while the span is selected. Setting bgColor to 0 clears any
        // background left in the paint from an earlier draw.
        if (selected) {
            ds.bgColor = backgroundColor;
        } else {
            ds.bgColor = 0;
        }

        // super.updateDrawState is not called, so when underlined is false the underline keeps
        // whatever state the paint already had.
        if (underlined) {
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
