// Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji, not served by Maven Central). Only
// the members the app calls. No emoji font is loaded: text passes through unchanged.
package androidx.emoji.text;

public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat();
                }
            }
        }
        return sInstance;
    }

    public static EmojiCompat get() {
        if (sInstance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return sInstance;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    /** No emoji font is loaded here, so no glyph of it is in the text. */
    public boolean hasEmojiGlyph(CharSequence sequence) {
        return false;
    }

    public abstract static class Config {
        protected Config() {
        }

        /** Nothing is replaced here either way. */
        public Config setReplaceAll(boolean replaceAll) {
            return this;
        }
    }
}
