/*
 * Provides a monitor-based blocking primitive. acquire marks the lock held and waits on this
 * object until release clears the flag and calls notifyAll, either until a deadline or with
 * periodic two-second rechecks. waitFor polls every 10 ms from another thread until the lock is
 * held or has already been released, so a caller can wait for acquire to start before it releases.
 */
package com.fendenor.tmq;

public class TQLock
	{
	volatile boolean bLocked = false;
	volatile boolean bAlreadyReleased = false;
	
	public void acquire(long lTimeout) throws TQTimeOutException
		{
		bAlreadyReleased = false;
		synchronized(this)
			{
			bLocked = true;
			long lTimeStart = System.currentTimeMillis();
			while (bLocked && (System.currentTimeMillis() - lTimeStart < lTimeout))
				{
				try
					{
					// Waits only for the time left, so a timeout of 5000 with 1200 ms already
					// elapsed gives wait(3800).
					wait(lTimeout - (System.currentTimeMillis() - lTimeStart));
					if (bLocked && (System.currentTimeMillis() - lTimeStart) >= lTimeout)
						{
						throw new TQTimeOutException();
						}
					}
				catch (InterruptedException ie)
					{
					bLocked = false;
					ie.printStackTrace();
					}
				}
			bAlreadyReleased = true;
			bLocked = false;
			}
		}
	
	protected boolean isLocked()
		{
		return bLocked;
		}

	protected void acquire()
		{
		bAlreadyReleased = false;
		synchronized(this)
			{
			bLocked = true;
			while (bLocked)
				{
				try
					{
					// wake up every 2 seconds to re-check the lock
					wait(2000);
					}
				catch (Exception e)
					{
					e.printStackTrace();
					}
				}
			bAlreadyReleased = true;
			}
		}
		
	protected void waitFor()
	
		{
		try
			{
			while (! bLocked && (! bAlreadyReleased))
				{
				Thread.sleep(10);
				}
			}
		catch (Exception e)
			{

			}
		}
	
	protected void release()
		{
		synchronized(this)
			{
			if (bLocked)
				{
				bLocked = false;
				notifyAll();	
				}
			}
		}	
	}
