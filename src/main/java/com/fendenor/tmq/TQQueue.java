/*
 * Holds one named queue's messages in a map from ID string to TQMessage, plus a vector of
 * TQMessageIDs that keeps post order. Posting appends to both, a get without an ID removes the
 * oldest entry, and a get by ID removes that entry from both; every method except getDepth and
 * persist locks the queue. Each queue, whether constructed or deserialized, starts a daemon
 * watcher that removes expired entries every two minutes, and persist writes the whole object to
 * "<name>.sav".
 */
package com.fendenor.tmq;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Table based queue keyed by message ID
 * Persistence using java serialization
 * 
 * @see TQMessageID 
 */
 
public class TQQueue implements Serializable
	{
	/**
	 * Static, so close stops the watchers of every queue, each one after its current sleep ends.
	 */
	private static boolean _bClosing = false;
	
	private HashMap _map = new HashMap();
	private Vector _vectID = new Vector();

	protected void persist(String sFileName)
		{
		try
			{
			FileOutputStream fos = new FileOutputStream(sFileName + ".sav");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			synchronized (this)
				{
				oos.writeObject(this);
				}
			oos.flush();
			oos.close();
			fos.close();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
		
	protected TQQueue()
		{
		startWatcher();
		}

	/**
	 * Deserialization skips the constructor, so the watcher has to be started again here.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
		{
		ois.defaultReadObject();
		startWatcher();
		}

	private void startWatcher()
		{
		TQQueueWatcher watcher = new TQQueueWatcher(this);
		watcher.setDaemon(true);
		watcher.start();		
		}

	protected void close()	
		{
		_bClosing = true;
		}

	protected synchronized TQMessage getMessage()	
		{
		try
			{
			// On an empty vector remove(0) throws, which is caught and returned as null.
			TQMessageID oFirst = (TQMessageID)_vectID.remove(0);
			return (TQMessage)_map.remove(oFirst.toString());
			}
		catch (Exception e)
			{
			return null;
			}
		}
	
	protected synchronized TQMessage getMessage(String messageID)
		{
		if (messageID == null)
			{
			return getMessage();
			}
		else
			{
			TQMessageID id = new TQMessageID(messageID);
			// This works because TQMessageID equality compares only the ID strings.
			_vectID.remove(id);
			return (TQMessage)_map.remove(messageID);
			}
		}
	
	protected synchronized TQMessageID postMessage(String messageID , byte[] bMessage)
		{
		TQMessageID id = new TQMessageID(messageID);
		_vectID.add(id);
		_map.put(messageID , new TQMessage(id , bMessage));
		return id;
		}	

	public int getDepth()
		{
		return _vectID.size();
		}

	public static class TQQueueWatcher extends Thread
		{
		private final TQQueue queue;
		private Vector _vectcpy;
		
		public TQQueueWatcher(TQQueue queue)
			{
			this.queue = queue;
			_vectcpy = null;
			}
	
		public void run()
			{
			while (! _bClosing)
				{
				try
					{
					Thread.sleep(120000);
					}
				catch (Exception e)
					{
					}
				try
					{
					// Scans a clone so the queue lock is taken only for each expired entry, not
					// for the whole scan.
					_vectcpy = (Vector)queue._vectID.clone();
					Iterator iter = _vectcpy.iterator();
					TQMessageID msg;
					while (iter.hasNext())
						{
						msg = (TQMessageID)iter.next();
						if (msg.isExpired())
							{
							synchronized (queue)
								{
								// messages are keyed by the ID string
								queue._map.remove(msg.toString());
								queue._vectID.remove(msg);
								}
							}
						}
					}
					
				catch (ConcurrentModificationException cme)
					{
					}
				}
			}
		}
	}
