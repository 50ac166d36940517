/*
 * Command-line driver that exercises a TQConnection. The mode comes from args[0], the host from
 * args[1] or a console prompt defaulting to localhost, and the queue name from args[2] or a
 * prompt. After connecting and setting the queue, main runs one mode: a round-trip check, a bulk
 * post, repeated blocking gets, a single post or get, or a random-payload post/get benchmark, and
 * then disconnects.
 */
package com.fendenor.tmq;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class TQTest {

	/**
	 * Shows the question with any non-empty default in parentheses and returns the typed line, or
	 * the default when the line is empty; a read failure prints the stack trace and returns
	 * whatever sResponse held at that point.
	 */
	private static String prompt(String sQuestion, String sDefault) {
		String sResponse = sDefault;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			//to prompt for input use:
			if (!sDefault.equals(""))
				sQuestion = sQuestion + "(" + sDefault + ")";
			System.out.println(sQuestion);
		    //read the input
		    sResponse = reader.readLine();
		    if (sResponse.equals(""))
		    	sResponse = sDefault;
		}
		catch( Exception e ) 
		{
			e.printStackTrace();

		}
		return sResponse;
	}

	
	public static void main(String[] args) {
		
		// Ten copies give 100 chars, twelve of those plus "1234" give 1204, and ten of that give
		// the 12040-character payload used by the post modes.
		String message = "10_chars_!";
		message = message + message + message + message + message + message + message + message+ message + message ;
		message = message + message + message + message + message + message + message + message+ message + message + message + message + "1234";
		message = message + message + message + message + message + message + message + message+ message + message ;

		try {

			Vector mids = new Vector();
			
			String sHost = "";
			if( args.length < 2)
				sHost = prompt("Please enter the HostName :","localhost");
			else
				sHost = args[1];

			String sQueue = "";
			if( args.length < 3)
				sQueue = prompt("Please enter the QueueName :","");
			else
				sQueue = args[2];

			
			System.out.println("Connecting ");
			TQConnection tqc = new TQConnection(sHost);
			tqc.setQueueName(sQueue);
			
			// Posts COUNT messages, each prefixed with its index and an underscore, keeping the
			// returned ids in posting order. It then fetches each by id from last to first and
			// checks that the prefix matches, so id 7 must return "7_...".
			if (args[0].equalsIgnoreCase("-test")) {
				System.out.println("Message Size : " + message.length());

				int COUNT = 10;
				System.out.println("Posting " + COUNT + " messages ...");

				long startTime = System.currentTimeMillis();
				for (int i = 0; i < COUNT; i++) {
					byte[] mid = tqc.postMessage(i + "_" + message);
					mids.add(mid);					
				}
				System.out.println("Done in " + (System.currentTimeMillis() - startTime) + "ms.");

				System.out.println("Retrieving the messages ...");
				
				startTime = System.currentTimeMillis();
				for (int i = COUNT - 1; i >= 0; i--) {
					String sMessage = new String(tqc.getMessage((byte[]) mids.get(i)).getBytes());

					// The payload itself contains underscores, so only the text before the first
					// one is the index.
					int nPos = sMessage.indexOf("_");
					if (Integer.parseInt(sMessage.substring(0, nPos)) != i)
						System.out.println("Error !!!!!!");
					// The carriage return keeps the progress counter on one console line.
					System.out.print(i+"\r");
				}
				System.out.println("Done in " + (System.currentTimeMillis() - startTime) + "ms.");

			} else if (args[0].equalsIgnoreCase("-testp")) {
				System.out.println("Message Size : " + message.length());

				// Only posts; the ids are collected but nothing is read back.
				System.out.println("Posting 1000 messages :");
				long startTime = System.currentTimeMillis();
				for (int i = 0; i < 1000; i++) {
					byte[] mid = tqc.postMessage(i + "_" + message);
					System.out.println(i);
					mids.add(mid);					
				}
		
				System.out.println("Done in " + (System.currentTimeMillis() - startTime) + "ms.");

			} else if (args[0].equalsIgnoreCase("-testg")) {
				// TEST g
				int nCount = 0;
				// Each blocking get waits with a timeout of 120000 (20000 × 6).
				tqc.setTimeout(20000 * 6L);
				while (true) {
						System.out.println(new String(tqc.getMessage().getBytes()));
				}
			} else if (args[0].equalsIgnoreCase("-get")) {
				long startTime = System.currentTimeMillis();
				tqc.setTimeout(30000L);
				String sMessage = new String(tqc.getMessage().getBytes());
				System.out.println("Done in " + (System.currentTimeMillis() - startTime) + "ms.");
				System.out.println("Received a message of "+ sMessage.length() + " bytes.");
			} else if (args[0].equalsIgnoreCase("-post")) {

				System.out.println("Posting ......" + message.length()
						+ " bytes");
				long startTime = System.currentTimeMillis();
				tqc.postMessage(message);
				System.out.println("Done in " + (System.currentTimeMillis() - startTime) + "ms.");
			} else if (args[0].equalsIgnoreCase("-bench")) {
				// POST / GET
				boolean bOK = true;

				long count = 0;

				while (bOK) {
					// Payload length is Math.round(random × 1000) + 10, so between 10 and 1010
					// bytes.
					byte[] bRequest = getRandomBytes((int) Math.round(Math.random() * 1000) + 10);
					byte[] bID = tqc.postMessage(bRequest);
					byte[] bResponse = tqc.getMessage(bID).getBytes();
					// Each request is read back by the id postMessage returned, and the loop ends
					// at the first response whose bytes differ.
					bOK = isEquals(bRequest, bResponse);
					
					System.out.print(++count + " : Size : "
							+ bRequest.length + "        \r");
					
					try {
						// Pauses 200 ms between round trips; an interrupt is ignored.
						Thread.sleep(200);
					} catch (Exception e) {

					}
				}
				
			}
			tqc.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Equal when the lengths match and every byte matches; it stops at the first difference.
	 */
	private static boolean isEquals(byte[] bb1, byte[] bb2) {
		if (bb1.length != bb2.length)
			return false;
		for (int i = 0; i < bb1.length; i++)
			if (bb1[i] != bb2[i])
				return false;
		return true;
	}

	private static byte[] getRandomBytes(int length) {
		byte[] bb = new byte[length];
		for( int i = 0 ; i<length; i++) {
			int n = (int) Math.round(Math.random()*256);
			bb[i] = (byte) n;
		}
		return bb;
	}

	private static String getRandomString(int length) {
		char[] ch = new char[length];
		for( int i = 0 ; i<length; i++) {
			int n = (int) Math.round(Math.random()*25);
			ch[i] = (char) (n + 65);
		}
		return new String(ch);
	}


}
