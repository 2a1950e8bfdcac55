/*
 * Acts as a file chooser's preview area. The constructor subscribes it to the chooser's property
 * changes. Each change of the selected file rebuilds the thumbnail, and paintComponent draws that
 * thumbnail centred. The thumbnail field is the only state the two methods share.
 */
package com.welrira.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A thumbnail of the image file selected in a file chooser, shown as its accessory.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener
{
	/**
	 * Thumbnails are at most 150 pixels on their longer side.
	 */
	private static final int previewSize = 150;
	private ImageIcon thumbnail = null;

	public ImagePreview(JFileChooser fileChooser)
	{
		// The 10 extra pixels of width allow for the 5-pixel minimum left offset used in
		// paintComponent.
		setPreferredSize(new Dimension(previewSize + 10, previewSize));
		fileChooser.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
		{
			File file = (File) e.getNewValue();
			// Cleared first so that choosing a folder, or nothing at all, shows an empty preview.
			thumbnail = null;
			if (file != null && file.isFile())
			{
				ImageIcon image = new ImageIcon(file.getPath());
				if (image.getIconWidth() > previewSize || image.getIconHeight() > previewSize)
				{
					// Scales the longer side to 150 and passes -1 for the other side to keep the
					// aspect ratio, so 600x300 becomes 150x75 and 300x600 becomes 75x150.
					if (image.getIconWidth() >= image.getIconHeight())
						image = new ImageIcon(image.getImage().getScaledInstance(previewSize, -1, Image.SCALE_DEFAULT));
					else
						image = new ImageIcon(image.getImage().getScaledInstance(-1, previewSize, Image.SCALE_DEFAULT));
				}
				thumbnail = image;
			}
			// Repaints even when the thumbnail was only cleared, so an old image does not linger.
			repaint();
		}
	}

	protected void paintComponent(Graphics g)
	{
		if (thumbnail != null)
		{
			// Centres the image but keeps x at least 5. The floor for y is 0.
			int x = Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2);
			int y = Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
