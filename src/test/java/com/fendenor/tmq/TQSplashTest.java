/*
 * Checks that the "/splash.gif" resource is on the classpath and decodes to an image of nonzero
 * size.
 */
package com.fendenor.tmq;

import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.Test;

public class TQSplashTest
	{
	@Test
	public void splashImageLoadsAsTheSplashLoadsIt()
		{
		ImageIcon icon = new ImageIcon(TQSplash.class.getResource("/splash.gif"));
		assertTrue(icon.getIconWidth() > 0 && icon.getIconHeight() > 0);
		}
	}
