package com.vc.jnilib.data;

/**
 * A hardware video codec handed to the native layer by SetMediaCodecs.
 */
public class VCodecDescriptor {
    public String name;
    public String tag;
    public int fourCC;
    public boolean isEncoder;
    public int colourFormat;
    public boolean decodeToSurface;
}
