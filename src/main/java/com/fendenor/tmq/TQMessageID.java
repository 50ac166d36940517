/*
 * Builds and wraps string message IDs that expire 30 minutes after the object is created. The
 * no-argument constructor packs 20 nibble values taken from an RMI UID's text, 4 bytes of the
 * local host address and 8 random bytes into 32 bytes, then renders them as 64 uppercase hex
 * characters. The other constructors keep the given string as is. Equality and hash code use only
 * that string, so an ID rebuilt from received bytes matches the one created locally.
 */
package com.fendenor.tmq;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.util.Random;

/**
 * TQMessageID Class for asynchronous Queues
 * This Object must be serializable for persistance
 */
public final class TQMessageID implements java.io.Serializable
	{
	private static final long serialVersionUID = -4156431008637405390L;
	private final static long EXPIRATION = 1800000;	// 30 minutes
	private String sUuid;
	private long _lTimeExpiration = 0;

	private static transient char[] HEX_CHARS =
		{
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};
		
	private static final transient int UID_PART_SIZE = 20;
	private static final transient int RANDOM_PART_SIZE = 8;
	private static final transient int INETADDR_PART_SIZE = 4;
	private static final transient int REQUEST_ID_LENGTH = UID_PART_SIZE + INETADDR_PART_SIZE + RANDOM_PART_SIZE;
	private static transient java.util.Random random = new java.util.Random();

	private static transient byte[] INET_ADDR_BYTES;
	static
		{
		try
			{
			INET_ADDR_BYTES = java.net.InetAddress.getLocalHost().getAddress();
			}		
		catch (java.net.UnknownHostException uhex)
			{
			INET_ADDR_BYTES = new byte[INETADDR_PART_SIZE];
			INET_ADDR_BYTES[0] = 127;
			INET_ADDR_BYTES[1] = 0;
			INET_ADDR_BYTES[2] = 0;
			INET_ADDR_BYTES[3] = 1;
			}
		}
	/**
	 * Twenty '0' characters, used to pad short UID text before it is cut to UID_PART_SIZE.
	 */
	private static transient String ZEROS = "";
	static
		{
		for (int i=0;i<UID_PART_SIZE;i++)
			{
			ZEROS = ZEROS.concat("0");
			}
		}
		
	protected boolean isExpired()
		{
		// True once the clock passes creation time plus EXPIRATION, and TQQueue's watcher drops
		// such entries.
		return System.currentTimeMillis() > _lTimeExpiration;
		}
	
	/**
	 * Serializes use of the shared Random across threads that create IDs at the same time.
	 */
	private static synchronized byte[] getNextRandomBytes()
		{
		byte[] rs = new byte[RANDOM_PART_SIZE];
		random.nextBytes(rs);
		return rs;
		}

	/**
	 * Byte layout of the result: 0-19 hold UID digits, 20-23 the host address and 24-31 random
	 * bytes.
	 */
	private String toString(java.rmi.server.UID uid)
		{
		byte[] bytes = new byte[REQUEST_ID_LENGTH];
		byte[] uids = getRequestIDBytes(uid);
		byte[] rand = getNextRandomBytes();
		System.arraycopy(uids, 0, bytes, 0, uids.length);
		System.arraycopy(INET_ADDR_BYTES, 0, bytes, UID_PART_SIZE, INETADDR_PART_SIZE);
		System.arraycopy(rand, 0, bytes, UID_PART_SIZE + INETADDR_PART_SIZE, rand.length);

		return byteToString(bytes);
		}

	protected TQMessageID()
		{
		sUuid = toString(new java.rmi.server.UID());
		_lTimeExpiration = System.currentTimeMillis() + EXPIRATION;
		}

	protected TQMessageID(byte[] uuidBytes)
		{
		sUuid = new String(uuidBytes);
		_lTimeExpiration = System.currentTimeMillis() + EXPIRATION;
		}

	protected TQMessageID(String sUuid)
		{
		this.sUuid = sUuid;
		_lTimeExpiration = System.currentTimeMillis() + EXPIRATION;
		}

	private String byteToString(byte[] bytes)
		{
		if(bytes == null) return null;
	
		String puid = "";
	
		for(int i=0; i<bytes.length; i++)
			{
			byte b = bytes[i];
			// Each byte becomes two hex digits from its high and low nibble, so -1 (0xFF) gives
			// "FF" and 10 gives "0A".
			int high = (b & 0xF0) >> 4;
			int low = (b & 0xF);
			puid = puid.concat("" + HEX_CHARS[high] + HEX_CHARS[low]);
	   		}
		return puid;
		}

	public String toString()
		{
		return sUuid;
		}

	public boolean equals(Object o)
		{
		if (o instanceof TQMessageID)
			{
			return ((TQMessageID)o).toString().equals(toString());
			}
		return false;
		}

	public int hashCode()
		{
		return toString().hashCode();
		}

	private byte[] getRequestIDBytes(java.rmi.server.UID uid)
		{
		String txtuid = uid.toString();

// Strip the ':' and '-' separators from the UID text
		int pos = txtuid.indexOf(':');
		String prefix;
		String suffix;
		while (pos > -1)
			{
			prefix = txtuid.substring(0, pos);
			suffix = txtuid.substring(pos + 1);
			txtuid = prefix + suffix;
			pos = txtuid.indexOf(':');
			}
		pos = txtuid.indexOf('-');
		while(pos > -1)
			{
			prefix = txtuid.substring(0, pos);
			suffix = txtuid.substring(pos + 1);
			txtuid = prefix + suffix;
			pos = txtuid.indexOf('-');
			}
// This is made to make sure that the uid is UID_PART_SIZE bytes long 

		txtuid = txtuid.concat(ZEROS).substring(0, UID_PART_SIZE);
		// Each character is parsed as a single hex digit, so every byte holds 0-15, and "0xb"
		// decodes to 11; a non-hex character is logged and stored as 0.
		byte[] uidbytes = new byte[UID_PART_SIZE];
		for (int i=0; i<UID_PART_SIZE ; i++)
			{
			String elt = "0x" + txtuid.substring(i, i+1);
			try
				{
				uidbytes[i] = Byte.decode(elt).byteValue();
				}
			catch (NumberFormatException nfex)
				{
				nfex.printStackTrace();
				uidbytes[i] = 0;
				}
			} 
		return uidbytes;
		}	
	
	/**
	 * Basic returns uuid as byte array for socket purpose
	 */
	protected byte[] getBytes()
		{
		// Uses the platform default charset, and TQMessage's byte constructor turns the bytes back
		// into the same string under that charset.
		return sUuid.getBytes();
		}	
}
