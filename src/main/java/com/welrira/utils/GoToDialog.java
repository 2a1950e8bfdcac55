package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A "Goto" dialog for choosing a parameter and the value to go to.
 */
public class GoToDialog  {

    // Reference to the owner of this dialog.
    private JFrame parent;

    /**
     * Parallel to goToParameterPrompts: entry i is shown with prompt i. Index 0 of the prompts is
     * always read, so both arrays need at least one entry.
     */
    private String[] goToParameters;

    private String[] goToParameterPrompts;

    /**
     * 0 = cancelled, closed or empty value; 1 = non-empty value okayed.
     */
    private int returnValue = 0;

    private EscapeDialog dialog;

    // Controls.
    private JButton okayButton;

    private JButton cancelButton;

    private JList goToList;

    private JLabel promptLabel;

    private JTextField goToValue = new JTextField(15);

   /**
     * Constructor.
     *
     * @param parent The frame calling this dialog.
     *
     * @param goToParameters The parameter names that entries as searched by (i.e. "Customer",
     * "Policy", "Personnel Number", etc.)
     *
     * @param goToParameterPrompts The prompt for the parameter values (i.e. an instance of "Customer"
     * is "Customer ID", an instance of "Policy" is "Policy Number", an instance of  "Personnel Number"
     * is "Employee No.", etc.)
     */
    public GoToDialog(JFrame parent, String[] goToParameters, String[] goToParameterPrompts) {
        this.parent = parent;
        this.goToParameters = goToParameters;
        this.goToParameterPrompts = goToParameterPrompts;
    }

    /**
     * Get the option selected by the user.
     *
     * @return int An integer indicating what the user selected, the values are:
     *
     *  0  -   User selected the cancel button, or okayed an empty value.
     *  1  -   User okayed a non-empty parameter value.
     */
    public int getGoToOption() {
        // Reset first so that closing the window, which sets nothing, reports 0. createDialog
        // blocks until the modal dialog is disposed.
        setValue(0);
        createDialog();
        return getValue();
    }

    // Display the dialog.
    private void createDialog() {
        dialog = new EscapeDialog(this.parent, "Go To", true);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                goToValue.requestFocus();
            }
        });
        JPanel optionsPanel = createOptionsPanel();
        dialog.getContentPane().add(optionsPanel, BorderLayout.CENTER);
        dialog.pack();
        // parent must not be null; its position is used to centre the dialog over it.
        Point point = parent.getLocation();
        int frameHeight = parent.getHeight();
        int frameWidth = parent.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Example: an 800-wide frame and a 300-wide dialog give an offset of 250.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    // Creates the options panel, this has a number of components
    // for the user to choose the parameter and value to go to.
    private JPanel createOptionsPanel() {

        // Ok/Cancel buttons
        okayButton = new JButton("Ok");
        okayButton.setMnemonic('O');
        okayButton.setMaximumSize(new Dimension(92, 25));
        okayButton.setPreferredSize(new Dimension(92, 25));
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.setMaximumSize(new Dimension(92, 25));
        cancelButton.setPreferredSize(new Dimension(92, 25));
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only an exactly empty field gives 0. The test uses the raw text, while
                // getGoToValue returns it trimmed.
                if (goToValue.getText().equals("")) {
                    setValue(0);
                } else {
                    setValue(1);
                }
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue(0);
                dialog.dispose();
            }
        });

        goToList = new JList<>(goToParameters);
        goToList.setPreferredSize(new java.awt.Dimension(100, 30));
        goToList.setVisibleRowCount(5);
        // Selected before the listener is added, so the listener does not run while promptLabel is
        // still null.
        goToList.setSelectedIndex(0);
        goToList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane goToListPane = new JScrollPane(goToList);
        // Keeps the prompt matched to the chosen parameter and sends focus back to the value
        // field.
        goToList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                promptLabel.setText("Enter " + goToParameterPrompts[goToList.getSelectedIndex()] + ":");
                goToValue.requestFocus();
            }
        });
        JLabel goToLabel = new JLabel("Go to what:");
        promptLabel = new JLabel("Enter " + goToParameterPrompts[0] + ":");

        // Panels for buttons.
        JPanel controlPanel = new JPanel();
        // Two rows with any number of columns, so Ok sits above Cancel.
        controlPanel.setLayout(new GridLayout(2, 0, 5, 5));
        controlPanel.add(okayButton);
        controlPanel.add(cancelButton);

        // Parameters panel.
        JPanel parameterPanel = new JPanel();
        GridBagLayout parameterLayout = new GridBagLayout();
        GridBagConstraints parameterConstraints = new GridBagConstraints();
        parameterPanel.setLayout(parameterLayout);
        parameterConstraints.anchor = GridBagConstraints.NORTHWEST;
        // REMAINDER ends the row, so the label sits above the list.
        parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
        parameterLayout.setConstraints(goToLabel, parameterConstraints);
        parameterPanel.add(goToLabel);
        parameterLayout.setConstraints(goToListPane, parameterConstraints);
        parameterPanel.add(goToListPane);

        // Search value panel.
        JPanel valuePanel = new JPanel();
        GridBagLayout valueLayout = new GridBagLayout();
        GridBagConstraints valueConstraints = new GridBagConstraints();
        valuePanel.setLayout(valueLayout);
        valueConstraints.anchor = GridBagConstraints.NORTHWEST;
        valueConstraints.gridwidth = GridBagConstraints.REMAINDER;
        valueLayout.setConstraints(promptLabel, valueConstraints);
        valuePanel.add(promptLabel);
        valueLayout.setConstraints(goToValue, valueConstraints);
        valuePanel.add(goToValue);

        // Options panel.
        JPanel optionsPanel = new JPanel();
        GridBagLayout optionsLayout = new GridBagLayout();
        GridBagConstraints optionsConstraints = new GridBagConstraints();
        optionsPanel.setLayout(optionsLayout);
        optionsConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        optionsConstraints.insets = new Insets(5, 10, 5, 10);
        optionsLayout.setConstraints(parameterPanel, optionsConstraints);
        optionsPanel.add(parameterPanel);
        optionsLayout.setConstraints(valuePanel, optionsConstraints);
        optionsPanel.add(valuePanel);
        // Set only after the first two panels, so those share a row and the buttons end it.
        optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        optionsLayout.setConstraints(controlPanel, optionsConstraints);
        optionsPanel.add(controlPanel);

        return optionsPanel;
    }

    private void setValue(int value) {
        this.returnValue = value;
    }

    private int getValue() {
        return this.returnValue;
    }


    /**
     * Return the index for the parameter to go to.
     *
     * @return int The index of the go to parameter.
     */
    public int getGoToParameter() {
        // Valid only after getGoToOption has built the dialog. The index matches the
        // goToParameters array.
        return goToList.getSelectedIndex();
    }


    /**
     * The value of the go to parameter to go to.
     *
     * @return String The value to go to.
     */
    public String getGoToValue() {
        // Leading and trailing spaces are removed.
        return goToValue.getText().trim();
    }
}
