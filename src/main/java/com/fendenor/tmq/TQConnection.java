package com.fendenor.tmq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class TQConnection extends Thread
	{
	TQLock _lock = new TQLock();
	
	private Socket _socket;
	private java.io.DataInputStream in = null;
	private java.io.DataOutputStream out = null;
	private String lineSep = System.getProperty("line.separator");
	private TQZipManager _zipManager = new TQZipManager();
	private long _lTimeout = 30000;
	private String _sQueueName = "";

	/* Client side parameters */

	/**
	 * Set the timeout value for the Get operation
	 * @param lTimeout : value in milliseconds
	 */
	public void setTimeout(long lTimeout)
		{
		_lTimeout = lTimeout;
		}
		
	/**
	 * Set the name of the Queue to save data
	 * @param sQueueName : Queue name (to group data into containers)
	 */
	public void setQueueName(String sQueueName)
		{
		_sQueueName = sQueueName;
		}
		
	/**
	 * Send a message to the TQ server and return the message ID
	 * @param sMessage
	 * @return TQ MessageID : <b>MUST</b> be used to get the server response 
	 * asynchronously !
	 */
	public byte[] postMessage(String sMessage) throws IOException
		{
		TQMessageID id = new TQMessageID();
		return postMessage(sMessage, id.getBytes()) ;
		}
		
	/**
	 * Send a message to the TQ server and return the message ID
	 * @param bMessage
	 * @return TQ MessageID : <b>MUST</b> be used to get the server response 
	 * asynchronously !
	 */
	public byte[] postMessage(byte[] bMessage) throws IOException
		{
		TQMessageID id = new TQMessageID();
		return postMessage(bMessage, id.getBytes()) ;
		}	
	
	/**
	 * Send a message to the TQ server and return the message ID
	 * @param sMessage : String to be sent to the server
	 * @param bID : TQ MessageID : Must be unique !
	 * @return the given message ID
	 */	
	public byte[] postMessage(String sMessage, byte[] bID) throws IOException
		{
		writeSocket("post:" + _sQueueName + ":" + new String(bID) + ":0:" , sMessage.getBytes());
		return bID;
		}
	/**
	 * Send a message to the TQ server and return the message ID
	 * @param bMessage : bytes to be sent to the server
	 * @param bID : request ID sent by message
	 * @return the given message ID
	 */	
	public byte[] postMessage(byte[] bMessage, byte[] bID) throws IOException
		{
		writeSocket("post:" + _sQueueName + ":" + new String(bID) + ":0:" , bMessage);
		return bID;
		}		
	
	/**
	 * Get a message from the TQ Server
	 * @return TQMessage with the data retrieved
	 */
	public TQMessage getMessage() throws IOException , TQTimeOutException
		{
		writeSocket("get:" + _sQueueName + ":nil:" + _lTimeout + ":" , "".getBytes());
		TQMessage message = readSocket();
		if (message.getBytes() == null)
			{
			throw new TQTimeOutException();
			}
		return message;
		}

	/**
	 * Get the number of messages waiting in the queue on the TQ Server
	 * @return queue depth
	 */
	public int getQueueDepth() throws IOException
		{
		writeSocket("depth:" + _sQueueName + ":nil:0:" , "".getBytes());
		return readSocketInt();
		}		
	
	/**
	 * Get a message from the TQ Server
	 * @return TQMessage with the data retrieved
	 */
	public TQMessage getMessage(byte[] messageID) throws IOException , TQTimeOutException
		{
		writeSocket("get:" + _sQueueName + ":" + new String(messageID)+ ":" + _lTimeout + ":" , "".getBytes());
		TQMessage message = readSocket();
		if (message.getBytes() == null)
			{
			throw new TQTimeOutException();
			}
		return message;
		}		

	private void writeSocket(String sHeader , byte[] bMessage) throws IOException
		{
		byte[] bytes = _zipManager.compress(bMessage);
		byte bHeader[] = sHeader.getBytes();
		out.writeInt(bHeader.length);
		out.write(bHeader);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
		}
	
	private void writeSocketInt(int nValue) throws IOException
		{
		out.writeInt(nValue);
		out.flush();
		}	
		
	private int readSocketInt() throws IOException
		{
		return in.readInt();
		}
		
	private TQMessage readSocket() throws IOException
		{
		int iSize = in.readInt();
		byte[] bytes = new byte[iSize];
		in.readFully(bytes);
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
	
		int nSizeID = dis.readInt();
		if (nSizeID == 0)
			{
			return new TQMessage((TQMessageID)null, null);
			}
		byte[] bID = new byte[nSizeID];
		dis.read(bID);
	
		int nSizeMessage = dis.readInt();
		byte[] bMessage = new byte[nSizeMessage];
		dis.read(bMessage);
		
		bMessage = _zipManager.decompress(bMessage);
		
		return new TQMessage(bID, bMessage); 
		}



	/**
	 * Init a client connection to a TQConnection server
	 * @param sHostName : Server name
	 * @param nPortNo : Port Number
	 * @throws IOException
	 * @throws SocketException
	 */		
	public TQConnection(String sHostName, int nPortNo) throws IOException, SocketException
		{
		super();
		_socket = new Socket(sHostName, nPortNo);
		initSocket();
		}

	/**
	 * Init a client connection to a TQConnection server (assumes port = 12424)
	 * @param sHostName : Server name
	 * @throws IOException
	 * @throws SocketException
	 */			
	public TQConnection(String sHostName) throws IOException, SocketException
		{
		super();
		_socket = new Socket(sHostName, 12424);
		initSocket();
		}
		
	/**
	 * Init a server connection to a TQConnection client
	 * @param ss : Socket from established connection
	 * @throws IOException
	 * @throws SocketException
	 */	
	protected TQConnection(Socket ss) throws IOException, SocketException
		{
		super();
		_socket = ss;
		initSocket();
		}

	private void startListen() throws IOException, SocketException
		{
		start();
		}
	
	/**
	 * Disconnect from TQ Server and close socket
	 */
	public void disconnect()
		{
		try
			{
			_socket.shutdownOutput();
			_socket.close();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		try
			{
			in.close();
			out.close();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	private void initSocket() throws SocketException, IOException	
		{
		_socket.setSoLinger(true, 0);
		in = new DataInputStream(_socket.getInputStream());
		out = new DataOutputStream(_socket.getOutputStream());		
		}
		
/* Internal socketListen	*/
	
	public void run()
		{
		try
			{
			int iSize;
			String sCMD = "";
			
	      while(sCMD !=null && !sCMD.equals("exit"))
	    		{
	    		iSize = in.readInt();
	    		byte[] bHeader = new byte[iSize];
	    		in.readFully(bHeader);
	    		
	    		iSize = in.readInt();
	    		byte[] bytes = new byte[iSize];
	    		in.readFully(bytes);
					
	    		byte[] bResponse = processMessage(new String(bHeader) , bytes);
					
	    		if (bResponse != null)
	    			{
	    			out.writeInt(bResponse.length);
					out.write(bResponse);
					out.flush();
	    			}
	    		}
			}
		catch (EOFException e)
			{
			// client closed connection !
			}	
		catch (IOException e)
			{
			// client closed connection !
			}	
			
		finally
			{
			try
				{
				in.close();
				out.close();
				_socket.close();
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}			
			}	
		}
	
	private byte[] processMessage(String sHeader, byte[] bMessage)
		{
		String sCommand = null;
		String sMessageID = null;
		String sQueueName = null;
		
		int nPos1 = sHeader.indexOf(":");
		int nPos2 = sHeader.indexOf(":" , nPos1 + 1);
		int nPos3 = sHeader.indexOf(":" , nPos2 + 1);
		int nPos4 = sHeader.indexOf(":" , nPos3 + 1);
		sCommand = sHeader.substring(0 , nPos1);
		sQueueName = sHeader.substring(nPos1 + 1 , nPos2);
		sMessageID = sHeader.substring(nPos2 + 1 , nPos3);
		try
			{
			_lTimeout = Long.parseLong(sHeader.substring(nPos3 + 1 , nPos4));
			}
		catch (Exception e)
			{
			}
		if (sQueueName.equals(""))
			{
			sQueueName = "--default--";
			}
		
		if (sCommand.equalsIgnoreCase("get"))
			{
			byte[] bResponse = null;
			if (sMessageID.equalsIgnoreCase("nil"))
				{
				bResponse = getResponse(sQueueName, null);
				}
			else
				{
				
				bResponse = getResponse(sQueueName, sMessageID);
				}
			return bResponse;
			}
		else
			if (sCommand.equalsIgnoreCase("post"))
				{
				TQQueue queue = TQQueueFactory.getQueue(sQueueName);
				queue.postMessage(sMessageID, bMessage);
				return null;
				}
			else			
				if (sCommand.equalsIgnoreCase("depth"))
					// DEPTH command
					{
					TQQueue queue = TQQueueFactory.getQueue(sQueueName);
					int nDepth = queue.getDepth();
					try
						{
						out.writeInt(nDepth);
						out.flush();
						}
					catch (Exception e)
						{
						}
					return null;
					}
		return null;
		}

	private byte[] getResponse(String sQueueName, String messageID)
		{
		try
			{
			long lTime = System.currentTimeMillis() + _lTimeout;
			TQMessage response = null;
	
			while ((response == null) &&
				((lTime > System.currentTimeMillis()) || (_lTimeout <= 0)))
				{
				TQQueue queue = TQQueueFactory.getQueue(sQueueName);
				response = queue.getMessage(messageID);
				if (response == null)
					{
					try
						{
						Thread.sleep(100);
						}
					catch (Exception e)
						{
						
						}
					}
				}
	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			if (response == null)
				{
				dos.writeInt(0);
				}
			else
				{
				dos.writeInt(response.messageID().length);
				dos.write(response.messageID());
	
				dos.writeInt(response.getBytes().length);
				dos.write(response.getBytes());
	
				}
			dos.flush();
			return baos.toByteArray();
			}
		catch (IOException ioe)
			{
			return null;
			}
		}	
	}
