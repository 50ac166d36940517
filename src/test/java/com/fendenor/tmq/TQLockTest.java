/*
 * Checks that acquire on a fresh TQLock with nothing releasing it throws TQTimeOutException, ten
 * times over, and that a release from another thread lets a waiting acquire return.
 */
package com.fendenor.tmq;

import static org.junit.Assert.fail;

import org.junit.Test;

public class TQLockTest
	{
	@Test
	public void acquireWithNothingReleasingTimesOut()
		{
		for (int i = 0; i < 10; i++)
			{
			try
				{
				new TQLock().acquire(50);
				fail("acquire returned on try " + i);
				}
			catch (TQTimeOutException e)
				{
				}
			}
		}

	@Test(timeout = 5000)
	public void releaseBeforeTimeOutLetsAcquireReturn() throws Exception
		{
		final TQLock lock = new TQLock();
		new Thread()
			{
			public void run()
				{
				lock.waitFor();
				lock.release();
				}
			}.start();
		lock.acquire(3000);
		}
	}
