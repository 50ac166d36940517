/*
 * Runs the command-line mains and checks what they print: the server is started with no arguments,
 * then TQTest posts and gets a 12040-byte message through it, and TQMessage prints an ID.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The command-line programs, with the server on its default port, which TQTest always uses.
 */
public class TQProgramsTest
	{
	/**
	 * Output is captured by swapping System.out; finally puts the old stream back even when main
	 * throws.
	 */
	private static String runMain(Runnable main)
		{
		PrintStream stdout = System.out;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baos, true));
		try
			{
			main.run();
			}
		finally
			{
			System.setOut(stdout);
			}
		return baos.toString();
		}

	@Test
	public void testClientPostsThenGetsTheLargeMessage() throws Exception
		{
		TQServer.main(new String[0]);
		// Connecting waits until the server listens on 12424, so TQTest does not run before it.
		TQServerTest.connect(12424, "").disconnect();
		String sPost = runMain(() -> TQTest.main(new String[] {"-post", "localhost", "tqtest-cli"}));
		assertTrue(sPost, sPost.contains("Posting ......12040 bytes"));
		String sGet = runMain(() -> TQTest.main(new String[] {"-get", "localhost", "tqtest-cli"}));
		assertTrue(sGet, sGet.contains("Received a message of 12040 bytes."));
		}

	@Test
	public void messageMainPrintsHexadecimalId() throws Exception
		{
		String sId = runMain(() -> TQMessage.main(new String[0])).trim();
		// 64 uppercase hex digits, that is 32 bytes.
		assertTrue(sId, sId.matches("[0-9A-F]{64}"));
		}
	}
