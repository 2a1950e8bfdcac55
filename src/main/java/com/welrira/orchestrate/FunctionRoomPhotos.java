/*
 * Shows and manages the photos of one function room, whose file paths are stored in rows of
 * tblFunctionRoomPhoto keyed by room and ID. find loads the room's rows into two parallel vectors,
 * keys and imageFiles, and shows the first photo. The toolbar adds files, deletes the shown one,
 * and scales or rotates it, and the navigation buttons step through the list. Newly added files
 * carry a null key until save inserts them, while deleting a stored photo removes its row from the
 * database at once. Every displayed photo goes through loadCurrentImage, which fills the inner
 * ImageArea panel and keeps the buttons and the "Photo n of m" label in step.
 */
package com.welrira.orchestrate;

import com.welrira.utils.ImageFileChooser;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FunctionRoomPhotos extends JPanel
{	
  /**
   * Room whose rows are read, inserted and deleted. It is set by find and save, and later used by
   * deleteImageFile and getFunctionRoomPhotoID.
   */
  private long functionRoomID;
	
  /**
   * Database ID (an Integer) for each photo, parallel to imageFiles by index. A null entry marks a
   * file added since the last save and not yet inserted.
   */
  private Vector keys = new Vector();
  private Vector imageFiles = new Vector();
  /**
   * Index into imageFiles of the photo on show, or -1 when the list is empty.
   */
  private int currentImage = -1;
  private ImageArea imageArea = new ImageArea();
  private JScrollPane imageAreaPane = new JScrollPane(imageArea);
  private JSlider scaleSlider;
  /**
   * Display scale kept in step with the slider: slider value 5 maps to 0.5, so both start at the
   * same setting.
   */
  private double scale = 0.5;
  private JButton navigateBack;
  private JButton navigateForward;
  private JLabel navigateLabel = new JLabel();

  /**
   * Set when files are added, and cleared by clear, find and save. Callers read it through
   * modified().
   */
  private boolean modified = false;

  FunctionRoomPhotos()
  {
    imageAreaPane.setPreferredSize(new Dimension(250, 250));
    setLayout(new BorderLayout(0,5));
    add(setupToolBar(), BorderLayout.NORTH);
    add(imageAreaPane,  BorderLayout.CENTER);
    add(setupNavigationPanel(), BorderLayout.SOUTH);
    setBorder(new EmptyBorder(5,5,5,5));
  }
  private JPanel setupToolBar()
  {
    JButton addButton = new JButton(Images.addIcon);
    addButton.setMaximumSize(new Dimension(22, 22));   
    addButton.setPreferredSize(new Dimension(22, 22));   
    addButton.setToolTipText("Add photo(s)");
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addImageFile(); 
      }
    });
    final JButton deleteButton = new JButton(Images.deleteIcon);
    deleteButton.setMaximumSize(new Dimension(22, 22));   
    deleteButton.setPreferredSize(new Dimension(22, 22));   
    deleteButton.setToolTipText("Delete photo");
    deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try 
        {	
          deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          deleteImageFile(); 
          deleteButton.setCursor(Cursor.getDefaultCursor());
        }
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);   
        }
      }
    });
    // Slider steps 1 to 10 stand for scales 0.1 to 1.0, through setScale.
    scaleSlider = new JSlider(JSlider.HORIZONTAL, 1, 10, 5);
    scaleSlider.setMaximumSize(new Dimension(100, 22));   
    scaleSlider.setPreferredSize(new Dimension(100, 22));   
    scaleSlider.setToolTipText("Re-size");
    scaleSlider.setPaintTicks(true);
    scaleSlider.setValue(getScaleIncrement());
    scaleSlider.addChangeListener(new ChangeListener() 
    {
      public void stateChanged(ChangeEvent ce) 
      {
        // The slider value must be turned into scale first, because the next call passes that
        // field to the image panel, which repaints at the new size.
        setScale(((JSlider)ce.getSource()).getValue());
        imageArea.reScale(scale);
      }
    });
    JButton rotateAntiClockwiseButton = new JButton(Images.rotateAntiClockwiseIcon);
    rotateAntiClockwiseButton.setMaximumSize(new Dimension(22, 22));   
    rotateAntiClockwiseButton.setPreferredSize(new Dimension(22, 22));   
    rotateAntiClockwiseButton.setToolTipText("Rotate anti-clockwise");
    rotateAntiClockwiseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        imageArea.rotateImage(-90); 
      }
    });
    JButton rotateClockwiseButton = new JButton(Images.rotateClockwiseIcon);
    rotateClockwiseButton.setMaximumSize(new Dimension(22, 22));   
    rotateClockwiseButton.setPreferredSize(new Dimension(22, 22));   
    rotateClockwiseButton.setToolTipText("Rotate clockwise");
    rotateClockwiseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
 	    imageArea.rotateImage(90); 
      }
    });
    JPanel toolBarPanel = new JPanel();    	
    toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    toolBarPanel.add(addButton);
    toolBarPanel.add(deleteButton);
    toolBarPanel.add(scaleSlider);
    toolBarPanel.add(rotateAntiClockwiseButton);
    toolBarPanel.add(rotateClockwiseButton);
    return toolBarPanel; 
  }
  private JPanel setupNavigationPanel()
  {
    navigateBack = new JButton(Images.backIcon);
    navigateForward = new JButton(Images.forwardIcon);
    navigateBack.setToolTipText("Previous photo");
    navigateForward.setToolTipText("Next photo");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));

    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    navigateBack.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Stops the index going below the first photo; loadCurrentImage also disables this button
        // there.
        if (currentImage > 0)
        {
          currentImage--;
          // The wait cursor covers the load, which blocks until the file has been read.
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          loadCurrentImage();
          navigateBack.setCursor(Cursor.getDefaultCursor());
        }
      }
    });
    navigateForward.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (currentImage < imageFiles.size())
        {
          currentImage++;
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          loadCurrentImage();
          navigateForward.setCursor(Cursor.getDefaultCursor());
        }
      }
    });
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);
    JPanel navPanel = new JPanel();    	
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel); 
    return navPanel;
  }
  public void init()
  {
  }	 
  /**
   * Resets to an empty list with no photo shown. The image panel's preferred size drops to 1 by 1
   * on its next repaint.
   */
  public void clear()
  {
    keys = new Vector();
    imageFiles = new Vector();
    currentImage = -1;
    imageArea.setSize(new Dimension(1, 1));
    imageArea.setImage(null);     	
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLabel.setText("");   
    modified = false;
  }
  /**
   * Loads the room's stored photos in ID order. Only rows whose path is not null and names an
   * existing file are kept, so keys and imageFiles stay the same length. Rows whose file is
   * missing stay in the table but are left out of the list. SQL errors are rethrown as a plain
   * Exception carrying the message, SQL state and error code.
   */
  public void find(long functionRoomID) throws Exception
  {
  	this.functionRoomID = functionRoomID;
    // clear runs first so the photos of the previously shown room are dropped.
    clear();
    int imageNumber = 0;
    String query = " select ID," +
                   "\t Photograph from" + 
                   "\t tblFunctionRoomPhoto where" +   
                   "\t FunctionRoomID = " + this.functionRoomID + " order by ID";
    try 
	{
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      { 
        int ID        = resultSet.getInt(1);
        String filename = resultSet.getString(2);
        if (filename != null)
        {
          File f = new File(filename);
          if (f.exists())
          {
            keys.addElement(new Integer(ID));
            imageFiles.addElement(new File(filename));
          }
        }
        imageNumber++;
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // A fresh load counts as unmodified. The first photo is shown only when at least one file was
    // found.
    modified = false;
    if (!imageFiles.isEmpty())
    {
      currentImage = 0;
      loadCurrentImage();
    }
  } 
  /**
   * Inserts each entry whose key is null, then stores the new ID in keys so a later save skips it.
   * Entries that already have keys are in the table and are left alone. If an insert fails,
   * entries before it keep their new keys and later ones stay null, so another save retries only
   * those.
   */
  public void save(long functionRoomID) throws Exception
  {
    this.functionRoomID = functionRoomID;   
    int i = 0;
    try
    {
      while (i < imageFiles.size())
      {
      	if (keys.elementAt(i) == null) 
        {
          File f = (File)imageFiles.elementAt(i);
	      // The ID is fetched again for each insert, so every new row gets the next number: with
	      // stored IDs 3 and 7 for this room, two new files get 8 and 9.
	      int ID = getFunctionRoomPhotoID();
	      String filename = "\'" + StringManager.SQLStringFormat(f.getPath()) + "\'";
	      String saveStatement = " insert into tblFunctionRoomPhoto" +
                                 "\t(FunctionRoomID," +
                                 "\t ID," +
                                 "\t Photograph)" +
	                             " values (" + 
	                             this.functionRoomID + "," +
	                             ID + "," +
	                             filename + ")"; 
	      Params.db_statement.executeUpdate(saveStatement);
          keys.setElementAt(new Integer(ID), i);   
        }
	    i++;
      }
    } 
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());      
    }
    catch(Exception ex)
    {
      throw ex;      
    }   
    modified = false;
  }
  public boolean modified()
  {
    return modified;
  }    
  /**
   * Returns one more than the highest ID stored for functionRoomID. When the room has no rows, max
   * returns SQL NULL, which getInt reads as 0, giving 1. IDs are therefore numbered per room, not
   * across the whole table.
   */
  private int getFunctionRoomPhotoID() throws Exception
  {
    int photoID = 0;
    String query = " select max(ID) from" +
                   "\t tblFunctionRoomPhoto where" +   
                   "\t FunctionRoomID = " + functionRoomID;
    try 
	{
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next()) photoID = resultSet.getInt(1);
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());      
    }
    photoID = photoID + 1;
    return photoID;
  }
  /**
   * Lets the user pick one or more files and appends each regular file with a null key. Each file
   * is shown as it is added, so the last one chosen ends up on view, and directories in the
   * selection are skipped. The chooser opens in the configured photo directory when that is set
   * and exists, and otherwise in the working directory.
   */
  private void addImageFile()
  {
    boolean XPLookAndFeel = false;
    if ((Params.applicationLF == 1) && (Params.opSystem == 5))
      XPLookAndFeel = true; 
    ImageFileChooser fc = 
      new ImageFileChooser(Params.frame, Params.licensedApplicationTitle + " - Choose A Photograph", false, XPLookAndFeel, false, 0);  
    fc.setMultiSelectionEnabled(true);
    if ((Params.functionRoomPhotoDirectory != null) && 
        (!Params.functionRoomPhotoDirectory.equals("")))
    {
      File dir = new File(Params.functionRoomPhotoDirectory);
      if (dir.exists())
        fc.setCurrentDirectory(dir);    	
      else
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));   
    } 	
    else	
      fc.setCurrentDirectory(new File(System.getProperty("user.dir")));   
    if (fc.selectFile())
    {  	 
      File[] files = fc.getSelectedFiles();
      for (int i = 0; i < files.length; i++)
      {
        File f = files[i];
        if (f.isFile())
        {
          keys.addElement(null);
          imageFiles.addElement(f);
          currentImage = imageFiles.size() - 1;
          loadCurrentImage();
          modified = true;
        }
      }
    }
  }
  /**
   * Removes the shown photo from both lists, first deleting its row when it has a key; an unsaved
   * entry is only dropped from the lists. It then shows the photo that moved into the same index
   * or, if the last one was removed, the one before it. For example, deleting index 2 of 3 leaves
   * 2 photos and shows index 1.
   */
  private void deleteImageFile() throws Exception
  {
    try
    {
      // With nothing shown, currentImage is -1 and elementAt throws; the delete button's handler
      // then shows the exception's message in a dialog.
      if (keys.elementAt(currentImage) != null)
      {
        int ID = ((Integer)keys.elementAt(currentImage)).intValue();
        String delete = " delete from tblFunctionRoomPhoto where" +
                        "\t FunctionRoomID = " + functionRoomID +
                        " and\t ID = " + ID;
        Params.db_statement.executeUpdate(delete);
      }
      keys.removeElementAt(currentImage);      
      imageFiles.removeElementAt(currentImage);      
      if (imageFiles.isEmpty())
        clear(); 
      else if (currentImage < imageFiles.size())
        loadCurrentImage();
      else if (currentImage > 0)
      {
        currentImage--;
        loadCurrentImage();
      }
      else 
        clear();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());      
    }
    catch(Exception ex)
    {
      throw ex;      
   	}
  }

  /**
   * Shows the file at currentImage and updates navigation: back is off on the first photo and
   * forward is off on the last. The label counts from 1, so index 0 of 3 reads "Photo 1 of 3".
   * currentImage must be a valid index.
   */
  private void loadCurrentImage()
  {
    File f = (File)imageFiles.elementAt(currentImage);
    loadImage(f);
    if (currentImage == 0)
      navigateBack.setEnabled(false);
    else
      navigateBack.setEnabled(true);
    if (currentImage == (imageFiles.size() - 1))
      navigateForward.setEnabled(false);   	
    else
      navigateForward.setEnabled(true); 
    navigateLabel.setText("Photo " + (currentImage + 1) + " of " + 
                          imageFiles.size());   	
  }
  private void loadImage(File imageFile)
  {
    Image image = 
      Toolkit.getDefaultToolkit().createImage(imageFile.getPath());
    // The tracker blocks until the image is fully loaded, so the width and height read next are
    // real sizes and not -1 for an unloaded image. An interrupt ends the wait early and is
    // ignored.
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(image, 0);
    try 
    { 
      mt.waitForID(0); 
    } 
    catch (InterruptedException ie) 
    {       	
    }
    loadImage(image);
  }
  /**
   * Sizes the panel to the image's unscaled pixel size; paintComponent later replaces the
   * preferred size with the scaled and rotated one.
   */
  private void loadImage(Image image)
  {  	
    imageArea.setSize(new Dimension(image.getWidth(null), image.getHeight(null)));
    imageArea.setImage(image);     
  }  
  /**
   * Maps slider steps 1 to 10 to scales 0.1 to 1.0; any other value leaves scale as it was.
   */
  private void setScale(int scaleIncrement)
  {
    switch(scaleIncrement)
    {
      case 1:
        scale = 0.1;
        break;		
      case 2:
        scale = 0.2;
        break;
      case 3:
        scale = 0.3;
        break;
      case 4:
        scale = 0.4;
        break;
      case 5:
        scale = 0.5;
        break;
      case 6:
        scale = 0.6;
        break;
      case 7:
        scale = 0.7;
        break;
      case 8:
        scale = 0.8;
        break;
      case 9:
        scale = 0.9;
        break;
      case 10:
        scale = 1.0;
        break;
    }
  }
  /**
   * Inverse of setScale, rounding up to the next step: 0.45 gives 5 and 1.0 gives 10. Anything
   * above 1.0 falls back to 1.
   */
  private int getScaleIncrement()
  {
    if (scale <= 0.1)
      return 1;
    else if (scale <= 0.2)
      return 2;
    else if (scale <= 0.3)
      return 3;
    else if (scale <= 0.4)
      return 4;
    else if (scale <= 0.5)
      return 5;
    else if (scale <= 0.6)
      return 6;
    else if (scale <= 0.7)
      return 7;
    else if (scale <= 0.8)
      return 8;
    else if (scale <= 0.9)
      return 9;
    else if (scale <= 1.0)
      return 10;
    else
      return 1;
  }
  /**
   * Scrollable panel that draws the current image scaled by scaleFactor and turned by
   * rotationDegrees. It reports its drawn size as its preferred size, so the enclosing scroll pane
   * shows scroll bars when they are needed.
   */
  class ImageArea extends JPanel implements Scrollable
  {
    private Image image;
    private BufferedImage bufferedImage;
    /**
     * Pixel grid used for unit scrolling; see getScrollableUnitIncrement.
     */
    private int maxUnitIncrement = 10;
    /**
     * Starts at 0.5, matching the outer panel's initial scale.
     */
    private double scaleFactor = 0.5;
    private int rotationDegrees = 0;
    ImageArea()
    {
   	  setBackground(Color.white);   
    }
    public void setImage(Image image)
    {
      this.image = image;
      // Each newly set image starts unrotated.
      rotationDegrees = 0;
      repaint();
    } 	
    public Image getImage()
    { 
      return image;
    }
    public BufferedImage getBufferedImage()
    { 
      return bufferedImage;
    }
	public void reScale(double scaleFactor)
	{
      this.scaleFactor = scaleFactor;		
      repaint();
	}
    /**
     * For the plus or minus 90 steps the toolbar sends, the angle stays in 0 to 270: 0 - 90 gives
     * -90, which is raised to 270, and 270 + 90 gives 360, which is reset to 0.
     */
    public void rotateImage(int degrees)
    {
      rotationDegrees = rotationDegrees + degrees;
      if (rotationDegrees < 0) rotationDegrees = rotationDegrees + 360;
      if (rotationDegrees == 360) rotationDegrees = 0;
      repaint();
    }
    public Dimension getPreferredScrollableViewportSize() 
    {
      return getPreferredSize();
    }
    /**
     * Moves to the next multiple of maxUnitIncrement in the scroll direction. With 10 and position
     * 23, scrolling back returns 3 and scrolling forward returns 7; at exactly 20, scrolling back
     * moves a full 10.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
      int currentPosition = 0;
      if (orientation == SwingConstants.HORIZONTAL)
        currentPosition = visibleRect.x;
      else
        currentPosition = visibleRect.y;
      if (direction < 0) 
      {
        int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
        return (newPosition == 0) ? maxUnitIncrement : newPosition;
      } 
      else 
        return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
    }
    /**
     * A block scroll moves one visible width or height less maxUnitIncrement, leaving a strip of
     * the previous view on screen.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
      if (orientation == SwingConstants.HORIZONTAL)
        return visibleRect.width - maxUnitIncrement;
      else
        return visibleRect.height - maxUnitIncrement;
    }
    /**
     * Returning false keeps the panel at its own size, so the viewport scrolls instead of
     * squeezing the image.
     */
    public boolean getScrollableTracksViewportWidth()
    {
      return false;
    }
    public boolean getScrollableTracksViewportHeight()
    {
      return false;
    }
    public void setMaxUnitIncrement(int pixels)
    {
      maxUnitIncrement = pixels;
    }   
    /**
     * Renders into an off-screen buffer sized to the scaled image, with width and height swapped
     * for 90 and 270 degrees. It rotates about a pivot chosen so the turned image lands inside the
     * buffer. For example, a 400x300 image at 0.5 becomes 200x150; at 90 degrees the buffer is
     * 150x200, and the pivot (75,75) moves the corners (0,0), (200,0) and (0,150) to (150,0),
     * (150,200) and (0,0).
     */
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);			      
      Graphics2D g2 = (Graphics2D)g;					
      if (image != null)
      {
        int imageWidth = (int)(image.getWidth(null) * scaleFactor);
        int imageHeight = (int)(image.getHeight(null) * scaleFactor);
        int xOrigin = 0; 
        int yOrigin = 0; 
        if ((rotationDegrees == 90) || (rotationDegrees == 270))
        {
          int w = imageWidth;
      	  imageWidth = imageHeight;
      	  imageHeight = w;
          if (rotationDegrees == 90)
          {
        	xOrigin = imageWidth / 2; 
        	yOrigin = imageWidth / 2; 
          }
          else 
          {
          	// For 270 degrees the pivot is half the new height, such as (100,100) for a 150x200
          	// buffer, which maps the drawn picture onto 0..150 by 0..200 as well.
          	xOrigin = imageHeight / 2; 
        	yOrigin = imageHeight / 2;
          }
        }
        else 
        {
	      xOrigin = imageWidth / 2; 
	      yOrigin = imageHeight / 2; 
        }
	    // Setting the preferred size here and then calling revalidate lets the scroll pane update
	    // its scroll bars whenever the scale or rotation changes.
	    setPreferredSize(new Dimension(imageWidth, imageHeight));
	    bufferedImage = 
          new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB );
        Graphics2D bg2 = bufferedImage.createGraphics();
	    // The buffer copies the screen graphics' rendering hints so the scaled drawing uses the
	    // same quality settings.
	    RenderingHints rhs = g2.getRenderingHints();
	    bg2.setRenderingHints(rhs);
	    bg2.rotate(Math.toRadians(rotationDegrees), xOrigin, yOrigin);
	    // The scale transform is applied to the image before the rotation already set on bg2, so
	    // the picture is scaled first and then turned about the pivot.
	    bg2.drawImage(image, AffineTransform.getScaleInstance(
		scaleFactor, scaleFactor), this);	
	    g2.drawImage(bufferedImage, null , 0, 0 );		  
	  }
	  else setPreferredSize(new Dimension(1, 1));
	  revalidate();
    }
  }
}
