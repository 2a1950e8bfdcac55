/*
 * Wraps a Swing file chooser in a modal dialog for picking one image, with an optional alt-text
 * field and an optional Scale button. The constructor stores its options, then createDialog builds
 * the dialog through setupPanel and centres it on the screen. A caller usually presets the
 * directory or file, then calls selectFile, which shows the dialog and returns the filesSelected
 * flag. The caller then reads getSelectedFile, getAltText and getImageSize. The Ok and Cancel
 * buttons set that flag before disposing of the dialog, and currentImageSize keeps a chosen scale
 * size between Scale presses and between calls.
 */
package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImageFileChooser
{
	/**
	 * Owner of the dialog; createDialog creates one only when this is a JFrame or an EscapeDialog.
	 */
	private Object parent;
	private String dialogTitle;

	private boolean includeAltText;

	private boolean XPLookAndFeel;
	private boolean enableImageScaling;
	private int maximumImageSize;
	/**
	 * Image size chosen through the Scale button; zero means none has been chosen yet, so
	 * GetImageScale is not given a starting size.
	 */
	private int currentImageSize =  0;

	private JLabel altTextLabel = new JLabel("Alt text:");
	private JTextField altText = new JTextField();

	private JFileChooser imageFiles = new JFileChooser();

	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JButton scale = new JButton("Scale");

	private EscapeDialog imageChooserDialog;

	/**
	 * Set by okayAction or cancelAction and returned by selectFile.
	 */
	private boolean filesSelected = false;

	public ImageFileChooser(Object parent, String dialogTitle, boolean includeAltText, boolean XPLookAndFeel, boolean enableImageScaling, int maximumImageSize)
	{
		this.parent = parent;
		this.dialogTitle = dialogTitle;
		this.includeAltText = includeAltText;

		this.XPLookAndFeel = XPLookAndFeel;
		this.enableImageScaling = enableImageScaling;
		this.maximumImageSize  = maximumImageSize;

		// The dialog is built once here and reused by every selectFile call, so the option fields
		// must already be set at this point.
		createDialog();
		init();
	}

	private void createDialog()
	{
		if (parent instanceof JFrame)
		{
			imageChooserDialog = new EscapeDialog((JFrame) parent, dialogTitle, true);
		}
		if (parent instanceof EscapeDialog)
		{
			imageChooserDialog = new EscapeDialog((EscapeDialog) parent, dialogTitle, true);
		}

		// Moves focus to the alt-text field when the dialog opens, so typing goes there rather
		// than to the file list; this happens only when that field is shown.
		imageChooserDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				if(includeAltText)
				{
					altText.requestFocus();
				}
			}
			public void windowClosing(WindowEvent e)
			{

			}
		});

		imageChooserDialog.getContentPane().setLayout(new BorderLayout());
		imageChooserDialog.getContentPane().add(setupPanel(), BorderLayout.CENTER);

		// pack sizes the dialog to its contents before that size is read for centring.
		imageChooserDialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = imageChooserDialog.getSize();

		// The clamped size is used only to work out the location, and the dialog keeps its packed
		// size. For example, on a 1024x768 screen a 900x800 dialog is treated as 900x384 and
		// placed at (62, 192).
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		imageChooserDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	}

	private JPanel setupPanel()
	{
		imageFiles.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// The chooser's own approve and cancel buttons are hidden, so a choice is confirmed only
		// through the dialog's Ok button and okayAction.
		imageFiles.setControlButtonsAreShown(false);
		imageFiles.setFileFilter(new ImageFileFilter());

		imageFiles.setMultiSelectionEnabled(false);

		imageFiles.setAccessory(new ImagePreview(imageFiles));

		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				okayAction();
			}
		});
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancelAction();
			}
		});

		scale.setMnemonic('S');
		scale.setToolTipText("Scale (re-size) the image");
		scale.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				scaleAction();
			}
		});
		// When scaling is disabled, the button still takes its grid cell but is not shown.
		scale.setVisible(enableImageScaling);

		altTextLabel.setLabelFor(altText);
		altTextLabel.setDisplayedMnemonic('A');

		JPanel buttonPanel = new JPanel();
		// Three rows with as many columns as needed stack Ok, Cancel and Scale vertically with
		// 5-pixel gaps.
		buttonPanel.setLayout(new GridLayout(3, 0, 5, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		buttonPanel.add(scale);
		buttonPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

		JPanel altTextLabelPanel = new JPanel();
		// The XP setting uses a 45-pixel gap and a 58-pixel left border. Otherwise the gap is 12
		// pixels and a blank label pads the label's column.
		if(XPLookAndFeel)
		{
			altTextLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 45, 0));
		} else
		{
			altTextLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 12, 0));
		}
		altTextLabelPanel.add(altTextLabel);
		if(!XPLookAndFeel)
		{
			altTextLabelPanel.add(new JLabel("       "));
		}

		JPanel altTextPanel = new JPanel();
		altTextPanel.setLayout(new BorderLayout());
		altTextPanel.add(altTextLabelPanel, BorderLayout.WEST);
		altTextPanel.add(altText, BorderLayout.CENTER);
		if(XPLookAndFeel)
		{
			altTextPanel.setBorder(new EmptyBorder(0, 58, 0, 90));
		} else
		{
			altTextPanel.setBorder(new EmptyBorder(0, 0, 0, 85));
		}

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(imageFiles, BorderLayout.CENTER);
		panel.add(controlPanel, BorderLayout.EAST);
		// The alt-text row is always built but is added only when requested; getAltText still
		// returns whatever setAltText stored.
		if(includeAltText)
		{
			panel.add(altTextPanel, BorderLayout.SOUTH);
		}
		panel.setBorder(new EmptyBorder(0,0,5,10));

		return panel;
	}

	private void init()
	{
	}

	/**
	 * Clearing the flag makes selectFile report that no file was chosen.
	 */
	private void cancelAction()
	{
		filesSelected = false;

		imageChooserDialog.dispose();
	}

	private void okayAction()
	{
		filesSelected = true;

		imageChooserDialog.dispose();
	}

	/**
	 * Opens the scaling dialog for the currently selected file, starting from any earlier size.
	 * The new size is kept only when getScale returns true; otherwise the previous value stays.
	 */
	private void scaleAction()
	{
		GetImageScale getImageScale = new GetImageScale(imageChooserDialog, getSelectedFile(), maximumImageSize);
		if(currentImageSize > 0)
		{
			getImageScale.setImageSize(currentImageSize);
		}
		if(getImageScale.getScale())
		{
			currentImageSize = getImageScale.getImageSize();
		}
	}

	/**
	 * Resets the flag so that an Ok from an earlier call is not reported again, then shows the
	 * modal dialog and returns the flag set by the button that closed it.
	 */
	public boolean selectFile()
	{
		filesSelected = false;
		imageChooserDialog.setVisible(true);

		return filesSelected;
	}

	public void setMultiSelectionEnabled(boolean enabled)
	{
		imageFiles.setMultiSelectionEnabled(enabled);
	}

	public void ensureFileIsVisible(File f)
	{
		imageFiles.ensureFileIsVisible(f);
	}

	public void setSelectedFile(File f)
	{
		imageFiles.setSelectedFile(f);
	}

	public void setCurrentDirectory(File dir)
	{
		imageFiles.setCurrentDirectory(dir);
	}

	public File getSelectedFile()
	{
		return imageFiles.getSelectedFile();
	}

	public File[] getSelectedFiles()
	{
		return imageFiles.getSelectedFiles();
	}

	public File getCurrentDirectory()
	{
		return imageFiles.getCurrentDirectory();
	}

	public void setAltText(String t)
	{
		altText.setText(t);
	}

	public String getAltText()
	{
		return altText.getText();
	}

	/**
	 * Sets the size the next Scale press starts from; a value of zero or less is not passed on to
	 * GetImageScale.
	 */
	public void setImageSize(int currentImageSize)
	{
		this.currentImageSize = currentImageSize;
	}

	public int getImageSize()
	{
		return currentImageSize;
	}
}
