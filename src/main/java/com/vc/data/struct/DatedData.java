package com.vc.data.struct;

/**
 * Downloaded bytes with the last-modified date they came with (0 when none was read).
 */
public class DatedData {
    public final long date;
    public final byte[] data;

    public DatedData(long date, byte[] data) {
        this.date = date;
        this.data = data;
    }
}
