/*
 * Shows a Report in a scroll pane beneath a toolbar with page navigation, a go-to-page box, print,
 * export, chart, email, zoom and help controls. The constructors store the report, the parent
 * object and the feature flags, then call setupPanel. setupPanel builds the toolbar and calls
 * init, which shows page one and enables controls to suit the page count and flags. Every page
 * change goes through showPage, which asks the report to move and then sets the button states from
 * the report's new current page. Print, export, chart and email are handed by reflection to public
 * methods on the parent, and the zoom slider and the scale field are kept in step by setScale and
 * getScaleIncrement.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A JPanel containing a viewer for a Report.
    The component contains a Report with the standard navigation buttons.
    There can also optionally be buttons to export the report to a
    spreadsheet or a Word document, a button to send the report by mail
    and a button to chart the data in the report. The actions are
    delegated by reflection to methods of the parent object.
*/
class ReportViewerPanel extends JPanel implements KeyListener{
  /**
   * Receives the reflective print, export, chart and email calls. When it is a JFrame it also
   * becomes the owner frame passed to those calls and to the help page.
   */
  private Object parent;
  private Report report;

  /**
   * The four feature flags below are read only by init. Even when a flag is true, that button
   * stays disabled for an empty report.
   */
  private boolean exportToExcelEnabled = false;
  private boolean exportToWordEnabled = false;
  private boolean chartEnabled = false;
  private boolean emailEnabled = false;
  /**
   * Defaults to true, so the six-argument constructor always adds the help button. It is read
   * while the toolbar is built, so it must be set before setupPanel runs.
   */
  private boolean helpEnabled = true;

  private JScrollPane reportPane;
  private JButton navigateFirst;
  private JButton navigateBack;
  private JButton navigateForward;
  private JButton navigateLast;
  private JLabel navigateLabel = new JLabel();
  /**
   * Its text is parsed as an integer by the go button's listener.
   */
  private TextField goToPage = new TextField(4);
  private JButton go;
  private JButton print;
  private JButton exportToExcel;
  private JButton exportToWord;
  private JButton chart;
  private JButton email;
  private JSlider scaleSlider;
  private JButton viewFullPage;
  private JButton screenHelp;
  /**
   * The current zoom factor. It is first taken from the report, then replaced by the slider's
   * listener through setScale and passed to report.reScale.
   */
  private double scale = 1.0;


  ReportViewerPanel(Object parent, Report report,
                    boolean exportToExcelEnabled,
                    boolean exportToWordEnabled,
                    boolean chartEnabled,
                    boolean emailEnabled){
    // All fields are assigned before setupPanel, because building the toolbar reads helpEnabled
    // and init reads the export, chart and email flags.
    this.parent = parent;
    this.report = report;
    this.exportToExcelEnabled = exportToExcelEnabled;
    this.exportToWordEnabled = exportToWordEnabled;
    this.chartEnabled = chartEnabled;
    this.emailEnabled = emailEnabled;
    setupPanel();
  }


  ReportViewerPanel(Object parent, Report report,
                    boolean exportToExcelEnabled,
                    boolean exportToWordEnabled,
                    boolean chartEnabled,
                    boolean emailEnabled, boolean helpEnabled){
    this.parent = parent;
    this.report = report;
    this.exportToExcelEnabled = exportToExcelEnabled;
    this.exportToWordEnabled = exportToWordEnabled;
    this.chartEnabled = chartEnabled;
    this.emailEnabled = emailEnabled;
    // This is the only constructor that can turn the help button off. Alt+F1 still calls help
    // through keyPressed even when the button is absent.
    this.helpEnabled = helpEnabled;
    setupPanel();
  }


  /** Get the report contained in the viewer panel. */
  public Report getReport(){
    return report;
  }


  private void setupPanel(){
    // The scale must be read before the toolbar is built, because setupNavigationPanel places the
    // slider at getScaleIncrement() of this value.
    scale = report.getScale();
    reportPane = new JScrollPane(report);
    reportPane.setPreferredSize(new Dimension(760, 519));

    JPanel navigationPanel = setupNavigationPanel();

    JPanel viewerPanel = new JPanel();
    viewerPanel.setLayout(new BorderLayout());
    viewerPanel.add(navigationPanel, "North");
    viewerPanel.add(reportPane, "Center");
    viewerPanel.setBorder(new EmptyBorder(5,5,5,5));

    add(viewerPanel);

    // init runs last because it enables buttons and shows page one, which needs every control and
    // the scroll pane to exist.
    init();
  }


  private JPanel setupNavigationPanel(){
    navigateFirst = new JButton(Images.firstIcon);
    navigateBack = new JButton(Images.previousIcon);
    navigateForward = new JButton(Images.nextIcon);
    navigateLast = new JButton(Images.lastIcon);
    go = new JButton(Images.goIcon);

    print = new JButton(Images.printIcon);
    exportToExcel = new JButton(Images.excelIcon);
    exportToWord = new JButton(Images.wordLogoIcon);
    chart = new JButton(Images.chartIcon);
    email = new JButton(Images.emailIcon);
    viewFullPage = new JButton(Images.viewFullScreenIcon);
    screenHelp = new JButton(Images.screenHelpIcon);

    navigateFirst.setToolTipText("First page");
    navigateBack.setToolTipText("Previous page");
    navigateForward.setToolTipText("Next page");
    navigateLast.setToolTipText("Last page");
    go.setToolTipText("Go to page");
    print.setToolTipText("Print");
    exportToExcel.setToolTipText("Export to Excel");
    exportToWord.setToolTipText("Export to Word");
    chart.setToolTipText("Chart");
    email.setToolTipText("Email");
    viewFullPage.setToolTipText("View the full report page");
    screenHelp.setToolTipText("Help using this screen");

    navigateFirst.setPreferredSize(new Dimension(22,22));
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateLast.setPreferredSize(new Dimension(22,22));
    go.setPreferredSize(new Dimension(24,21));
    print.setPreferredSize(new Dimension(22,22));
    exportToExcel.setPreferredSize(new Dimension(22,22));
    exportToWord.setPreferredSize(new Dimension(22,22));
    chart.setPreferredSize(new Dimension(22,22));
    email.setPreferredSize(new Dimension(22,22));
    viewFullPage.setPreferredSize(new Dimension(22,22));
    screenHelp.setPreferredSize(new Dimension(22,22));

    // Every button except help starts disabled, and init then enables the ones that apply. The
    // go-to-page text field is not disabled here.
    navigateFirst.setEnabled(false);
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLast.setEnabled(false);
    go.setEnabled(false);
    print.setEnabled(false);
    exportToExcel.setEnabled(false);
    exportToWord.setEnabled(false);
    chart.setEnabled(false);
    email.setEnabled(false);
    viewFullPage.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Horizontal slider with range 1 to 20 and a starting value of 14. Each step is a tenth of the
    // zoom factor, as setScale maps it, so 10 means 1.0 and 20 means 2.0.
    scaleSlider = new JSlider(0,1,20,14);
    scaleSlider.setMaximumSize(new Dimension(100,22));
    scaleSlider.setPreferredSize(new Dimension(100,22));
    scaleSlider.setToolTipText("Scale the report");
    scaleSlider.setPaintTicks(true);
    // This runs before the change listener is attached, so moving the slider to the report's
    // current scale does not trigger a rescale during construction.
    scaleSlider.setValue(getScaleIncrement());

    //post initialize events
    navigateFirst.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          try{
            // Page 1 is always in range for a non-empty report. The catch only reports what
            // gotoPage throws.
            gotoPage(1);
          } catch(Exception ex){
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );
    navigateBack.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          // No range check happens here. This relies on showPage and init disabling Back on page 1
          // and Forward on the last page.
          previousPage();
        }
      }
    );
    navigateForward.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          nextPage();
        }
      }
    );
    navigateLast.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          try{
            gotoPage(report.getNumberOfPages());
          } catch(Exception ex){
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );
    go.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          try{
            // Non-numeric text throws NumberFormatException, and a number outside 1..pages throws
            // from gotoPage. Both end in the error dialog, for example "Page number must be
            // between 1 and 5" for an entry of 0 in a five-page report.
            int page = Integer.parseInt(goToPage.getText());
            gotoPage(page);
          } catch(Exception ex){
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    );
    print.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          print();
        }
      }
    );
    exportToExcel.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          exportToExcel();
        }
      }
    );
    exportToWord.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          exportToWord();
        }
      }
    );
    chart.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          chart();
        }
      }
    );
    email.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          email();
        }
      }
    );
    viewFullPage.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        // Setting the slider fires its change listener, which applies the new scale. Layout 1
        // moves the slider to step 8 (scale 0.8), and any other layout to step 6 (scale 0.6).
        if(report.getPageLayout() == 1){
          scaleSlider.setValue(8);
        }else{
          scaleSlider.setValue(6);
        }
      }
    }
    );
    screenHelp.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent ae){
          help();
        }
      }
    );

    scaleSlider.addChangeListener( new ChangeListener(){
      public void stateChanged(ChangeEvent ce){
          // The order matters: setScale updates the field from the slider step, and only then is
          // the new value passed to the report.
          setScale( ((JSlider)ce.getSource()).getValue() );
          report.reScale(scale);
      }
    }
    );

    //post initialize key events
    navigateFirst.addKeyListener(this);
    navigateBack.addKeyListener(this);
    navigateForward.addKeyListener(this);
    navigateLast.addKeyListener(this);
    navigateLabel.addKeyListener(this);
    goToPage.addKeyListener(this);
    go.addKeyListener(this);
    print.addKeyListener(this);
    exportToExcel.addKeyListener(this);
    exportToWord.addKeyListener(this);
    chart.addKeyListener(this);
    email.addKeyListener(this);
    viewFullPage.addKeyListener(this);
    scaleSlider.addKeyListener(this);
    screenHelp.addKeyListener(this);
    report.addKeyListener(this);

    //assemble the navigation panel
    JPanel navPanel = new JPanel();
    // The horizontal gap is 0, so the blank JLabels below are the only spacing between groups of
    // buttons.
    navPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,5));
    navPanel.add(navigateFirst);
    navPanel.add(navigateBack);
    navPanel.add(new JLabel("     "));
    navPanel.add(navigateLabel);
    navPanel.add(new JLabel("     "));
    navPanel.add(navigateForward);
    navPanel.add(navigateLast);
    navPanel.add(new JLabel("     Go to page: "));
    navPanel.add(goToPage);
    navPanel.add(go);
    navPanel.add(new JLabel("     "));
    navPanel.add(print);

    navPanel.add(new JLabel("  "));
    // The export, chart and email buttons are always added. Whether they are usable is decided
    // only by their enabled state in init.
    navPanel.add(exportToExcel);

    navPanel.add(new JLabel("  "));
    navPanel.add(exportToWord);

    navPanel.add(new JLabel("  "));
    navPanel.add(chart);

    navPanel.add(new JLabel("  "));
    navPanel.add(email);

    navPanel.add(new JLabel("     "));
    navPanel.add(scaleSlider);

    navPanel.add(new JLabel("     "));
    navPanel.add(viewFullPage);

    // Only the help button is left out of the layout when its flag is off. The other optional
    // buttons stay visible but disabled.
    if(helpEnabled){
      navPanel.add(new JLabel("     "));
      navPanel.add(screenHelp);
    }


    return navPanel;
  }


  /** Initialize the panel to display the first page
      of it's report.
  */
  public void init(){
    // With no pages, the navigation arrows and page label are hidden rather than disabled, and
    // every action except zoom and help is switched off.
    if(report.getNumberOfPages() == 0){
      print.setEnabled(false);
      exportToExcel.setEnabled(false);
      exportToWord.setEnabled(false);
      chart.setEnabled(false);
      email.setEnabled(false);
      goToPage.setEnabled(false);
      go.setEnabled(false);
      viewFullPage.setEnabled(false);
      navigateFirst.setVisible(false);
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLast.setVisible(false);
      navigateLabel.setVisible(false);

    }else{
      // The report is put on page 1 directly, so the First and Back buttons are disabled below
      // without going through showPage.
      report.showPage(1);
      print.setEnabled(true);
      if (exportToExcelEnabled) exportToExcel.setEnabled(true);
      else exportToExcel.setEnabled(false);
      if (exportToWordEnabled) exportToWord.setEnabled(true);
      else exportToWord.setEnabled(false);
      if (chartEnabled) chart.setEnabled(true);
      else chart.setEnabled(false);
      if (emailEnabled) email.setEnabled(true);
      else email.setEnabled(false);

      // The go-to-page box is offered only when there is more than one page to choose from.
      if(report.getNumberOfPages() > 1){
        goToPage.setEnabled(true);
        go.setEnabled(true);
      }else{
        goToPage.setEnabled(false);
        go.setEnabled(false);
      }
      viewFullPage.setEnabled(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateLast.setVisible(true);
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);
      // For a one-page report, current page 1 equals the total of 1, so Forward and Last are
      // disabled.
      if(report.getCurrentPage() != report.getNumberOfPages()){
        navigateForward.setEnabled(true);
        navigateLast.setEnabled(true);
      }
      else{
        navigateForward.setEnabled(false);
        navigateLast.setEnabled(false);
      }
      navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
    }
    // The default cursor is restored on both the application frame and this panel, matching the
    // pair of wait cursors that showPage sets.
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
  }

  /** Moves the display to the next page. */
  private void nextPage(){
    showPage(report.getCurrentPage()+1);
  }


  /** Moves the display to the previous page. */
  private void previousPage(){
    showPage(report.getCurrentPage()-1);
  }


  /**
   * Valid pages are 1 to getNumberOfPages() inclusive. The exception message is meant to be shown
   * to the user by the calling listener.
   */
  private void gotoPage(int pageNumber) throws Exception{
    if(pageNumber < 1 || pageNumber > report.getNumberOfPages()){
      throw new Exception("Page number must be between 1 and " + report.getNumberOfPages());
    }
    else{
      showPage(pageNumber);
    }

  }

  /** Call back method to reset a report viewer panel to show a report page. */
  private void showPage(int pageNumber){
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The view scrolls back to the top so that each newly shown page starts at its beginning.
    reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getMinimum());

    report.showPage(pageNumber);

    // Example: for a five-page report on page 3, all four arrows are enabled. On page 5, Forward
    // and Last are disabled while First and Back remain enabled.
    if(report.getCurrentPage() == 1){
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);
    }
    else{
      navigateFirst.setEnabled(true);
      navigateBack.setEnabled(true);
    }
    if(report.getCurrentPage() == report.getNumberOfPages()){
      navigateForward.setEnabled(false);
      navigateLast.setEnabled(false);
    }
    else{
      navigateForward.setEnabled(true);
      navigateLast.setEnabled(true);
    }
    navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
  }


  /** Call back method to print a report. */
  public void print(){
    JFrame frame = Params.frame;
    if(parent instanceof JFrame){
      frame = (JFrame)parent;
    }

    try{
      Class[] parameterTypes = {JFrame.class};
      Object[] arguments = {frame};

      // getMethod finds only public methods, including inherited ones, that take exactly one
      // JFrame parameter.
      Method printMethod = parent.getClass().getMethod("print", parameterTypes);
      printMethod.invoke(parent, arguments );
    } catch(NoSuchMethodException e){
      //do nothing
      return;

    } catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this, "Could not access the print method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvocationTargetException e){
      // Errors thrown inside the parent's method arrive wrapped, so the original exception's
      // message is unwrapped and shown.
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }


  /** Call back method to export a report to Excel. */
  public void exportToExcel(){
    JFrame frame = Params.frame;
    if(parent instanceof JFrame){
      frame = (JFrame)parent;
    }

    try{
      Class[] parameterTypes = {JFrame.class};
      Object[] arguments = {frame};

      Method exportToExcelMethod = parent.getClass().getMethod("exportToExcel", parameterTypes);
      exportToExcelMethod.invoke(parent, arguments );
    } catch(NoSuchMethodException e){
      //do nothing
      return;

    } catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this, "Could not access the exportToExcel method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }


  /** Call back method to export a report to Word. */
  public void exportToWord(){
    JFrame frame = Params.frame;
    if(parent instanceof JFrame){
      frame = (JFrame)parent;
    }

    try{
      Class[] parameterTypes = {JFrame.class};
      Object[] arguments = {frame};

      Method exportToWordMethod = parent.getClass().getMethod("exportToWord", parameterTypes);
      exportToWordMethod.invoke(parent, arguments );
    } catch(NoSuchMethodException e){
      //do nothing
      return;

    } catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this, "Could not access the exportToWord method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }


  /** Call back method to chart a report. */
  public void chart(){
    try{
      // Class.getMethod treats null parameter types as an empty list, so this looks up a public
      // no-argument chart() on the parent.
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method chartMethod = parent.getClass().getMethod("chart", parameterTypes);
      chartMethod.invoke(parent, arguments );
    } catch(NoSuchMethodException e){
      //do nothing
      return;

    } catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this, "Could not access the chart method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }


  /** Call back method to email a report. */
  public void email(){
    try{
      // As with chart, null parameter types mean a public no-argument email() is looked up. A
      // missing method is silently ignored.
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method emailMethod = parent.getClass().getMethod("email", parameterTypes);
      emailMethod.invoke(parent, arguments );
    } catch(NoSuchMethodException e){
      //do nothing
      return;

    } catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this, "Could not access the email method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }


  /**
   * Maps a slider step from 1 to 20 onto a zoom factor of step/10, for example 14 to 1.4. Any step
   * outside 1 to 20 leaves scale unchanged, though the slider's range keeps steps within it.
   */
  private void setScale(int scaleIncrement){
    switch (scaleIncrement){
      case 1 : scale = 0.1; break;
      case 2 : scale = 0.2; break;
      case 3 : scale = 0.3; break;
      case 4 : scale = 0.4; break;
      case 5 : scale = 0.5; break;
      case 6 : scale = 0.6; break;
      case 7 : scale = 0.7; break;
      case 8 : scale = 0.8; break;
      case 9 : scale = 0.9; break;
      case 10 : scale = 1.0; break;
      case 11 : scale = 1.1; break;
      case 12 : scale = 1.2; break;
      case 13 : scale = 1.3; break;
      case 14 : scale = 1.4; break;
      case 15 : scale = 1.5; break;
      case 16 : scale = 1.6; break;
      case 17 : scale = 1.7; break;
      case 18 : scale = 1.8; break;
      case 19 : scale = 1.9; break;
      case 20 : scale = 2.0; break;
    }
  }

  /**
   * This is the inverse of setScale. It rounds scale up to the next tenth, so a scale of 0.75
   * gives step 8 and a scale of 1.0 gives step 10.
   */
  private int getScaleIncrement(){
    if (scale <= 0.1) return 1;
    if (scale <= 0.2) return 2;
    if (scale <= 0.3) return 3;
    if (scale <= 0.4) return 4;
    if (scale <= 0.5) return 5;
    if (scale <= 0.6) return 6;
    if (scale <= 0.7) return 7;
    if (scale <= 0.8) return 8;
    if (scale <= 0.9) return 9;
    if (scale <= 1.0) return 10;
    if (scale <= 1.1) return 11;
    if (scale <= 1.2) return 12;
    if (scale <= 1.3) return 13;
    if (scale <= 1.4) return 14;
    if (scale <= 1.5) return 15;
    if (scale <= 1.6) return 16;
    if (scale <= 1.7) return 17;
    if (scale <= 1.8) return 18;
    if (scale <= 1.9) return 19;
    if (scale <= 2.0) return 20;
    return 1;
  }


  private void help(){
    // The help link is built from the current application screen's help URL plus this viewer's own
    // page name. The owner frame is chosen the same way as in print.
    String helpURL = Params.navigation.getCurrentApplicationScreen().getHelpURL();
    if(parent instanceof JFrame){
      Params.navigation.showHelpPageLink((JFrame)parent, helpURL, "ReportViewer.html");
    }
    else{
      Params.navigation.showHelpPageLink(Params.frame, helpURL, "ReportViewer.html");
    }
  }


  public void keyPressed(KeyEvent ke){
    // The pressed key and its modifiers are rebuilt into a KeyStroke so they can be compared with
    // Alt+F1 as a whole. Any other keys are ignored.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
    if(keyStroke.equals(altF1)){
      help();
    }
  }
  public void keyReleased(KeyEvent ke){

  }
  public void keyTyped(KeyEvent ke){

  }


  @Override
  public void setPreferredSize(Dimension d){
    // The requested size is applied to the scroll pane, not to the panel itself, so the panel's
    // size follows from its layout around the report.
    reportPane.setPreferredSize(d);
  }

  /**
   * Only the action buttons are disabled here, while navigation and zoom stay usable. A later call
   * to init enables them again according to the flags.
   */
  public void disableControls(){
    print.setEnabled(false);
    exportToExcel.setEnabled(false);
    exportToWord.setEnabled(false);
    chart.setEnabled(false);
    email.setEnabled(false);
    viewFullPage.setEnabled(false);
  }
}
