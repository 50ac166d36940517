/*
 * Integration tests of the server over sockets: one server is started for the class on a free
 * port, and each test opens its own TQConnection on a queue name that no other test here uses, so
 * queues do not mix. TQProgramsTest and TQServiceStopTest reuse startServerOnFreePort and connect.
 * The tests cover per-queue posting order, fetch by ID, depth, byte-exact payloads and timeouts.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server started as its main starts it, with TQConnection as the client.
 */
public class TQServerTest
	{
	private static int _nPort;

	@BeforeClass
	public static void startServer() throws Exception
		{
		_nPort = startServerOnFreePort();
		}

	/**
	 * Starts the server through its main on a free port given as PORT_NO=n, and returns the port.
	 */
	static int startServerOnFreePort() throws Exception
		{
		// Port 0 lets the system pick a free port; it is closed before main runs so the server can
		// bind it.
		ServerSocket free = new ServerSocket(0);
		int nPort = free.getLocalPort();
		free.close();
		TQServer.main(new String[] {"PORT_NO=" + nPort});
		return nPort;
		}

	/**
	 * Connects to the server on localhost, waiting for it to listen.
	 */
	static TQConnection connect(int nPort, String sQueueName) throws Exception
		{
		// Only ConnectException is retried, every 50 ms; after ten seconds it is rethrown, and any
		// other exception goes straight to the caller.
		long lEnd = System.currentTimeMillis() + 10000;
		while (true)
			{
			try
				{
				TQConnection tqc = new TQConnection("localhost", nPort);
				tqc.setQueueName(sQueueName);
				return tqc;
				}
			catch (ConnectException e)
				{
				if (System.currentTimeMillis() > lEnd)
					{
					throw e;
					}
				Thread.sleep(50);
				}
			}
		}

	@Test
	public void serverStartsOnPortNoArgumentAndAcceptsClient() throws Exception
		{
		TQConnection tqc = connect(_nPort, "accept");
		assertEquals(0, tqc.getQueueDepth());
		tqc.disconnect();
		}

	@Test
	public void namedQueueReturnsPostingOrderAndIgnoresDefaultQueue() throws Exception
		{
		TQConnection tqc = connect(_nPort, "");
		// "default" goes to the "" queue before the switch, so the three gets below only pass if
		// queues are kept apart; it is read back at the end.
		tqc.postMessage("default");
		tqc.setQueueName("order");
		tqc.postMessage("first");
		// The byte[] and String overloads of postMessage are mixed to check that both keep posting
		// order.
		tqc.postMessage("second".getBytes());
		tqc.postMessage("third");
		assertEquals("first", new String(tqc.getMessage().getBytes()));
		assertEquals("second", new String(tqc.getMessage().getBytes()));
		assertEquals("third", new String(tqc.getMessage().getBytes()));
		assertEquals(0, tqc.getQueueDepth());
		tqc.setQueueName("");
		assertEquals("default", new String(tqc.getMessage().getBytes()));
		tqc.disconnect();
		}

	@Test
	public void messagesFetchedByIdInReverseOrder() throws Exception
		{
		TQConnection tqc = connect(_nPort, "byid");
		byte[][] ids = new byte[5][];
		for (int i = 0; i < ids.length; i++)
			{
			// postMessage returns the ID bytes of the posted message; fetching them last to first
			// shows that gets by ID do not depend on order.
			ids[i] = tqc.postMessage(i + "_message");
			}
		for (int i = ids.length - 1; i >= 0; i--)
			{
			TQMessage message = tqc.getMessage(ids[i]);
			assertEquals(i + "_message", new String(message.getBytes()));
			// The fetched message reports the same ID bytes it was posted under.
			assertArrayEquals(ids[i], message.messageID());
			}
		tqc.disconnect();
		}

	@Test
	public void depthCountsWaitingMessages() throws Exception
		{
		TQConnection tqc = connect(_nPort, "depth");
		tqc.postMessage("1");
		tqc.postMessage("2");
		tqc.postMessage("3");
		assertEquals(3, tqc.getQueueDepth());
		tqc.getMessage();
		assertEquals(2, tqc.getQueueDepth());
		tqc.getMessage();
		tqc.getMessage();
		assertEquals(0, tqc.getQueueDepth());
		tqc.disconnect();
		}

	@Test
	public void largeAndBinaryPayloadsComeBackIdentical() throws Exception
		{
		TQConnection tqc = connect(_nPort, "payload");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 500; i++)
			{
			sb.append("payload ").append(i).append(' ');
			}
		byte[] bText = sb.toString().getBytes();
		// 3000 bytes from a seeded Random give the same binary payload on every run, with values
		// that are not just text.
		byte[] bBinary = new byte[3000];
		new Random(7).nextBytes(bBinary);
		tqc.postMessage(bText);
		tqc.postMessage(bBinary);
		assertArrayEquals(bText, tqc.getMessage().getBytes());
		assertArrayEquals(bBinary, tqc.getMessage().getBytes());
		tqc.disconnect();
		}

	@Test
	public void getsThatTimeOutThrowAndConnectionGoesOn() throws Exception
		{
		TQConnection tqc = connect(_nPort, "timeout");
		// With a timeout set, a get on an empty queue throws TQTimeOutException instead of
		// blocking.
		tqc.setTimeout(200);
		try
			{
			tqc.getMessage();
			fail("get on an empty queue returned");
			}
		catch (TQTimeOutException e)
			{
			}
		try
			{
			// A new TQMessageID was never posted, so this get can only time out.
			tqc.getMessage(new TQMessageID().getBytes());
			fail("get of an ID never posted returned");
			}
		catch (TQTimeOutException e)
			{
			}
		// After two timeouts the same connection still posts and gets.
		tqc.postMessage("after");
		assertEquals("after", new String(tqc.getMessage().getBytes()));
		tqc.disconnect();
		}
	}
