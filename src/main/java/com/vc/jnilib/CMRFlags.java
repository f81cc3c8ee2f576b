/*
 * Named single-bit flags, plus NONE (0) and ALL (-1), that getBitSet unpacks from an int mask.
 */
package com.vc.jnilib;

import java.util.BitSet;

public enum CMRFlags
{
	NONE(0),
	CHAT_SEND(1),
	CHAT_RECV(1<<1),
	SS_SEND(1<<2),
	SS_RECV(1<<3),
	WB_SEND(1<<4),
	WB_RECV(1<<5),
	FT_SEND(1<<6),
	FT_RECV(1<<7),
	
	DS_ALLOWED(1<<8),
	REC_ALLOWED(1<<9),
	
	AUDIO_SEND(1 << 10),
	AUDIO_RCV(1 << 11),
	VIDEO_SEND(1 << 12),
	VIDEO_RCV(1 << 13),

	ALL(-1);

	private int value = 0;
	CMRFlags(int newV)
	{
		value = newV;
	}
	
	public static BitSet getBitSet(int flagMask)
	{
		BitSet	rv = new BitSet();
		
		for (CMRFlags f : CMRFlags.values())
		{
			int iVal = f.toInt();
			// ALL is -1 and skipped; the BitSet is indexed by the flag value itself, not its bit
			// position, so mask 0x6 sets indices 2 and 4 (CHAT_RECV, SS_SEND).
			if (iVal >= 0)
				rv.set(iVal, (flagMask & iVal) != 0);
		}

		return rv;
	}
	
	public int toInt() { return value; }	
}
