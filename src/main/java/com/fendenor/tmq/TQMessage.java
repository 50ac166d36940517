/*
 * Pairs a message payload with its TQMessageID. The byte-array constructor rebuilds the ID from
 * wire bytes, and messageID returns those bytes again through getID, so it needs a non-null ID.
 * showBytes prints and returns each byte as a signed decimal followed by a colon, so {1,-2} gives
 * "1:-2:".
 */
package com.fendenor.tmq;

import java.io.Serializable;

/**
 * TQ Message Object with TQMessageID for asynchronous usage
 */
public class TQMessage implements java.io.Serializable
	{
	private TQMessageID _sID = null;
	private byte[] _bMessage = null;
	
	protected TQMessage(TQMessageID id , byte[] bMessage)
		{
		_bMessage = bMessage;
		_sID = id;
		}
		
	protected TQMessage(byte[] bID , byte[] bMessage)
		{
		_bMessage = bMessage;
		_sID = new TQMessageID(bID);
		}
		
	public byte[] messageID()
		{
		return getID().getBytes();
		}
	
	public TQMessageID getID()
		{
		return _sID;
		}
		
	public byte[] getBytes()
		{
		return _bMessage;
		}
	
	public static String showBytes(byte[] bParam)
		{
		String sRet = "";
		for (int i=0;i<bParam.length;i++)
			{
			sRet += bParam[i]+":";
			}
		System.out.println(sRet);
		return sRet;
		}
	
	public static void main(String[] args)
		{
		TQMessage tqm1 = new TQMessage(new TQMessageID(), "coucou".getBytes());
		System.out.println(new String(tqm1.messageID()));
		}
	}
