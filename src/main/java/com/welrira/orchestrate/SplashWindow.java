package com.welrira.orchestrate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The splash image, shown in the middle of the screen until its owner frame opens
 * (a blank window of the same size when the image file is not there).
 */
public class SplashWindow extends JWindow
{
	public SplashWindow(Frame owner, String imageFile)
	{
		super(owner);

		JLabel splashImage = new JLabel();
		if (new File(imageFile).isFile())
			splashImage.setIcon(new ImageIcon(imageFile));
		else
			splashImage.setPreferredSize(new Dimension(400, 250));
		splashImage.setOpaque(true);
		splashImage.setBackground(Color.white);
		getContentPane().add(splashImage);
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}
}
