/*
 * Shows a borderless window centred on screen that holds the /splash.gif classpath image during
 * server startup. showSplashScreen records when it appeared, and hideSplashScreen sleeps out the
 * rest of a three-second minimum before hiding and disposing it. Errors while building or showing
 * the window are printed, not thrown.
 */
package com.fendenor.tmq;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class TQSplash extends javax.swing.JWindow
	{
   long lTimeShow = 0;
   private javax.swing.ImageIcon aboutIcon;
   private javax.swing.JLabel label;

   TQSplash()
		{
		try
			{
		   label = new javax.swing.JLabel();
		   aboutIcon = new javax.swing.ImageIcon(getClass().getResource(
		   	"/splash.gif"));
		   label.setIcon(aboutIcon);
		   getContentPane().add(label, java.awt.BorderLayout.CENTER);
		   java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
		   	.getScreenSize();
		   java.awt.Dimension labelSize = label.getPreferredSize();
		   // Centres by the label's preferred size, so a 1920x1080 screen and a 400x300 image give
		   // (760, 390).
		   setLocation((screenSize.width - labelSize.width) / 2,
		      (screenSize.height - labelSize.height) / 2);
		   pack();
			}
		catch (Error e)
			{
			e.printStackTrace();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
	  	}

	public void showSplashScreen()
		{
		try
			{
		   if (!isVisible())
		      {
		      show();
		      }
			}
		catch (Error e)
			{
			e.printStackTrace();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
   	lTimeShow = System.currentTimeMillis();
		}

	public void hideSplashScreen()
		{
   	if (isVisible())
   		{
   		try
   			{
   			// If the splash was shown 1200 ms ago this sleeps 1800 ms; after three seconds it
   			// hides at once.
   			long lDelta = 3000 - (System.currentTimeMillis()-lTimeShow);
   			if (lDelta > 0)
   				{
   				Thread.sleep(lDelta);
   				}
   			}
   		catch (Exception e)
   			{
   			
   			}
   		setVisible(false);
   		dispose();
   		}
		}
	}
