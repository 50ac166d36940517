/*
 * Wraps java.util.zip deflate and inflate for payloads. compress returns inputs under 50 bytes, or
 * ones that don't shrink, unchanged. Otherwise it emits a 'z','i','p',0 header, the deflated bytes
 * and the original length as four little-endian bytes. decompress passes through anything without
 * that header, so callers can hand it either form. The String variants convert with the platform
 * default charset.
 */
package com.fendenor.tmq;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class TQZipManager {

	/**
	 * Little-endian order, so 300 (0x12C) becomes {0x2C, 0x01, 0, 0}.
	 */
	private byte[] Int2ByteArray(int nVal) {
		byte[] bRet = new byte[4];

		bRet[0] = (byte) (nVal & 0x000000FF);
		bRet[1] = (byte) ((nVal >> 8) & 0x000000FF);
		bRet[2] = (byte) ((nVal >> 16) & 0x000000FF);
		bRet[3] = (byte) ((nVal >> 24) & 0x000000FF);

		return bRet;
	}

	/**
	 * Adds 256 to negative bytes to restore 0–255 before shifting, so {0x2C, 0x01, 0, 0} gives 44
	 * + (1 << 8) = 300.
	 */
	private int ByteArray2Int(byte[] bVal) {
		int b0 = bVal[0];
		if (b0 < 0)
			b0 = 256 + b0;
		int b1 = bVal[1];
		if (b1 < 0)
			b1 = 256 + b1;
		int b2 = bVal[2];
		if (b2 < 0)
			b2 = 256 + b2;
		int b3 = bVal[3];
		if (b3 < 0)
			b3 = 256 + b3;
		return (b0 + (b1 << 8) + (b2 << 16) + (b3 << 24));
	}

	protected byte[] compressS(String sString) {
		return this.compress(sString.getBytes());
	}
	
	protected byte[] compress(byte[] bLarge) {

		int largeLength = bLarge.length;

		if (largeLength < 50)
			return bLarge;

		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(bLarge, 0, largeLength);
		deflater.finish();
		// The output buffer is the input's size; if deflate fills it entirely, the result is not
		// smaller and the original is returned.
		byte[] bDeflated = new byte[largeLength];
		int smallLength = deflater.deflate(bDeflated);
		deflater.end();
		if (smallLength == largeLength) {
			return bLarge;
		}

		byte[] bSmall = new byte[4 + smallLength + 4];
		System.arraycopy(bDeflated, 0, bSmall, 4, smallLength);
		// Header marking the data as compressed
		bSmall[0] = 'z';
		bSmall[1] = 'i';
		bSmall[2] = 'p';
		bSmall[3] = 0;
		// Add 4 bytes (encoded on int) to have the full length
		System.arraycopy(Int2ByteArray(largeLength), 0, bSmall, 4
				+ smallLength, 4);
		return bSmall;
	}

	protected String decompressS(byte[] bSmall) {
		return new String(decompress(bSmall));
	}
	
	protected byte[] decompress(byte[] bSmall) {
		// Needs at least the 4-byte header plus the 4-byte length suffix before reading either.
		if (bSmall.length < 4 + 4 || bSmall[0] != 'z' || bSmall[1] != 'i'
				|| bSmall[2] != 'p' || bSmall[3] != 0)
			return bSmall;
		Inflater inflater = new Inflater();
		byte[] bSuffix = new byte[4];
		System.arraycopy(bSmall, bSmall.length - 4, bSuffix, 0, 4);
		int largeLength = ByteArray2Int(bSuffix);
		if (largeLength < 0) {
			inflater.end();
			return null;
		}

		byte[] bRealSmall = new byte[(bSmall.length - 4 - 4)];
		System.arraycopy(bSmall, 4, bRealSmall, 0, bSmall.length - 4 - 4);

		inflater.setInput(bRealSmall);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bChunk = new byte[8192];
			int nTotal = 0;
			// Inflates in 8192-byte chunks, never asking past the declared length, and stops once
			// more input or a dictionary is needed and nothing came out; any total short of the
			// declared length yields null.
			while (nTotal < largeLength && !inflater.finished()) {
				int n = inflater.inflate(bChunk, 0,
						Math.min(bChunk.length, largeLength - nTotal));
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(bChunk, 0, n);
				nTotal += n;
			}
			inflater.end();
			if (nTotal != largeLength)
				return null;
			return out.toByteArray();
		} catch (Exception e) {
			inflater.end();
			return null;
		}

	}

}
