/*
 * Holds the application's icons in static fields that stay null until loadImages fills them from
 * GIF files in the Images folder. loadImages runs once, using iconImage as its already-loaded
 * marker. It gets each icon through loadImage, which falls back to a blank 16 by 16 icon when a
 * file is missing, so after loadImages has run no icon field is null.
 */
package com.welrira.orchestrate;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * The icons of the menus, tool bars and screens, loaded from the Images folder.
 * An image file that is not there gives a blank icon.
 */
public class Images
{
	// Folder of the image files
	public static final String imageDirectory = "Images";

	// Icon of the application windows
	public static Image iconImage;

	public static ImageIcon addIcon;
	public static ImageIcon backIcon;
	public static ImageIcon chartIcon;
	public static ImageIcon checkedIcon;
	public static ImageIcon clearFilterIcon;
	public static ImageIcon clearIcon;
	public static ImageIcon closeIcon;
	public static ImageIcon closedHelpTopicsIcon;
	public static ImageIcon copyIcon;
	public static ImageIcon cutIcon;
	public static ImageIcon databaseIcon;
	public static ImageIcon deleteIcon;
	public static ImageIcon emailIcon;
	public static ImageIcon excelIcon;
	public static ImageIcon findIcon;
	public static ImageIcon firstIcon;
	public static ImageIcon forwardIcon;
	public static ImageIcon goIcon;
	public static ImageIcon helpAboutIcon;
	public static ImageIcon helpContentsIcon;
	public static ImageIcon helpTopicIcon;
	public static ImageIcon infoIcon;
	public static ImageIcon lastIcon;
	public static ImageIcon licenseIcon;
	public static ImageIcon moreIcon;
	public static ImageIcon nextIcon;
	public static ImageIcon openHelpTopicsIcon;
	public static ImageIcon openIcon;
	public static ImageIcon pasteIcon;
	public static ImageIcon previewIcon;
	public static ImageIcon previousIcon;
	public static ImageIcon printIcon;
	public static ImageIcon rotateAntiClockwiseIcon;
	public static ImageIcon rotateClockwiseIcon;
	public static ImageIcon saveIcon;
	public static ImageIcon screenHelpIcon;
	public static ImageIcon smallAboutIcon;
	public static ImageIcon tabIcon;
	public static ImageIcon titleIcon;
	public static ImageIcon uncheckedIcon;
	public static ImageIcon viewFullScreenIcon;
	public static ImageIcon webIcon;
	public static ImageIcon wordLogoIcon;

	/**
	  * Load the images, once
	  *
	  */
	public static void loadImages()
	{
		// iconImage is the first field assigned and comes from an ImageIcon, so once it is
		// non-null later calls return at once without reloading anything.
		if (iconImage != null)
			return;

		// The window icon is kept as a plain Image taken from the loaded icon, not as an ImageIcon
		// like the others; a missing orchestrate.gif gives the blank image here too.
		iconImage = loadImage("orchestrate.gif").getImage();
		addIcon = loadImage("add.gif");
		backIcon = loadImage("back.gif");
		chartIcon = loadImage("chart.gif");
		checkedIcon = loadImage("checked.gif");
		clearFilterIcon = loadImage("clearFilter.gif");
		clearIcon = loadImage("clear.gif");
		closeIcon = loadImage("close.gif");
		closedHelpTopicsIcon = loadImage("closedHelpTopics.gif");
		copyIcon = loadImage("copy.gif");
		cutIcon = loadImage("cut.gif");
		databaseIcon = loadImage("database.gif");
		deleteIcon = loadImage("delete.gif");
		emailIcon = loadImage("email.gif");
		excelIcon = loadImage("excel.gif");
		findIcon = loadImage("find.gif");
		firstIcon = loadImage("first.gif");
		forwardIcon = loadImage("forward.gif");
		goIcon = loadImage("go.gif");
		helpAboutIcon = loadImage("helpAbout.gif");
		helpContentsIcon = loadImage("helpContents.gif");
		helpTopicIcon = loadImage("helpTopic.gif");
		infoIcon = loadImage("info.gif");
		lastIcon = loadImage("last.gif");
		licenseIcon = loadImage("license.gif");
		moreIcon = loadImage("more.gif");
		nextIcon = loadImage("next.gif");
		openHelpTopicsIcon = loadImage("openHelpTopics.gif");
		openIcon = loadImage("open.gif");
		pasteIcon = loadImage("paste.gif");
		previewIcon = loadImage("preview.gif");
		previousIcon = loadImage("previous.gif");
		printIcon = loadImage("print.gif");
		rotateAntiClockwiseIcon = loadImage("rotateAntiClockwise.gif");
		rotateClockwiseIcon = loadImage("rotateClockwise.gif");
		saveIcon = loadImage("save.gif");
		screenHelpIcon = loadImage("screenHelp.gif");
		smallAboutIcon = loadImage("smallAbout.gif");
		tabIcon = loadImage("tab.gif");
		titleIcon = loadImage("title.gif");
		uncheckedIcon = loadImage("unchecked.gif");
		viewFullScreenIcon = loadImage("viewFullScreen.gif");
		webIcon = loadImage("web.gif");
		wordLogoIcon = loadImage("wordLogo.gif");
	}

	/**
	  * Load an image file from the Images folder, or a blank icon if it is not there
	  *
	  */
	private static ImageIcon loadImage(String fileName)
	{
		// The folder name is relative, so the file is looked up under the Images folder of the
		// process's working directory and not on the classpath; add.gif, for example, resolves to
		// Images/add.gif below user.dir.
		File imageFile = new File(imageDirectory, fileName);
		// isFile is false both for a missing file and for a directory of that name, and either
		// case gets the blank icon instead of an ImageIcon with no image.
		if (imageFile.isFile())
			return new ImageIcon(imageFile.getPath());

		// A new TYPE_INT_ARGB image starts with every pixel fully transparent, so the fallback
		// takes 16 by 16 pixels of space in menus and buttons without drawing anything.
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
