// Stand-in for androidx.emoji.bundled.BundledEmojiCompatConfig (androidx.emoji-bundled, not served
// by Maven Central). Only the constructor the app calls; it bundles no font.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
