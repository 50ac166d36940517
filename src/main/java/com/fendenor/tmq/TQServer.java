/*
 * Runs the queue server. main reads the port, shows a splash screen on Windows, and starts a
 * thread that accepts sockets and hands each one to its own TQConnection thread. A shutdown hook
 * and the service-stop event both call shutdown, which persists every queue through
 * TQQueueFactory. The accept timeout makes the loop recheck the static closing flag about once a
 * second.
 */
package com.fendenor.tmq;

import com.fendenor.tmq.event.SCMEvent;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class TQServer extends Thread
	{
	private static final String VERSION = "1.0.1_02";
	/**
	 * Static so that handleSCMEvent can connect to the listening port without a server reference.
	 */
	private static int _nPort = 0;
	private ServerSocket ss = null;
	private static boolean _bClosing = false;

	protected TQServer(int nPort)
		{
		super();
		_nPort = nPort;
		Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
		}
	
	public void start()
		{
		super.start();
		}

	protected void restart()
		{
		}
	
	public void run()
		{
		TQConnection client = null;
		try
			{
			ss = new ServerSocket(_nPort);
			// With a one-second timeout, accept throws SocketTimeoutException, an
			// InterruptedIOException, and the loop then rechecks _bClosing.
			ss.setSoTimeout(1000);
			while(! _bClosing)
	    		{
	    		try
	    			{
			    	client = new TQConnection(ss.accept());
			    	// A connection accepted after closing was set, such as the wake-up socket from
			    	// handleSCMEvent, is dropped and the server socket is closed.
			    	if (_bClosing)
			    		{
			    		ss.close();
			    		client.disconnect();
			    		continue;
			    		}
			    	else
			    		{
		    			client.start();
			    		}
			    	}
			    catch (java.net.BindException e)
     				{
     				Thread.sleep(5000);
     				}
				catch (InterruptedIOException iioe)
					{
					// wait for connection
					}
				catch (SocketException e)
			    	{
			    	// Server socket closed !
			    	}
	    		}
			ss.close();
			ss = null;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
    public static void handleSCMEvent(SCMEvent event)
  		{
    	int id = event.getID();
    	switch (id)
	        {
	        case SCMEvent.JS_SERVICE_STOPPED:
						_bClosing = true;
						try
							{
							// wake up the accept loop
							Socket s = new Socket("localhost" , _nPort);
							s.close();
							}
						catch (Exception e)
							{
							
							}
						shutdown();
						break;
	     	}
    	}
	
	private static class ShutdownThread extends Thread
		{
		private final TQServer server;
		
		private ShutdownThread(TQServer server)
			{
			this.server = server;
			}
		
		public void run()
			{
			shutdown();
			}
		}
		
	protected static void shutdown()
		{
		TQQueueFactory.persist();
		}
		
	public static void main(String[] args)
		{
		boolean bIsWindows = (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1);
		TQSplash splash = null;
		if (bIsWindows)
			{
			try
				{
		      splash = new TQSplash();
		      splash.showSplashScreen();
				}
			catch (Error ee)
				{
				}
			catch (Exception eee)
				{
				}
			}
		System.out.println("===========================================");
		System.out.println("    Northwind Message Queue Server V."+VERSION);
		System.out.println("===========================================");
		int nPortNo = 12424;
		if (args.length > 0)
			{
			try
				{
				// Accepts both "12500" and "PORT_NO=12500" by cutting the 8-character prefix
				// before parsing; any parse failure keeps 12424.
				if (args[0].startsWith("PORT_NO="))
					{
					args[0] = args[0].substring(8);
					}
				nPortNo = Integer.parseInt(args[0]);
				}
			catch (Exception e)
				{
				System.out.println("Invalid PortNo, default used : 12424");
				}
			}
		else
			{
			System.out.println("INFO : TCP Port number can be passed as argument !");
			}

		System.out.println("Starting server on port " + nPortNo);	
		new TQServer(nPortNo).start();
		// hideSplashScreen keeps the splash visible until at least three seconds after it was
		// shown.
		if (bIsWindows && splash != null)
			{
			splash.hideSplashScreen();
			}
		}
	}
