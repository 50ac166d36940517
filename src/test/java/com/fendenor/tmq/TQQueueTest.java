package com.fendenor.tmq;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class TQQueueTest
	{
	private static final String SAVED = "tqqueuetest-saved";

	@After
	public void removeSavedFile()
		{
		new File(SAVED + ".sav").delete();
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
		assertEquals("one", new String(loaded.getMessage(null).getBytes()));
		assertEquals("two", new String(loaded.getMessage("id2").getBytes()));
		}
	}
