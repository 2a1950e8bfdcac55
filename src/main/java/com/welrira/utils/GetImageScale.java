/*
 * Shows a modal dialog that loads an image file, previews it and lets the user pick a scaled width
 * and height that keep the image's height-to-width ratio within a maximum pixel size. The
 * constructor builds the dialog, which loads and displays the full image once, and init then reads
 * the loaded dimensions to derive the aspect ratio, spinner ranges and starting size. Linked width
 * and height spinners update each other and reload a smoothed thumbnail through an image observer.
 * Callers may preset a size with setImageSize, call getScale to show the dialog and learn whether
 * Okay was pressed, then read the chosen longest side with getImageSize.
 */
package com.welrira.utils;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GetImageScale {
    private EscapeDialog parent;
    private File imageFile;
    private int maximumImageSize;
    /**
     * Last value passed to setImageSize; it is only stored and tested there, while the chosen size
     * is always read back from the spinners.
     */
    private int currentImageSize = 0;
    private EscapeDialog imageScaleDialog;
    /**
     * True only after Okay; getScale returns it once the modal dialog closes.
     */
    private boolean returnValue = false;
    private JButton okay = new JButton("Okay");
    private JButton cancel = new JButton("Cancel");
    private Image thumbnailImage = null;
    private Image image = null;
    private JLabel imageLabel = new JLabel();
    private TextField actualImageWidthPixels = new TextField();
    private TextField actualImageHeightPixels = new TextField();
    /**
     * Height divided by width of the loaded image, set in init; the spinner listeners,
     * setImageSize and init derive one side from the other with it.
     */
    private double aspectRatio;

    /**
     * Placeholder range of 1 to 10 for the initial spinner models; init replaces both models with
     * ranges taken from the image.
     */
    private Integer value = new Integer(1);
    private Integer min = new Integer(1);
    private Integer max = new Integer(10);
    private Integer step = new Integer(1);
    private SpinnerNumberModel imageWidthPixelsModel = new SpinnerNumberModel(value, min, max, step);
    private JSpinner imageWidthPixels = new JSpinner(imageWidthPixelsModel);
    private SpinnerNumberModel imageHeightPixelsModel = new SpinnerNumberModel(value, min, max, step);
    private JSpinner imageHeightPixels = new JSpinner(imageHeightPixelsModel);
    /**
     * Re-entry guard shared by both spinner listeners: while one listener sets the other spinner
     * it is false, so the other listener skips its own recalculation and image reload.
     */
    private boolean sizeChanged = true;

    /**
     * Constructor
     *
     * @param parent           The parent dialog.
     * @param imageFile        The file containing the image.
     * @param maximumImageSize The maximum size of an image (in pixels).
     */
    public GetImageScale(EscapeDialog parent, File imageFile, int maximumImageSize) {
        this.parent = parent;
        this.imageFile = imageFile;
        this.maximumImageSize = maximumImageSize;
        // createDialog must run before init, because setupPanel loads the image field that init
        // then measures.
        createDialog();
        init();
    }

    // --- Create image scale options. ---//
    private void createDialog() {
        imageScaleDialog = new EscapeDialog(parent, "Scale Image", true);
        imageScaleDialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                imageWidthPixels.requestFocus();
            }

            // Does nothing, so closing the window this way leaves returnValue as it is.
            public void windowClosing(WindowEvent e) {
            }
        });
        imageScaleDialog.getContentPane().setLayout(new java.awt.BorderLayout());
        imageScaleDialog.getContentPane().add(setupPanel(), java.awt.BorderLayout.CENTER);
        imageScaleDialog.pack();
        // Make sure the dialog is big enough and centered (on screen rather than
        // over the Frame).
        if (maximumImageSize < 140) {
            imageScaleDialog.setSize(320, 320);
        } else {
            imageScaleDialog.setSize(maximumImageSize + 180, maximumImageSize + 180);
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = imageScaleDialog.getSize();
        // These clamps change only the Dimension used for centring; the dialog itself is not
        // resized, and an oversize height is centred as if it were half the screen.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        imageScaleDialog.setLocation((screenSize.width - dialogSize.width) / 2,
                (screenSize.height - dialogSize.height) / 2);
    }

    // Setup the panel containing the image display and options.
    private JPanel setupPanel() {
        // Loads the full image and shows it unscaled, so image is non-null before init computes
        // sizes.
        scaleImage(0, 0);

        // Setup Ok/Cancel buttons.
        okay.setMnemonic('O');
        okay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                okayAction();
            }
        });
        cancel.setMnemonic('C');
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                cancelAction();
            }
        });

        // Setup Image details.
        actualImageWidthPixels.setPreferredSize(new Dimension(40, 20));
        // The actual-size fields are read-only; init fills them with the loaded image's
        // dimensions.
        actualImageWidthPixels.setEditable(false);
        actualImageHeightPixels.setPreferredSize(new Dimension(40, 20));
        actualImageHeightPixels.setEditable(false);
        imageWidthPixels.setPreferredSize(new Dimension(40, 20));
        imageWidthPixels.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int width = (Integer) imageWidthPixels.getValue();
                // Example with an 800 by 600 image (ratio 0.75): width 200 gives height ceil(150)
                // = 150, capped at the maximum size; the height listener then finds the guard
                // false and does nothing.
                if (sizeChanged) {
                    sizeChanged = false;
                    int height = (int) Math.ceil(width * aspectRatio);
                    if (height > maximumImageSize) {
                        height = maximumImageSize;
                    }
                    imageHeightPixels.setValue(new Integer(height));
                    scaleImage(width, height);
                    sizeChanged = true;
                }
            }
        });
        imageHeightPixels.setPreferredSize(new Dimension(40, 20));
        imageHeightPixels.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int height = (Integer) imageHeightPixels.getValue();
                if (sizeChanged) {
                    sizeChanged = false;
                    // Inverse of the width rule: height 150 on an 800 by 600 image gives width
                    // ceil(150 / 0.75) = 200, capped at the maximum size.
                    int width = (int) Math.ceil(height / aspectRatio);
                    if (width > maximumImageSize) {
                        width = maximumImageSize;
                    }
                    imageWidthPixels.setValue(new Integer(width));
                    scaleImage(width, height);
                    sizeChanged = true;
                }
            }
        });

        // Setup image panel.
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel.setVerticalAlignment(SwingConstants.CENTER);
        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.add(imageLabel, BorderLayout.CENTER);
        imagePanel.setBackground(Color.white);
        imagePanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel imageWidthPixelsLabel = new JLabel("  Width: ");
        imageWidthPixelsLabel.setLabelFor(imageWidthPixels);
        imageWidthPixelsLabel.setDisplayedMnemonic('W');
        JLabel imageHeightPixelsLabel = new JLabel("  Height: ");
        imageHeightPixelsLabel.setLabelFor(imageHeightPixels);
        imageHeightPixelsLabel.setDisplayedMnemonic('H');

        // Setup actual size panel.
        JPanel actualSizePanel = new JPanel();
        actualSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        actualSizePanel.add(new JLabel("  Width: "));
        actualSizePanel.add(actualImageWidthPixels);
        actualSizePanel.add(new JLabel("  x  "));
        actualSizePanel.add(new JLabel("  Height: "));
        actualSizePanel.add(actualImageHeightPixels);
        actualSizePanel.setBorder(new TitledBorder("Actual image size"));

        // Setup pixel panel.
        JPanel pixelPanel = new JPanel();
        pixelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pixelPanel.add(imageWidthPixelsLabel);
        pixelPanel.add(imageWidthPixels);
        pixelPanel.add(new JLabel("  x  "));
        pixelPanel.add(imageHeightPixelsLabel);
        pixelPanel.add(imageHeightPixels);
        pixelPanel.setBorder(new TitledBorder("Scaled image size"));

        // Setup control panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 5, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.NORTH);

        // Setup options panel.
        Box scaleBox = Box.createVerticalBox();
        scaleBox.add(actualSizePanel);
        scaleBox.add(pixelPanel);
        scaleBox.setBorder(new EmptyBorder(10, 0, 0, 0));
        JPanel imageDetailPanel = new JPanel();
        imageDetailPanel.setLayout(new BorderLayout());
        imageDetailPanel.add(imagePanel, BorderLayout.CENTER);
        imageDetailPanel.add(scaleBox, BorderLayout.SOUTH);

        // Setup main panel.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(imageDetailPanel, BorderLayout.CENTER);
        panel.add(controlPanel, BorderLayout.EAST);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        return panel;
    }

    // Scale image to input dimensions.
    private void scaleImage(int imageWidth, int imageHeight) {
        // A new image is created from the file on every call, so each resize reloads from disk
        // rather than rescaling a previous result.
        image = Toolkit.getDefaultToolkit().createImage(imageFile.getPath());
        // With positive sizes, asking for the height registers an imageObserver, which builds and
        // shows the thumbnail once loading completes; for zero sizes no observer is attached.
        if (imageWidth > 0 && imageHeight > 0) {
            image.getHeight(new imageObserver(imageWidth, imageHeight));
        }
        // Blocks until the image has loaded so init can read its real width and height; an
        // interrupt is ignored and the wait simply ends.
        MediaTracker mt = new MediaTracker(imageScaleDialog);
        mt.addImage(image, 0);

        // Load the image
        try {
            mt.waitForID(0);
        } catch (InterruptedException ie) {
        }

        // Display the image initially.
        if (imageWidth == 0 && imageHeight == 0) {
            // Only the setupPanel call passes 0 by 0, and there the unscaled image becomes the
            // icon directly.
            imageLabel.setIcon(new ImageIcon(image));
        }
    }

    // Initialise the dialog.
    private void init() {
        // Relies on the image having been loaded by the earlier scaleImage(0, 0) call.
        double ht = new Double(image.getHeight(null));
        double wd = new Double(image.getWidth(null));
        aspectRatio = ht / wd;

        int width = image.getWidth(null);
        int height = image.getHeight(null);
        actualImageWidthPixels.setText("" + width);
        actualImageHeightPixels.setText("" + height);

        // Scale image to max dimensions.
        int maxHeight = 0;
        int maxWidth = 0;
        // Each side is first capped at the maximum on its own, then the branch below recomputes
        // the shorter side from the longer one so the pair keeps the ratio. Example: a 1000 by 500
        // image with maximum 200 has ratio 0.5, caps to 200 by 200, then the landscape branch sets
        // maxHeight to ceil(200 * 0.5) = 100.
        if (height > maximumImageSize) {
            maxHeight = maximumImageSize;
        } else {
            maxHeight = height;
        }
        if (width > maximumImageSize) {
            maxWidth = maximumImageSize;
        } else {
            maxWidth = width;
        }
        if (image.getHeight(null) > image.getWidth(null)) {
            maxWidth = (int) Math.ceil(maxHeight / aspectRatio);
            // Re-caps the recomputed width at the maximum or at the actual width when rounding
            // pushes it past either.
            if (width > maximumImageSize && maxWidth > maximumImageSize) {
                maxWidth = maximumImageSize;
            }
            if (maximumImageSize > width && maxWidth > width) {
                maxWidth = width;
            }
        } else {
            maxHeight = (int) Math.ceil(maxWidth * aspectRatio);
            // Same re-capping for the recomputed height.
            if (height > maximumImageSize && maxHeight > maximumImageSize) {
                maxHeight = maximumImageSize;
            }
            if (maximumImageSize > height && maxHeight > height) {
                maxHeight = height;
            }
        }

        // Maximum dimensions have either been set or they remain the same as the actual image.
        // Now calculate the other non-zero dimension.
        // Set min.
        int minHeight = 0;
        int minWidth = 0;
        // The shorter side's minimum is 1 and the longer side's follows from the ratio; for 1000
        // by 500 that gives minimum height 1 and minimum width ceil(1 / 0.5) = 2.
        if (height > width) {
            minWidth = 1;
            minHeight = (int) Math.ceil(minWidth * aspectRatio);
        } else {
            minHeight = 1;
            minWidth = (int) Math.ceil(minHeight / aspectRatio);
        }

        // Set current width ad height to equal image or maximum dimension.
        if (width > maxWidth) {
            // An oversize image starts at the maximum box: for 1000 by 500 with maximum 200 the
            // width becomes 200 and the height ceil(200 * 0.5) = 100, so the second check is not
            // taken. Images already within the limits keep their actual size.
            width = maxWidth;
            height = (int) Math.ceil(width * aspectRatio);
            if (height > maximumImageSize) {
                height = maximumImageSize;
            }
        }
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) Math.ceil(height / aspectRatio);
            if (width > maximumImageSize) {
                width = maximumImageSize;
            }
        }

        // Update spinner models.
        Integer step = new Integer(1);
        Integer min = new Integer(minWidth);
        Integer max = new Integer(maxWidth);
        Integer value = new Integer(width);
        imageWidthPixelsModel = new SpinnerNumberModel(value, min, max, step);
        imageWidthPixels.setModel(imageWidthPixelsModel);

        min = new Integer(minHeight);
        max = new Integer(maxHeight);
        value = new Integer(height);
        imageHeightPixelsModel = new SpinnerNumberModel(value, min, max, step);
        imageHeightPixels.setModel(imageHeightPixelsModel);

        // Shows the starting thumbnail; the full-size icon set earlier stays until the observer
        // replaces it.
        scaleImage(width, height);
    }

    private void cancelAction() {
        // Disposing ends the modal setVisible call in getScale, which then returns this flag.
        returnValue = false;
        imageScaleDialog.dispose();
    }

    private void okayAction() {
        // Disposing ends the modal setVisible call in getScale, which then returns true.
        returnValue = true;
        imageScaleDialog.dispose();
    }

    /**
     * Set the image's size (width & height).
     *
     * @param currentImageSize The size (width & height) of the image.
     */
    public void setImageSize(int currentImageSize) {
        this.currentImageSize = currentImageSize;
        // Only a positive size has effect. The longer side of the actual image is reduced to the
        // given size if it is larger, never enlarged, and the other side follows from the ratio;
        // for 800 by 600 with size 400 that gives 400 by ceil(400 * 0.75) = 300.
        if (this.currentImageSize > 0) {
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            if (width > height) {
                if (this.currentImageSize < width) {
                    width = this.currentImageSize;
                }
                height = (int) Math.ceil(width * aspectRatio);
            } else {
                if (this.currentImageSize < height) {
                    height = this.currentImageSize;
                }
                width = (int) Math.ceil(height / aspectRatio);
            }
            // Setting the width runs its change listener, which already sets the height and
            // reloads the thumbnail before the height is set here.
            imageWidthPixels.setValue(new Integer(width));
            imageHeightPixels.setValue(new Integer(height));
        }
    }

    /**
     * The newly set image size (width & height).
     *
     * @return The size (width & height) of the image.
     */
    public int getImageSize() {
        // Returns the longer of the two chosen sides; equal sides return that shared value.
        int width = (Integer) imageWidthPixels.getValue();
        int height = (Integer) imageHeightPixels.getValue();
        if (width > height) {
            return width;
        } else {
            return height;
        }
    }

    public boolean getScale() {
        // The dialog is modal, so this blocks until Okay or Cancel disposes it; closing through
        // the window's close control sets nothing, leaving false unless Okay was pressed on an
        // earlier showing.
        imageScaleDialog.setVisible(true);
        return (returnValue);
    }

    /**
     * Observer attached by scaleImage that waits for the full image and then shows a smoothly
     * scaled copy sized from the requested width and height.
     */
    class imageObserver implements ImageObserver {
        int imageWidth = 100;
        int imageHeight = 100;

        imageObserver(int imageWidth, int imageHeight) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // Acts only when infoflags equals ALLBITS exactly, then recomputes the shorter side
            // from the requested longer side and the loaded size: a 600 by 800 image asked for
            // height 400 gets width round(400 / 800 * 600) = 300. Square images keep both
            // requested values. Returning false stops further updates; true keeps them coming.
            if (infoflags == ALLBITS) {
                if (height > width) {
                    Double calcWidth = new Double(Math.round((double) imageHeight / height * width));
                    imageWidth = calcWidth.intValue();
                } else if (height < width) {
                    Double calcHeight = new Double(Math.round((double) imageWidth / width * height));
                    imageHeight = calcHeight.intValue();
                }
                thumbnailImage = img.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
                imageLabel.setIcon(new ImageIcon(thumbnailImage));
                return false;
            }
            return true;
        }
    }
}
