/*
 * Loads an image file and scales it to fit inside a maximum width and height, keeping its aspect
 * ratio, then can write the result as a JPEG. All the work happens in the constructor, which
 * stores the result in scaledImage for getScaledImage and writeJPEGFile. Images that already fit
 * are kept at their size, not enlarged.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Takes an image and scales it down to fit within a maximum width and height
 */
public class ScaleImage extends JPanel
{
	private String imageFile;
	private int maxImageWidth;
	private int maxImageHeight;
	private BufferedImage scaledImage;
	private boolean sharpenImage = false;
	private boolean softenImage = true;
	
	public ScaleImage(String imageFile, int maxImageWidth, int maxImageHeight) throws Exception
	{
		this.imageFile = imageFile;
		this.maxImageWidth = maxImageWidth;
		this.maxImageHeight = maxImageHeight;
		
		Image image = null;
		// An empty path skips loading, so image stays null and the constructor ends with the
		// invalid source exception.
		if (!this.imageFile.equals("")) {
			File f = new File(this.imageFile);
			if (f.exists() && f.isFile()) {
				image = Toolkit.getDefaultToolkit().createImage(this.imageFile);
				MediaTracker mt = new MediaTracker(this);
				mt.addImage(image, 0);
				try {
					// Blocks until the toolkit has finished loading, so the width and height below
					// come from the loaded image.
					mt.waitForID(0);
				} catch (InterruptedException ie) {
					throw ie;
				}
			} else {
				Exception e = new Exception("Image file " + this.imageFile + " could not be found");
				throw e;
			}
		}

		if (image != null) {

			int height = image.getHeight(this);
			int width = image.getWidth(this);

			//will be set to the maximum values unless they are altered below
			int scaledHeight = maxImageHeight;
			int scaledWidth = maxImageWidth;
			
			// Compares the two aspect ratios by cross-multiplying in long so the products cannot
			// overflow int. For example, a 1000 wide, 500 high image in a 475 box takes the second
			// branch: height becomes round(475/1000*500) = 238 and width stays 475.
			if ((long) height * maxImageWidth > (long) width * maxImageHeight) {
				
				Double calcWidth = new Double(Math.round(((double) maxImageHeight / (double) height) * width));
				scaledWidth = calcWidth.intValue();
				
			} else if ((long) height * maxImageWidth < (long) width * maxImageHeight) {

				Double calcHeight = new Double(Math.round(((double) maxImageWidth / (double) width) * height));
				scaledHeight = calcHeight.intValue();
				
			}
			
			//scalex & scaley are ratios of new size to old size
			double scalex = (double) scaledWidth / (double) width;
			double scaley = (double) scaledHeight / (double) height;

			//now do the scaling
			BufferedImage srcImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// Draws onto a white RGB canvas first, so transparent areas become white before the
			// transform and kernels run.
			Graphics2D g2 = srcImg.createGraphics();
			g2.setBackground(Color.white);
			g2.clearRect(0, 0, width, height);
			g2.drawImage(image, 0, 0, this);

			//If the image does not need scaling
			if (scalex >= 1 && scaley >= 1) {

				// Reached only when both ratios are at least 1, meaning the image already fits and
				// is used unscaled.
				scaledImage = srcImg;

			} else {

				AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scalex, scaley), null);
				scaledImage = op.filter(srcImg, null);

				// Off by default. Its kernel also sums to 1, five minus four ones.
				if (sharpenImage) {
					//sharpen the image
					float[] sharpenArray = {0.0f, -1.0f, 0.0f, -1.0f, 5.0f, -1.0f, 0.0f, -1.0f, 0.0f};
					Kernel kernel = new Kernel(3, 3, sharpenArray);

					ConvolveOp cOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
					scaledImage = cOp.filter(scaledImage, null);
				}

				if (softenImage) {
					//soften the image
					float softenFactor = 0.05f;
					// Weights of 0.05 on the four neighbours and 0.8 in the centre sum to 1,
					// giving a mild blur that keeps brightness. EDGE_NO_OP leaves the outer
					// one-pixel border unfiltered.
					float[] softenArray = {0.0f, softenFactor, 0.0f, softenFactor, 1-(softenFactor*4), softenFactor, 0.0f, softenFactor, 0.0f};
					Kernel kernel = new Kernel(3, 3, softenArray);

					ConvolveOp cOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
					scaledImage = cOp.filter(scaledImage, null);
				}
				
			}
		} else {
			throw new Exception("Invalid source image file");
		}
	}

	public BufferedImage getScaledImage()
	{
		return scaledImage;
	}

	public void writeJPEGFile(String imageFilename) throws Exception
	{
		try {
			OutputStream out = new FileOutputStream(imageFilename);
			// Writes whatever the constructor produced to the named file in JPEG format.
			ImageIO.write(scaledImage, "jpg", out);
			out.close();
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void main(String[] args)
	{
		String imageFile = "C:\\My Documents\\My Pictures\\large.jpg";
		int maxImageWidth = 475;
		int maxImageHeight = 475;
		String filename = "C:\\My Documents\\My Pictures\\large2.jpg";

		try {
			ScaleImage si = new ScaleImage(imageFile, maxImageWidth, maxImageHeight);
			si.writeJPEGFile(filename);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

}
