/*
 * A click handler plus a selected flag, which ColoredClickableSpan uses for its highlight.
 */
package com.mellador.unionsdk.stats;

import android.view.View;

/**
 * 文本点击支持
 */
public interface ClickableState {
    void onClick(View widget);

    void setSelected(boolean selected);

    boolean isSelected();
}
