/*
 * Keeps one TQQueue per name in a static map. On the first request for a name it either
 * deserializes "<name>.sav" from the working directory or, if that file is absent, unreadable or
 * outside that directory, creates an empty queue. persist saves each known queue back to its file.
 * Both methods synchronize on the class, so concurrent connections asking for the same name share
 * one instance.
 */
package com.fendenor.tmq;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;

public class TQQueueFactory
	{
	private static HashMap _queues = new HashMap();
	
	protected static synchronized TQQueue getQueue(String sQueueName)
		{
		TQQueue aQueue = (TQQueue)_queues.get(sQueueName);
		if (aQueue == null)
			{
			java.io.File f = new java.io.File(sQueueName + ".sav");
			if (f.exists() && isInBaseFolder(f))
				{
				try
					{
					System.out.println("Loading persisted data ....");
					FileInputStream fis = new FileInputStream(f);
					ObjectInputStream ois = new ObjectInputStream(fis);
					aQueue = (TQQueue)ois.readObject();
					ois.close();
					fis.close();
					}
				catch (Exception e)
					{
					e.printStackTrace();
					}
				}
			if (aQueue == null)
				{
				aQueue = new TQQueue();
				}
			
			_queues.put(sQueueName , aQueue);
			}
		return aQueue;
		}

	protected static synchronized void persist()
		{
		Iterator iter = _queues.keySet().iterator();
		String sQueueName;
		TQQueue aQueue;
		while (iter.hasNext())
			{
			sQueueName = (String)iter.next();
			aQueue = (TQQueue)_queues.get(sQueueName);
			if (aQueue != null && isInBaseFolder(new java.io.File(sQueueName + ".sav")))
				{
				aQueue.persist(sQueueName);
				}
			}
		}

	private static boolean isInBaseFolder(java.io.File f)
		{
		try
			{
			// Compares canonical paths against the working directory plus a trailing separator, so
			// a name such as "../x" that resolves outside it returns false.
			String sBase = new java.io.File("").getCanonicalPath();
			if (!sBase.endsWith(java.io.File.separator))
				{
				sBase = sBase + java.io.File.separator;
				}
			return f.getCanonicalPath().startsWith(sBase);
			}
		catch (java.io.IOException e)
			{
			return false;
			}
		}
	}
