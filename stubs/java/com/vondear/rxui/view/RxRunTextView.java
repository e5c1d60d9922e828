// Stand-in for rxui (com.vondear.rxui, RxTool's view collection): RxRunTextView, a one-line
// TextView whose text runs across as a marquee.
package com.vondear.rxui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class RxRunTextView extends TextView {
    public RxRunTextView(Context context) {
        super(context);
        init();
    }

    public RxRunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RxRunTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs only on a focused view, so it always counts as focused. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
