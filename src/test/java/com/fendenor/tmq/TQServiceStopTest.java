/*
 * Checks the server's handling of service control events: a logoff leaves it accepting clients
 * with the queue contents intact, while a service stop ends its listening and leaves the queue
 * saved as tqservicestop.sav.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

import com.fendenor.tmq.event.SCMEvent;

import org.junit.Test;

/**
 * Runs in a JVM of its own (see the pom): a service stop sets the server's static closing flag.
 */
public class TQServiceStopTest
	{
	@Test
	public void serviceStopClosesServerAndSavesQueues() throws Exception
		{
		File saved = new File("tqservicestop.sav");
		int nPort = TQServerTest.startServerOnFreePort();
		try
			{
			TQConnection tqc = TQServerTest.connect(nPort, "tqservicestop");
			tqc.postMessage("kept");
			assertEquals(1, tqc.getQueueDepth());
			TQServer.handleSCMEvent(new SCMEvent(SCMEvent.JS_LOGOFF));
			assertEquals(1, TQServerTest.connect(nPort, "tqservicestop").getQueueDepth());

			TQServer.handleSCMEvent(new SCMEvent(SCMEvent.JS_SERVICE_STOPPED));
			// Each TQServer thread gets up to five seconds to end, so the port probe below does
			// not run ahead of the shutdown.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				{
				if (thread instanceof TQServer)
					{
					thread.join(5000);
					}
				}
			try
				{
				// A refused connection shows that nothing listens on the port any more.
				new Socket("localhost", nPort).close();
				fail("the server still accepts clients");
				}
			catch (ConnectException e)
				{
				}
			assertTrue(saved.exists());
			}
		finally
			{
			saved.delete();
			}
		}
	}
