/*
 * Tests the edge cases of TQZipManager: input too short to compress, or lacking the compressed
 * header, comes back as the very same array, and altering bytes near the end of compressed data
 * makes decompress return null.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TQZipManagerTest
	{
	private final TQZipManager _zipManager = new TQZipManager();

	@Test
	public void shortOrUnmarkedInputComesBackUnchanged()
		{
		byte[] bShort = "short".getBytes();
		byte[] bPlain = "plain text without the header".getBytes();
		assertSame(bShort, _zipManager.compress(bShort));
		assertSame(bShort, _zipManager.decompress(bShort));
		assertSame(bPlain, _zipManager.decompress(bPlain));
		}

	@Test
	public void wrongLengthGivesNull()
		{
		byte[] bSmall = _zipManager.compress(new byte[1000]);
		bSmall[bSmall.length - 4]++;
		assertNull(_zipManager.decompress(bSmall));
		bSmall[bSmall.length - 1] = (byte) 0x80;
		assertNull(_zipManager.decompress(bSmall));
		}
	}
