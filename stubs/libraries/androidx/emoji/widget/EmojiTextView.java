// Stand-in for androidx.emoji.widget.EmojiTextView (androidx.emoji, not served by Maven Central).
// A plain TextView: text passes through unchanged.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
