// Stand-in for the collapsible text view of com.ctetin.expandabletextviewlibrary (not served by any
// registry). Only the member the app calls, setContent(String); the text starts folded to a few
// lines and a tap unfolds or folds it again.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private static final int FOLDED_LINES = 3;

    private boolean mExpanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                setMaxLines(mExpanded ? Integer.MAX_VALUE : FOLDED_LINES);
            }
        });
    }

    /**
     * Shows the text folded, whatever state the view was in for earlier content (rows are
     * reused by the list).
     */
    public void setContent(String content) {
        mExpanded = false;
        setMaxLines(FOLDED_LINES);
        setText(content);
    }
}
