/*
 * Tests queue persistence and expiry: a queue saved with persist is read back by
 * TQQueueFactory.getQueue under the same name, a file that cannot be read gives an empty queue
 * that still works, and a watcher thread drops a message whose expiration time is past, on a live
 * queue and on a reloaded one. The ".sav" files named by the constants are deleted after each
 * test.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

public class TQQueueTest
	{
	private static final String SAVED = "tqqueuetest-saved";
	private static final String EXPIRING = "tqqueuetest-expiring";
	private static final String UNREADABLE = "tqqueuetest-unreadable";

	@After
	public void removeSavedFiles()
		{
		new File(SAVED + ".sav").delete();
		new File(EXPIRING + ".sav").delete();
		new File(UNREADABLE + ".sav").delete();
		}

	@Test
	public void savedQueueIsLoadedWithItsMessages()
		{
		TQQueue queue = new TQQueue();
		queue.postMessage("id1", "one".getBytes());
		queue.postMessage("id2", "two".getBytes());
		queue.persist(SAVED);
		TQQueue loaded = TQQueueFactory.getQueue(SAVED);
		assertEquals(2, loaded.getDepth());
		// A null ID takes the first posted message, "one"; the ID "id2" then takes its own
		// message.
		assertEquals("one", new String(loaded.getMessage(null).getBytes()));
		assertEquals("two", new String(loaded.getMessage("id2").getBytes()));
		}

	@Test
	public void unreadableSavedFileGivesEmptyQueue() throws Exception
		{
		FileOutputStream fos = new FileOutputStream(UNREADABLE + ".sav");
		fos.write("not a saved queue".getBytes());
		fos.close();
		TQQueue queue = TQQueueFactory.getQueue(UNREADABLE);
		queue.postMessage("id1", "one".getBytes());
		assertEquals(1, queue.getDepth());
		}

	@Test
	public void watcherDropsExpiredMessage() throws Exception
		{
		assertWatcherKeepsOnlyFresh(postExpiredAndFresh(new TQQueue()));
		}

	@Test
	public void reloadedQueueDropsExpiredMessage() throws Exception
		{
		postExpiredAndFresh(new TQQueue()).persist(EXPIRING);
		assertWatcherKeepsOnlyFresh(TQQueueFactory.getQueue(EXPIRING));
		}

	private static TQQueue postExpiredAndFresh(TQQueue queue) throws Exception
		{
		// Reflection sets the private expiration of the returned ID to 0, so the message is long
		// expired without any waiting.
		Field expiration = TQMessageID.class.getDeclaredField("_lTimeExpiration");
		expiration.setAccessible(true);
		expiration.setLong(queue.postMessage("expired", "old".getBytes()), 0);
		queue.postMessage("fresh", "new".getBytes());
		return queue;
		}

	/**
	 * Wakes every watcher from its sleep, as its 2-minute period ending would, until one pass has
	 * dropped the expired message.
	 */
	private static void assertWatcherKeepsOnlyFresh(TQQueue queue) throws Exception
		{
		// After five seconds the loop gives up, and the asserts below fail if the expired message
		// is still there.
		long lEnd = System.currentTimeMillis() + 5000;
		while (queue.getDepth() > 1 && System.currentTimeMillis() < lEnd)
			{
			for (Thread thread : Thread.getAllStackTraces().keySet())
				{
				if (thread instanceof TQQueue.TQQueueWatcher)
					{
					thread.interrupt();
					}
				}
			Thread.sleep(50);
			}
		assertEquals(1, queue.getDepth());
		assertNull(queue.getMessage("expired"));
		assertEquals("new", new String(queue.getMessage(null).getBytes()));
		}
	}
