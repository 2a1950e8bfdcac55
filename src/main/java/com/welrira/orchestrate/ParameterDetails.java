/*
 * Lets the user view and edit the program-wide display settings for dates, times and money
 * amounts, and stores them in the row of tblSystemParameters whose ID is 1. The constructor builds
 * the controls and wires listeners, so that changing a delimiter, separator, flag, symbol or
 * decimal count regenerates the sample date lists or the two sample amounts. The
 * ApplicationScreenInterface methods handle persistence. init loads the row through find, clear
 * falls back to the values held in Params, modified compares the screen with the stored row, and
 * save writes an insert or update and then copies the new settings into Params for the rest of the
 * program. The selected list indices are kept in two int fields so that list rebuilds can restore
 * them.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.DateField;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.FormattedTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;



class ParameterDetails extends    JPanel
                       implements ApplicationScreenInterface
{
  /**
   * The index of the chosen entry, 0 or 1, is what gets stored as DateInputFormat; save and
   * modified use the selected index, not the text.
   */
  private String[] dateInputFormats        = {"DMY", "MDY"};
  /**
   * Only the first character of the chosen entry is ever used, so the first entry supplies a space
   * as the delimiter.
   */
  private String[] dateDelimiters          = {" "  ,  "-",  "/",  "."};
  private String[] timeDelimiters          = {" "  ,  ":",  "."};
  /**
   * The group and decimal separator choices are independent combos; setupAmounts and save each
   * take the first character of the selected string.
   */
  private String[] amountGroupDelimiters   = {","  ,  "."};
  private String[] amountDecimalDelimiters = {"."  , "," };
  private JComboBox     dateInputFormat        = new JComboBox(dateInputFormats);
  private JComboBox     dateDelimiter          = new JComboBox(dateDelimiters);
  private JComboBox     timeDelimiter          = new JComboBox(timeDelimiters);
  /**
   * Filled by setupDateFormat with twelve renderings of today's date; the row index is the format
   * code stored in the DateFormat column.
   */
  private JList         dateFormat             = new JList();
  /**
   * Filled by setupDateTimeFormat with twenty-four renderings of the current time; the row index
   * is the code stored in DateTimeFormat.
   */
  private JList         dateTimeFormat         = new JList();
  private JScrollPane   dateFormatPane         = new JScrollPane(dateFormat);
  private JScrollPane   dateTimeFormatPane     = new JScrollPane(dateTimeFormat);
  private JComboBox     amountGroupDelimiter   = new JComboBox(amountGroupDelimiters);
  private JComboBox     amountDecimalDelimiter = new JComboBox(amountDecimalDelimiters);
  /**
   * Entry 0 of Params.amountCurrencySymbols acts as the no-symbol choice: setupAmounts and save
   * show a symbol only when the selected index is above 0.
   */
  private JComboBox     amountCurrencySymbol   = new JComboBox(Params.amountCurrencySymbols);
  private FormattedTextField currencyCode      = new FormattedTextField(4);
  private JCheckBox     showGroupDelimiter     = new JCheckBox("Use thousands separator", true);
  private JCheckBox     showNegativeInRed      = new JCheckBox("Show negative amounts in red");
  /**
   * Read-only preview fields that display 1234.56 and -1234.56 in the format built by
   * setupAmounts; they are created in setupFields.
   */
  private AmountField   positiveAmount;
  private AmountField   negativeAmount;
  private Integer       value                  = new Integer(2); // Default number of decimal places
  /**
   * With the value above, the spinner runs from 0 to 10 decimal places in steps of 1 and starts at
   * 2.
   */
  private Integer       min                    = new Integer(0);
  private Integer       max                    = new Integer(10);
  private Integer       step                   = new Integer(1);
  private SpinnerNumberModel decimalPlacesModel = new SpinnerNumberModel(value, min, max, step);
  private JSpinner      decimalPlaces          = new JSpinner(decimalPlacesModel);
  /**
   * The last non-negative selection in the date list. setListData clears the list's selection, so
   * the list listener ignores the resulting -1 and the rebuild reselects this index instead.
   */
  private int           selectedDateFormat     = 0;
  private int           selectedDateTimeFormat = 0;
  /**
   * Shared by find and save for their queries, while modified reads through its own local result
   * set.
   */
  private ResultSet     resultSet              = null;



  // CONSTRUCTORS
  //||||||||||||||
  ParameterDetails()
  {
    // The fields must exist and hold their sample data before setupPanel places them, and
    // setupFields also reads the saved format indices from Params.
    setupFields();
    JPanel parameterPanel = setupPanel();

    // The 60-pixel strut moves the parameter panel down from the top, and the zero-gap centred
    // FlowLayout centres it horizontally.
    Box workBox = Box.createVerticalBox();
    workBox.add(Box.createVerticalStrut(60));
    workBox.add(parameterPanel);

    setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    add(workBox);
    // Passing null removes any focus traversal policy set directly on the shared frame, so its tab
    // order follows the policy it inherits.
    Params.frame.setFocusTraversalPolicy(null);
  } // end of ParameterDetails()



  // METHODS
  //|||||||||

  //=======================================================================================
  //    Setup the fields
  //=======================================================================================
  private void setupFields()
  {
    // Created here, not at declaration, and before setupAmounts is called further down, which
    // writes a format and sample amount into both.
    positiveAmount = new AmountField(10);
    negativeAmount = new AmountField(10);

    dateFormatPane.setBorder(new TitledBorder("Date format"));
    dateTimeFormatPane.setBorder(new TitledBorder("Date-time format"));
    dateFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    dateTimeFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    dateFormat.setVisibleRowCount(10);
    dateTimeFormat.setVisibleRowCount(10);
    // FlowLayout gives components their preferred size, so these dimensions fix the combo widths
    // in the delimiter and amount rows.
    dateInputFormat.setPreferredSize(new Dimension(55, 20));
    dateDelimiter.setPreferredSize(new Dimension(35, 20));
    timeDelimiter.setPreferredSize(new Dimension(35, 20));
    amountGroupDelimiter.setPreferredSize(new Dimension(35, 20));
    amountDecimalDelimiter.setPreferredSize(new Dimension(35, 20));
    amountCurrencySymbol.setPreferredSize(new Dimension(35, 20));
    // A non-editable combo accepts only items in its own list: setSelectedItem with an unknown
    // value leaves the current selection unchanged, which matters when find or clear loads a
    // stored character.
    dateInputFormat.setEditable(false);
    dateDelimiter.setEditable(false);
    timeDelimiter.setEditable(false);
    amountGroupDelimiter.setEditable(false);
    amountDecimalDelimiter.setEditable(false);
    amountCurrencySymbol.setEditable(false);
    dateInputFormat.setBackground(Color.white);
    dateDelimiter.setBackground(Color.white);
    timeDelimiter.setBackground(Color.white);
    amountGroupDelimiter.setBackground(Color.white);
    amountDecimalDelimiter.setBackground(Color.white);
    amountCurrencySymbol.setBackground(Color.white);
    dateInputFormat.setFont(dateInputFormat.getFont().deriveFont(Font.PLAIN));
    dateDelimiter.setFont(dateDelimiter.getFont().deriveFont(Font.PLAIN));
    timeDelimiter.setFont(timeDelimiter.getFont().deriveFont(Font.PLAIN));
    amountGroupDelimiter.setFont(amountGroupDelimiter.getFont().deriveFont(Font.PLAIN));
    amountDecimalDelimiter.setFont(amountDecimalDelimiter.getFont().deriveFont(Font.PLAIN));
    amountCurrencySymbol.setFont(amountCurrencySymbol.getFont().deriveFont(Font.PLAIN));
    currencyCode.setFormatStyle((byte)0);
    // Must be set before setupDateFormat and setupDateTimeFormat below, because they select these
    // indices after filling the lists.
    selectedDateFormat = Params.dateFormat;
    selectedDateTimeFormat = Params.dateTimeFormat;

    showGroupDelimiter.setForeground(Params.labelColour);
    showNegativeInRed.setForeground(Params.labelColour);
    positiveAmount.setEditable(false);
    negativeAmount.setEditable(false);

    // Fills both sample lists and the sample amounts once before any listener is attached, so
    // these first fills trigger no listener.
    setupDateFormat();
    setupDateTimeFormat();
    setupAmounts();

    // The date delimiter appears in both the date and the date-time samples, so both lists are
    // rebuilt; the time delimiter below affects only the date-time list.
    dateDelimiter.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupDateFormat();
          setupDateTimeFormat();
      }});

    timeDelimiter.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupDateTimeFormat();
      }});

    // Only non-negative indices are recorded, because the -1 reported while setListData replaces
    // the contents would otherwise overwrite the remembered choice before the rebuild reselects
    // it.
    dateFormat.addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent lse) {
          if(dateFormat.getSelectedIndex() >= 0)
          {
            selectedDateFormat = dateFormat.getSelectedIndex();
          } // end of if(dateFormat.getSelectedIndex() >= 0)
      }});

    dateTimeFormat.addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent lse) {
          if(dateTimeFormat.getSelectedIndex() >= 0)
          {
            selectedDateTimeFormat = dateTimeFormat.getSelectedIndex();
          } // end of if(dateTimeFormat.getSelectedIndex() >= 0)
      }});

    // Each control that affects the preview rebuilds it; the currency code field has no listener
    // because the sample amounts do not use it.
    amountGroupDelimiter.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupAmounts();
      }});

    amountDecimalDelimiter.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupAmounts();
      }});

    showGroupDelimiter.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupAmounts();
      }});

    showNegativeInRed.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupAmounts();
      }});

    amountCurrencySymbol.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setupAmounts();
      }});

    // The spinner reports through a ChangeListener rather than an ActionListener; a step from 2 to
    // 3, for example, rebuilds the pattern with three decimal zeros.
    decimalPlaces.addChangeListener(
      new ChangeListener() {
        public void stateChanged(ChangeEvent ce) {
          setupAmounts();
      }});

  } // end of setupFields()




  //=======================================================================================
  //    Setup the panel
  //=======================================================================================
  private JPanel setupPanel()
  {
    // Each section is built in its own method and given a raised bevel border with a title here.
    JPanel dateTimePanel = setupDateTimePanel();
    dateTimePanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Date & Time Format"));
    JPanel amountPanel = setupAmountPanel();
    amountPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Amount Format"));

    // Add the components to the data panel
    JPanel parameterPanel = new JPanel();
    GridBagLayout parameterLayout = new GridBagLayout();
    GridBagConstraints parameterConstraints = new GridBagConstraints();
    parameterPanel.setLayout(parameterLayout);

    // Date and time format
    parameterConstraints.anchor = GridBagConstraints.NORTHWEST;
    // The default constraints leave gridx and gridy RELATIVE, so the next panel added goes to the
    // right of this one on the same row; the insets leave 20 pixels to the left of and below each
    // panel.
    parameterConstraints.insets = new Insets(0, 20, 20, 0);
    parameterLayout.setConstraints(dateTimePanel, parameterConstraints);
    parameterPanel.add(dateTimePanel);

    // Amount format
    parameterConstraints.anchor = GridBagConstraints.NORTHWEST;
    // The NORTHWEST anchor keeps the shorter of the two panels pinned to the top of the shared
    // row.
    parameterConstraints.insets = new Insets(0, 20, 20, 0);
    parameterLayout.setConstraints(amountPanel, parameterConstraints);
    parameterPanel.add(amountPanel);

    return parameterPanel;
  } // end of setupPanel()




  //=======================================================================================
  //    Setup the date & time panel
  //=======================================================================================
  private JPanel setupDateTimePanel()
  {
    // The three label and combo pairs sit on one centred row with zero gaps; the leading spaces in
    // the labels separate the pairs.
    JPanel delimiterPanel = new JPanel();
    delimiterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    delimiterPanel.add(new JLabel("Date input format: "));
    delimiterPanel.add(dateInputFormat);
    delimiterPanel.add(new JLabel("     Date delimiter: "));
    delimiterPanel.add(dateDelimiter);
    delimiterPanel.add(new JLabel("     Time delimiter: "));
    delimiterPanel.add(timeDelimiter);

    JPanel formatPanel = new JPanel();
    // With zero rows and two columns GridLayout adds rows as needed, so the two list panes sit
    // side by side with equal widths and a 5-pixel gap.
    formatPanel.setLayout(new GridLayout(0, 2, 5, 0));
    formatPanel.add(dateFormatPane);
    formatPanel.add(dateTimeFormatPane);

    JPanel dateTimePanel = new JPanel();
    Box workBox = Box.createVerticalBox();
    Box delimiterBox = Box.createHorizontalBox();
    Box formatBox = Box.createHorizontalBox();
    delimiterBox.add(delimiterPanel);
    formatBox.add(formatPanel);
    // Stacks the delimiter row above the two format lists with a 16-pixel gap between them.
    workBox.add(delimiterPanel);
    workBox.add(Box.createVerticalStrut(16));
    workBox.add(formatPanel);
    dateTimePanel.add(workBox);

    return dateTimePanel;
  } // end of setupDateTimePanel()




  //=======================================================================================
  //    Setup the Amount panel
  //=======================================================================================
  private JPanel setupAmountPanel()
  {
    // Both columns use eight rows, so each label lines up with the control in the same row of
    // amountFieldPanel; the two check boxes fill rows six and seven of this column and a blank
    // label fills row eight.
    JPanel amountLabelPanel = new JPanel();
    amountLabelPanel.setLayout(new GridLayout(8, 0, 0, 0));
    amountLabelPanel.add(new JLabel("Thousands separator: "));
    amountLabelPanel.add(new JLabel("Decimal separator: "));
    amountLabelPanel.add(new JLabel("Currency symbol: "));
    amountLabelPanel.add(new JLabel("Currency code: "));
    amountLabelPanel.add(new JLabel("Decimal places: "));
    amountLabelPanel.add(showGroupDelimiter);
    amountLabelPanel.add(showNegativeInRed);
    amountLabelPanel.add(new JLabel());

    JPanel amountFieldPanel = new JPanel();
    // The first five rows hold the controls for the five labelled settings, and three blank labels
    // pad it to eight rows. Each control sits in its own left-aligned FlowLayout panel so it keeps
    // its preferred size instead of stretching to fill the grid cell.
    amountFieldPanel.setLayout(new GridLayout(8, 0, 0, 5));
    JPanel groupPanel = new JPanel();
    groupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    groupPanel.add(amountGroupDelimiter);
    amountFieldPanel.add(groupPanel);
    JPanel decimalPanel = new JPanel();
    decimalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    decimalPanel.add(amountDecimalDelimiter);
    amountFieldPanel.add(decimalPanel);
    JPanel currencyPanel = new JPanel();
    currencyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    currencyPanel.add(amountCurrencySymbol);
    amountFieldPanel.add(currencyPanel);
    JPanel currencyCodePanel = new JPanel();
    currencyCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    currencyCodePanel.add(currencyCode);
    amountFieldPanel.add(currencyCodePanel);
    JPanel decimalPlacesPanel = new JPanel();
    decimalPlacesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    decimalPlacesPanel.add(decimalPlaces);
    amountFieldPanel.add(decimalPlacesPanel);
    amountFieldPanel.add(new JLabel());
    amountFieldPanel.add(new JLabel());
    amountFieldPanel.add(new JLabel());

    JPanel amountDetailPanel = new JPanel();
    // Places the label column and the control column side by side with a 10-pixel gap.
    amountDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
    amountDetailPanel.add(amountLabelPanel);
    amountDetailPanel.add(amountFieldPanel);

    // The settings go on top, followed by the positive and negative sample rows, each padded by
    // 10-pixel struts at both ends and separated by 5-pixel struts.
    Box amountBox = Box.createVerticalBox();
      Box detailBox = Box.createHorizontalBox();
      Box positiveExampleBox = Box.createHorizontalBox();
      Box negativeExampleBox = Box.createHorizontalBox();
      detailBox.add(amountDetailPanel);
      positiveExampleBox.add(Box.createHorizontalStrut(10));
      positiveExampleBox.add(new JLabel("Positive amount: "));
      positiveExampleBox.add(Box.createHorizontalStrut(7));
      positiveExampleBox.add(positiveAmount);
      positiveExampleBox.add(Box.createHorizontalStrut(10));
      negativeExampleBox.add(Box.createHorizontalStrut(10));
      negativeExampleBox.add(new JLabel("Negative amount: "));
      negativeExampleBox.add(Box.createHorizontalStrut(2));
      negativeExampleBox.add(negativeAmount);
      negativeExampleBox.add(Box.createHorizontalStrut(10));
    amountBox.add(detailBox);
    amountBox.add(positiveExampleBox);
    amountBox.add(Box.createVerticalStrut(5));
    amountBox.add(negativeExampleBox);
    amountBox.add(Box.createVerticalStrut(5));

    JPanel amountPanel = new JPanel();
    amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    amountPanel.add(amountBox);

    return amountPanel;
  } // end of setupAmountPanel()




  //=======================================================================================
  //    Populate a list of date formats
  //=======================================================================================
  private void setupDateFormat()
  {
    // Renders today's date in each of the twelve display formats and lists the results, so list
    // row i shows format code i.
    String[] formats = new String[12];
    // One DateField is reused: each pass sets the format first and then the date, so getText
    // returns the date in that pass's format.
    DateField date = new DateField();
    for(byte i=0; i < 12; i++)
    {
      // Only the first character of the selected delimiter string is passed, for example '-' from
      // "-".
      date.setDisplayFormat(i, ((String)dateDelimiter.getSelectedItem()).charAt(0));
      // A failure while setting the date is ignored, so that row shows whatever text the field
      // holds at that point.
      try{date.setDate(Params.getCurrentDate());}catch(Exception ex){}
      formats[i] = date.getText();
    } // end of for(byte i=0; i < 12; i++)

    dateFormat.setListData(formats);
    // Reselects the remembered format after setListData cleared the selection; JList ignores an
    // index at or beyond the list size, which leaves nothing selected.
    dateFormat.setSelectedIndex(selectedDateFormat);
    dateFormat.ensureIndexIsVisible(selectedDateFormat);
  } // end of setupDateFormat()




  //=======================================================================================
  //    Populate a list of date-time formats
  //=======================================================================================
  private void setupDateTimeFormat()
  {
    // Uses the same approach as setupDateFormat, but with twenty-four formats, each given both the
    // date and time delimiter characters and the current time from Params.
    String[] formats = new String[24];
    DateTimeField dateTime = new DateTimeField();
    for(byte i=0; i < 24; i++)
    {
      dateTime.setDisplayFormat(i,
                                ((String)dateDelimiter.getSelectedItem()).charAt(0),
                                ((String)timeDelimiter.getSelectedItem()).charAt(0));
      try{dateTime.setDateTime(Params.getCurrentTime());}catch(Exception ex){}
      formats[i] = dateTime.getText();
    } // end of for(byte i=0; i < 24; i++)

    dateTimeFormat.setListData(formats);
    dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
    dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
  } // end of setupDateTimeFormat()




  //=======================================================================================
  //    Show example amounts in the selected amount format
  //=======================================================================================
  private void setupAmounts()
  {
    // A new format object is built on every call and then adjusted to the screen's choices, so
    // settings from an earlier preview do not carry over.
    AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
    String formatPattern = "";
    // The spinner model holds Integer values, so the cast and unboxing give the decimal count, 0
    // to 10.
    int numDecimals = (Integer)decimalPlaces.getValue();

    amountFormat.setGroupingSeparator(((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
    amountFormat.setDecimalSeparator(((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));

    // The pattern uses ',' and '.' as position markers whatever separators are chosen; the actual
    // characters come from the two setters above. For example, grouping on with 3 decimals gives
    // "###,##0.000", while grouping off with 0 decimals gives "#####0" with no decimal point.
    if(showGroupDelimiter.isSelected())
      formatPattern = "###,##0";
    else
      formatPattern = "#####0";
    if(numDecimals > 0)
    {
      formatPattern = formatPattern + ".";
      for(int i=0; i < numDecimals; i++)
        formatPattern = formatPattern + "0";
    } // end of if(numDecimals > 0)
    amountFormat.setFormatPattern(formatPattern);

    // Red display and the minus sign are set as opposites: red negatives drop the sign, and
    // otherwise negatives carry it.
    if(showNegativeInRed.isSelected())
    {
      amountFormat.setShowNegativeInRed(true);
      amountFormat.setShowMinusSign(false);
    } // end of if(showNegativeInRed.isSelected())
    else
    {
      amountFormat.setShowNegativeInRed(false);
      amountFormat.setShowMinusSign(true);
    } // end of else

    // Index 0 is the no-symbol entry; any later entry is set as the symbol and switched on.
    if(amountCurrencySymbol.getSelectedIndex() > 0)
    {
      amountFormat.setCurrencySymbol((String)amountCurrencySymbol.getSelectedItem());
      amountFormat.setShowCurrencySymbol(true);
    } // end of if(amountCurrencySymbol.getSelectedIndex() > 0)
    else
      amountFormat.setShowCurrencySymbol(false);
    // Both preview fields share this one format object, so they differ only in the sign of the
    // sample value.
    positiveAmount.setAmountFormat(amountFormat);
    negativeAmount.setAmountFormat(amountFormat);
    positiveAmount.setAmount(1234.56);
    negativeAmount.setAmount(-1234.56);
  } // end of setupAmounts()




  //=======================================================================================
  // METHODS TO IMPLEMENT THE ApplicationScreenInterface INTERFACE
  //=======================================================================================
  public void init()
  {
    // Opening the screen loads the stored row, or the Params values when no row exists.
    find();
  } // end of init()


  public void clearFilter()
  {
  } // end of clearFilter()


  /**
   * Resets the controls to the in-memory settings in Params, except that the thousands separator
   * is switched on, the currency code blanked and the decimal places set to 2.
   */
  public void clear()
  {
    // The ""+ prefix turns each Params value into a String so it can match a combo entry; a value
    // that matches no entry leaves the combo as it was.
    amountGroupDelimiter.setSelectedItem(""+Params.amountFormat.getGroupingSeparator());
    amountDecimalDelimiter.setSelectedItem(""+Params.amountFormat.getDecimalSeparator());
    showGroupDelimiter.setSelected(true);
    showNegativeInRed.setSelected(Params.amountFormat.getShowNegativeInRed());
    amountCurrencySymbol.setSelectedItem(""+Params.amountFormat.getCurrencySymbol());
    currencyCode.setText("");
    decimalPlaces.setValue(new Integer(2));
    dateInputFormat.setSelectedIndex(Params.dateInputFormat);
    // Setting the delimiter combos fires their action listeners, which rebuild the sample lists;
    // the format indices are then applied explicitly below.
    dateDelimiter.setSelectedItem(""+Params.dateDelimiter);
    timeDelimiter.setSelectedItem(""+Params.timeDelimiter);
    // Storing the indices first means any later list rebuild reselects these formats.
    selectedDateFormat = Params.dateFormat;
    selectedDateTimeFormat = Params.dateTimeFormat;
    dateFormat.setSelectedIndex(selectedDateFormat);
    dateFormat.ensureIndexIsVisible(selectedDateFormat);
    dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
    dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
  } // end of clear()


  /**
   * Loads the single parameter row into the controls; the column order in the query must match
   * positions 1 to 12 used by getString and getInt below.
   */
  public void find()
  {
    String query = " select GroupDelimiter,\t " +
                   "DecimalDelimiter,\t " +
                   "ShowGroupDelimiter,\t " +
                   "ShowNegativeInRed,\t " +
                   "CurrencySymbol,\t " +
                   "CurrencyCode,\t " +
                   "DecimalPlaces,\t " +
                   "DateInputFormat,\t " +
                   "DateDelimiter,\t " +
                   "TimeDelimiter,\t " +
                   "DateFormat,\t " +
                   "DateTimeFormat"   +
                   " from   tblSystemParameters" +
                   " where  ID = 1";
    try
    {
      // Uses the shared statement from Params; the result set is closed below, whether the row was
      // read or the defaults were applied.
      resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
      {
        String groupDelimiter      =  resultSet.getString(1);
        String decimalDelimiter    =  resultSet.getString(2);
        String showGroupDelimiter  =  resultSet.getString(3);
        String showNegativeInRed   =  resultSet.getString(4);
        String currencySymbol      =  resultSet.getString(5);
        String currencyCode        =  resultSet.getString(6);
        int    decimals            =  resultSet.getInt(7);
        int    dateInputFormat     =  resultSet.getInt(8);
        String dateDelimiter       =  resultSet.getString(9);
        String timeDelimiter       =  resultSet.getString(10);
        int    dateFormat          =  resultSet.getInt(11);
        int    dateTimeFormat      =  resultSet.getInt(12);

        // Setting these controls fires their listeners, so the sample amounts and lists update as
        // the stored values load.
        amountGroupDelimiter.setSelectedItem(groupDelimiter);
        amountDecimalDelimiter.setSelectedItem(decimalDelimiter);
        // The flag columns hold 'T' for on; null or any other value turns the check box off.
        if((showGroupDelimiter != null) && showGroupDelimiter.equals("T"))
          this.showGroupDelimiter.setSelected(true);
        else
          this.showGroupDelimiter.setSelected(false);
        if((showNegativeInRed != null) && showNegativeInRed.equals("T"))
          this.showNegativeInRed.setSelected(true);
        else
          this.showNegativeInRed.setSelected(false);
        amountCurrencySymbol.setSelectedItem(currencySymbol);
        this.currencyCode.setText(currencyCode);
        decimalPlaces.setValue(new Integer(decimals));
        // The stored numbers are used directly as the combo index and list indices, matching how
        // save writes them.
        this.dateInputFormat.setSelectedIndex(dateInputFormat);
        this.dateDelimiter.setSelectedItem(dateDelimiter);
        this.timeDelimiter.setSelectedItem(timeDelimiter);
        // The list selection listener copies each stored index into selectedDateFormat or
        // selectedDateTimeFormat, so later delimiter changes keep that choice.
        this.dateFormat.setSelectedIndex(dateFormat);
        this.dateTimeFormat.setSelectedIndex(dateTimeFormat);
      } // end of if(resultSet.next())
      else
        clear();
      resultSet.close();
    } // end of try
    catch(SQLException ex)
    {
      // A read failure shows the driver message, the SQL state and the vendor error code, and the
      // controls keep whatever they held before.
      JOptionPane.showMessageDialog(Params.frame, "Could not read the System configuration details" +
                                                  "\n" + ex.getMessage() + " [" +
                                                   ex.getSQLState() + "] Database error code:" +
                                                   ex.getErrorCode(), "Error",
                                                   JOptionPane.ERROR_MESSAGE);
    } // end of catch(SQLException ex)
  } // end of find()


  public void add()
  {
  } // end of add()


  public void delete() throws Exception
  {
  } // end of delete()


  /**
   * Writes the screen's settings to row 1 of tblSystemParameters, inserting the row if it does not
   * exist, and then copies them into Params. Any SQLException is rethrown as a plain Exception
   * carrying the message, SQL state and error code, and in that case Params is left unchanged.
   */
  public void save() throws Exception
  {
    // Each delimiter is stored as its first character wrapped in single quotes, ready to drop into
    // the SQL text; a comma, for example, becomes the literal ','.
    String groupDelimiter      =  "'" + ((String)amountGroupDelimiter.getSelectedItem()).charAt(0)+  "'";
    String decimalDelimiter    =  "'" + ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0)+  "'";
    // Flags are stored as 'T' or 'F', the values find and modified read back.
    String showGroupDelimiter  =  "'F'";
    if(this.showGroupDelimiter.isSelected())
      showGroupDelimiter  =  "'T'";
    String showNegativeInRed   =  "'F'";
    if(this.showNegativeInRed.isSelected())
      showNegativeInRed  =  "'T'";
    // An empty currency code stays a Java null, which the concatenation below writes as the bare
    // word null, so SQL NULL is stored. Otherwise embedded quotes are doubled, so O'K becomes
    // 'O''K'.
    String currencyCode        =  null;
    if(!this.currencyCode.getText().equals(""))
      currencyCode = "'"+this.currencyCode.getText().replace("'", "''")+"'";
    // The spinner holds Integer values from 0 to 10.
    int    decimalPlaces       =  (Integer)this.decimalPlaces.getValue();
    String dateDelimiter       =  "'" + ((String)this.dateDelimiter.getSelectedItem()).charAt(0)+  "'";
    String timeDelimiter       =  "'" + ((String)this.timeDelimiter.getSelectedItem()).charAt(0)+  "'";
    boolean insert =  true;
    // Probes for row 1 to choose between insert and update.
    String select = "select 0 from tblSystemParameters where ID = 1";
    try
    {
      resultSet = Params.db_statement.executeQuery(select);
      if(resultSet.next())
        insert = false;
      resultSet.close();
    } // end of try
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" +
                          ex.getSQLState() + "] Database error code:" +
                          ex.getErrorCode());
    } // end of catch(SQLException ex)

    String saveStatement = "";
    if(insert)
    {
      // The list and combo indices are written as plain numbers, the same codes find restores with
      // setSelectedIndex.
      saveStatement = " insert into tblSystemParameters" +
                      "\t(ID,\t "                        +
                      "GroupDelimiter,\t "               +
                      "DecimalDelimiter,\t "             +
                      "ShowGroupDelimiter,\t "           +
                      "ShowNegativeInRed,\t "            +
                      "CurrencySymbol,\t "               +
                      "CurrencyCode,\t "                 +
                      "DecimalPlaces,\t "                +
                      "DateInputFormat,\t "              +
                      "DateDelimiter,\t "                +
                      "TimeDelimiter,\t "                +
                      "DateFormat,\t "                   +
                      "DateTimeFormat)"                  +
                      " values(1,"                       +
                      groupDelimiter                     + "," +
                      decimalDelimiter                   + "," +
                      showGroupDelimiter                 + "," +
                      showNegativeInRed                  + "," +
                      "'" + (String)amountCurrencySymbol.getSelectedItem() + "'," +
                      currencyCode                       + "," +
                      decimalPlaces                      + "," +
                      dateInputFormat.getSelectedIndex() + "," +
                      dateDelimiter                      + "," +
                      timeDelimiter                      + "," +
                      dateFormat.getSelectedIndex()      + "," +
                      dateTimeFormat.getSelectedIndex()  + ")";
    } // end of if(insert)
    else
    {
      saveStatement = " update tblSystemParameters"                  +
                      " set    GroupDelimiter = "                    + groupDelimiter + "," +
                      "\t     DecimalDelimiter = "                  + decimalDelimiter + "," +
                      "\t     ShowGroupDelimiter = "                + showGroupDelimiter + "," +
                      "\t     ShowNegativeInRed = "                 + showNegativeInRed + "," +
                      "\t     CurrencySymbol = "                    + "'" + (String)amountCurrencySymbol.getSelectedItem() + "'," +
                      "\t     CurrencyCode = "                      + currencyCode + "," +
                      "\t     DecimalPlaces = "                     + decimalPlaces + "," +
                      "\t     DateInputFormat = "                   + dateInputFormat.getSelectedIndex() + "," +
                      "\t     DateDelimiter = "                     + dateDelimiter + "," +
                      "\t     TimeDelimiter = "                     + timeDelimiter + "," +
                      "\t     DateFormat = "                        + dateFormat.getSelectedIndex() + "," +
                      "\t     DateTimeFormat = "                    + dateTimeFormat.getSelectedIndex() +
                      " where  ID = 1";
    } // end of else

    try
    {
      // This single statement either creates or overwrites row 1.
      Params.db_statement.executeUpdate(saveStatement);
    } // end of try
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" +
                          ex.getSQLState() + "] Database error code:" +
                          ex.getErrorCode());
    } // end of catch(SQLException ex)

    // Update the system parameters with the new values
    Params.currencyCode                                        = this.currencyCode.getText();
    // These updates run only after the database write succeeded, so Params and the stored row stay
    // in step; Params keeps the raw code text, an empty string when blank, where the table holds
    // NULL.
    Params.amountDecimalPlaces                                 = decimalPlaces;
    Params.amountFormat.setGroupingSeparator(((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
    Params.amountFormat.setDecimalSeparator(((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));

    // Rebuilds the same pattern as setupAmounts, so the saved format matches the preview; grouping
    // on with 2 decimals gives "###,##0.00".
    String formatPattern = "";
    if(this.showGroupDelimiter.isSelected())
      formatPattern = "###,##0";
    else
      formatPattern = "#####0";
    if(decimalPlaces > 0)
    {
      formatPattern = formatPattern + ".";
      for(int i=0; i < decimalPlaces; i++)
        formatPattern = formatPattern + "0";
    } // end of if(decimalPlaces > 0)
    Params.amountFormat.setFormatPattern(formatPattern);

    if(this.showNegativeInRed.isSelected())
    {
      Params.amountFormat.setShowNegativeInRed(true);
      Params.amountFormat.setShowMinusSign(false);
    } // end of if(showNegativeInRed.isSelected())
    else
    {
      Params.amountFormat.setShowNegativeInRed(false);
      Params.amountFormat.setShowMinusSign(true);
    } // end of else
    // Index 0 switches the symbol display off without changing the symbol text held in the format.
    if(amountCurrencySymbol.getSelectedIndex() > 0)
    {
      Params.amountFormat.setCurrencySymbol((String)amountCurrencySymbol.getSelectedItem());
      Params.amountFormat.setShowCurrencySymbol(true);
    } // end of if(amountCurrencySymbol.getSelectedIndex() > 0)
    else
      Params.amountFormat.setShowCurrencySymbol(false);
    // The indices are narrowed to byte for Params through Integer.byteValue; the lists hold at
    // most 24 entries and the combo two.
    Params.dateInputFormat = (new Integer(dateInputFormat.getSelectedIndex())).byteValue();
    Params.dateDelimiter = ((String)this.dateDelimiter.getSelectedItem()).charAt(0);
    Params.timeDelimiter = ((String)this.timeDelimiter.getSelectedItem()).charAt(0);
    Params.dateFormat = (new Integer(dateFormat.getSelectedIndex())).byteValue();
    Params.dateTimeFormat = (new Integer(dateTimeFormat.getSelectedIndex())).byteValue();
  } // end of save()


  /**
   * Reports whether the screen differs from what is stored by checking each of the twelve settings
   * against row 1 or, when no row exists, against defaults drawn from Params. A read failure
   * returns false, so the screen is then treated as unchanged.
   */
  public boolean modified()
  {
    boolean modifiedFlag = false;

    // The char values start at 0, which matches no delimiter choice and neither 'T' nor 'F'.
    char   modGroupDelimiter      =  0;
    char   modDecimalDelimiter    =  0;
    char   modShowGroupDelimiter  =  0;
    char   modShowNegativeInRed   =  0;
    String modCurrencySymbol      =  "";
    String modCurrencyCode        =  "";
    int    modDecimalPlaces       =  0;
    int    modDateInputFormat     =  0;
    char   modDateDelimiter       =  0;
    char   modTimeDelimiter       =  0;
    int    modDateFormat          =  0;
    int    modDateTimeFormat      =  0;

    String query = " select GroupDelimiter,\t " +
                   "DecimalDelimiter,\t " +
                   "ShowGroupDelimiter,\t " +
                   "ShowNegativeInRed,\t " +
                   "CurrencySymbol,\t " +
                   "CurrencyCode,\t " +
                   "DecimalPlaces,\t " +
                   "DateInputFormat,\t " +
                   "DateDelimiter,\t " +
                   "TimeDelimiter,\t " +
                   "DateFormat,\t " +
                   "DateTimeFormat"   +
                   " from   tblSystemParameters" +
                   " where  ID = 1";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if(resultSet.next())
      {
        // Only the first character of each stored delimiter or flag is compared, matching the
        // single character save writes; a null column leaves the 0 start value.
        if(resultSet.getString(1) != null)
          modGroupDelimiter      =  resultSet.getString(1).charAt(0);
        if(resultSet.getString(2) != null)
          modDecimalDelimiter    =  resultSet.getString(2).charAt(0);
        if(resultSet.getString(3) != null)
          modShowGroupDelimiter  =  resultSet.getString(3).charAt(0);
        if(resultSet.getString(4) != null)
          modShowNegativeInRed   =  resultSet.getString(4).charAt(0);
        modCurrencySymbol      =  resultSet.getString(5);
        modCurrencyCode        =  resultSet.getString(6);
        modDecimalPlaces       =  resultSet.getInt(7);
        modDateInputFormat     =  resultSet.getInt(8);
        if(resultSet.getString(9) != null)
          modDateDelimiter       =  resultSet.getString(9).charAt(0);
        if(resultSet.getString(10) != null)
         modTimeDelimiter       =  resultSet.getString(10).charAt(0);
        modDateFormat          =  resultSet.getInt(11);
        modDateTimeFormat      =  resultSet.getInt(12);
        // A null currency code is treated as blank so that it matches an empty text field, because
        // save stores a blank code as NULL.
        if(modCurrencyCode == null)
          modCurrencyCode = "";
      } // end of if(resultSet.next())
      else
      {
        // With no stored row, the screen is compared against the in-memory settings with the
        // thousands separator on, no currency symbol or code, and 2 decimal places.
        modGroupDelimiter      = Params.amountFormat.getGroupingSeparator();
        modDecimalDelimiter    = Params.amountFormat.getDecimalSeparator();
        modShowGroupDelimiter  = 'T';
        if(Params.amountFormat.getShowNegativeInRed())
          modShowNegativeInRed = 'T';
        else
          modShowNegativeInRed = 'F';
        modCurrencySymbol      = "";
        modCurrencyCode        = "";
        modDecimalPlaces       = 2;
        modDateInputFormat     = Params.dateInputFormat;
        modDateDelimiter       = Params.dateDelimiter;
        modTimeDelimiter       = Params.timeDelimiter;
        modDateFormat          = Params.dateFormat;
        modDateTimeFormat      = Params.dateTimeFormat;
      }
      resultSet.close();
    } // end of try
    catch(SQLException ex){return false;}

    // Every setting is checked, and any single difference sets the flag.
    if(modGroupDelimiter != (((String)amountGroupDelimiter.getSelectedItem())).charAt(0))
      modifiedFlag = true;
    if(modDecimalDelimiter != (((String)amountDecimalDelimiter.getSelectedItem())).charAt(0))
      modifiedFlag = true;
    // A flag counts as changed only when the stored value is 'T' or 'F' and disagrees with the
    // check box; a stored null, read as 0, never marks it changed.
    if((showGroupDelimiter.isSelected() && modShowGroupDelimiter == 'F') ||
       (!showGroupDelimiter.isSelected() && modShowGroupDelimiter == 'T'))
      modifiedFlag = true;
    if((showNegativeInRed.isSelected() && modShowNegativeInRed == 'F') ||
       (!showNegativeInRed.isSelected() && modShowNegativeInRed == 'T'))
      modifiedFlag = true;
    if(!modCurrencySymbol.equals((String)amountCurrencySymbol.getSelectedItem()))
      modifiedFlag = true;
    if(!modCurrencyCode.equals(currencyCode.getText()))
      modifiedFlag = true;
    // The spinner's Integer is unboxed and compared with the stored count, so 2 against a stored 3
    // reports a change.
    if(modDecimalPlaces != ((Integer)decimalPlaces.getValue()).intValue())
      modifiedFlag = true;
    if(modDateInputFormat != dateInputFormat.getSelectedIndex())
      modifiedFlag = true;
    if(modDateDelimiter != ((String)this.dateDelimiter.getSelectedItem()).charAt(0))
      modifiedFlag = true;
    if(modTimeDelimiter != ((String)this.timeDelimiter.getSelectedItem()).charAt(0))
      modifiedFlag = true;
    // List indices are compared directly with the stored format codes; an empty selection, -1,
    // differs from a stored code such as 0.
    if(modDateFormat != dateFormat.getSelectedIndex())
      modifiedFlag = true;
    if(modDateTimeFormat != dateTimeFormat.getSelectedIndex())
      modifiedFlag = true;

    return modifiedFlag;
  } // end of modified()


} // end of class ParameterDetails
