/*
 * Shows a paged Report in a scrolling window with a toolbar for page navigation, go-to-page,
 * print, Excel export, charting, zoom and help. The constructor builds the toolbar with
 * setupNavigationPanel, then init shows page 1 and sets each control's state from the page count,
 * and only then packs, centres and shows the frame. Every later page change goes through showPage,
 * which asks the report for the page and rebuilds the arrow buttons and the "Page x of y" label
 * from the page the report then reports as current. Zoom lives in the scale field, which maps to
 * slider positions 1 to 20 through setScale and getScaleIncrement and is pushed to the report with
 * reScale. Alt+F1 opens help, and Esc hides the window.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Toolkit;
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

class ReportViewer extends JFrame implements KeyListener{
  
  /**
   * Receiver of the reflective print, exportToExcel and chart calls. Only its runtime class's
   * public methods are looked up.
   */
  private Object parent;
  private Report report;
  /**
   * Read only by init, and only when the report has at least one page.
   */
  private boolean exportToExcelEnabled = false;
  private boolean chartEnabled = false;
  private JScrollPane reportPane;
  private JButton navigateFirst,navigateBack,navigateForward,navigateLast;
  private JLabel navigateLabel = new JLabel();
  private TextField goToPage = new TextField(4);
  private JButton go,print,exportToExcel,chart;
  private JSlider scaleSlider;
  private JButton viewFullPage;
  private JButton screenHelp;
 
  /**
   * Zoom factor, where 1.0 is full size. The constructor seeds it from the report, and the
   * slider's change listener overwrites it.
   */
  private double scale = 1.0;
  
  /**
   * Create the report viewer screen.
   * 
   * @param parent The object that created this viewer. Its public
   * print(javax.swing.JFrame), exportToExcel(javax.swing.JFrame) and chart()
   * methods are called by reflection when present; missing methods are ignored.
   * 
   * @param report The report to allow the user to view
   * @param exportToExcelEnabled Set to true to enable exporting to Excel from the viewer
   * @param chartEnabled Set to true to enable charting from the viewer
   */
  ReportViewer(Object parent, Report report,boolean exportToExcelEnabled,boolean chartEnabled){
    this.parent = parent;
    this.report = report;
    this.exportToExcelEnabled = exportToExcelEnabled;
    this.chartEnabled = chartEnabled;
    // Must be read before setupNavigationPanel runs, because the slider's starting position is
    // derived from this value.
    scale = this.report.getScale();
    
    // The report itself is the scrolled component, so rescaling or changing pages redraws inside
    // this pane.
    reportPane = new JScrollPane(this.report);
    reportPane.setPreferredSize(new Dimension(693,519));
    
    JPanel navigationPanel = setupNavigationPanel();
    
    JPanel viewerPanel = new JPanel();
    viewerPanel.setLayout(new BorderLayout());
    viewerPanel.add(navigationPanel,BorderLayout.NORTH);
    viewerPanel.add(reportPane,BorderLayout.CENTER);
    viewerPanel.setBorder(new EmptyBorder(5,5,5,5));
    
    getContentPane().add(viewerPanel);
    setTitle(report.getReportTitle());
    setIconImage(Images.iconImage);
    
    // Runs before pack so the label text and visible buttons count toward the frame's preferred
    // size.
    init();
    
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getPreferredSize();
    // Only the copy used for positioning is adjusted; the frame keeps its packed size. For
    // example, a 1200-pixel-tall frame on a 1080-pixel screen is treated as 540 tall, so its top
    // edge lands at y = 270.
    if (frameSize.height > screenSize.height){
      frameSize.height = screenSize.height/2;
    }
    // A frame wider than the screen gets x = 0, so its left edge stays visible.
    if (frameSize.width > screenSize.width){
      frameSize.width = screenSize.width;
    }
    setLocation((screenSize.width-frameSize.width)/2, ((screenSize.height-frameSize.height)/2));    
    setVisible(true);
  }
  
  private JPanel setupNavigationPanel(){
    
    navigateFirst = new JButton(Images.firstIcon);
    navigateBack = new JButton(Images.previousIcon);
    navigateForward = new JButton(Images.nextIcon);
    navigateLast = new JButton(Images.lastIcon);
    go = new JButton(Images.goIcon);
    print = new JButton(Images.printIcon);
    exportToExcel = new JButton(Images.excelIcon);
    chart = new JButton(Images.chartIcon);
    viewFullPage = new JButton(Images.viewFullScreenIcon);
    screenHelp = new JButton(Images.screenHelpIcon);

    navigateFirst.setToolTipText("First page");
    navigateBack.setToolTipText("Previous page");
    navigateForward.setToolTipText("Next page");
    navigateLast.setToolTipText("Last page");
    go.setToolTipText("Go to page");
    print.setToolTipText("Print");
    exportToExcel.setToolTipText("Export to Excel");
    chart.setToolTipText("Chart");
    viewFullPage.setToolTipText("View the full report page");
    screenHelp.setToolTipText("Help using this screen");

    navigateFirst.setPreferredSize(new Dimension(22,22));
    navigateBack.setPreferredSize(new Dimension(22,22));
    navigateForward.setPreferredSize(new Dimension(22,22));
    navigateLast.setPreferredSize(new Dimension(22,22));
    go.setPreferredSize(new Dimension(24,21));
    print.setPreferredSize(new Dimension(22,22));
    exportToExcel.setPreferredSize(new Dimension(22,22));
    chart.setPreferredSize(new Dimension(22,22));
    viewFullPage.setPreferredSize(new Dimension(22,22));
    screenHelp.setPreferredSize(new Dimension(22,22));

    // Everything but help starts disabled; init enables what the report's page count allows.
    navigateFirst.setEnabled(false);
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLast.setEnabled(false);
    go.setEnabled(false);
    print.setEnabled(false);
    exportToExcel.setEnabled(false);
    chart.setEnabled(false);
    viewFullPage.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // The range 1 to 20 matches the cases in setScale and getScaleIncrement. The initial 14 is
    // replaced straight away.
    scaleSlider = new JSlider(JSlider.HORIZONTAL,1,20, 14);
    scaleSlider.setMaximumSize(new Dimension(100,22));
    scaleSlider.setPreferredSize(new Dimension(100,22));
    scaleSlider.setToolTipText("Scale the report");
    scaleSlider.setPaintTicks(true);
    // Set before the change listener is attached below, so building the window never triggers a
    // reScale.
    scaleSlider.setValue(getScaleIncrement());
    
    navigateFirst.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        try{
          // When the report has no pages, init hides this button, so this range check cannot fail
          // from here in that case.
          gotoPage(1);
        }catch(Exception ex){
          JOptionPane.showMessageDialog(Params.frame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    navigateBack.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        previousPage();
      }
    });
    navigateForward.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        nextPage();
      }
    });
    navigateLast.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        try{
          gotoPage(report.getNumberOfPages());
        }catch(Exception ex){
          JOptionPane.showMessageDialog(Params.frame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    go.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        try{
          // Non-numeric text such as "abc" makes parseInt throw NumberFormatException, whose
          // message the dialog shows. A number outside the page range, such as 0, gets gotoPage's
          // range message instead.
          int page = Integer.parseInt(goToPage.getText());
          gotoPage(page);
        }catch(Exception ex){
          JOptionPane.showMessageDialog(Params.frame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    print.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        print();
      }
    });
    exportToExcel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        exportToExcel();
      }
    });
    chart.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        chart();
      }
    });
    viewFullPage.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        // Layout 1 gets a larger full-page scale than the other layouts
        if (report.getPageLayout() == 1){
          // Changing the slider fires its change listener, so this sets scale to 0.8 (or 0.6
          // below) and rescales the report without any direct call.
          scaleSlider.setValue(8);
        }else{
          scaleSlider.setValue(6);
        }
      }
    });
    screenHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        help();
      }
    });
    scaleSlider.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent ce){
        // The scale must be updated before reScale, which reads the field. The listener fires for
        // every intermediate value while the knob is dragged.
        setScale(((JSlider)ce.getSource()).getValue());
        report.reScale(scale);
      }
    });
    
    // Each focusable control gets this listener so Alt+F1 and Esc work wherever the keyboard focus
    // is.
    navigateFirst.addKeyListener(this);
    navigateBack.addKeyListener(this);
    navigateForward.addKeyListener(this);
    navigateLast.addKeyListener(this);
    navigateLabel.addKeyListener(this);
    goToPage.addKeyListener(this);
    go.addKeyListener(this);
    print.addKeyListener(this);
    exportToExcel.addKeyListener(this);
    chart.addKeyListener(this);
    viewFullPage.addKeyListener(this);
    scaleSlider.addKeyListener(this);
    screenHelp.addKeyListener(this);
    report.addKeyListener(this); // For the ESC key
    
    JPanel navPanel = new JPanel();
    // Zero horizontal gap, so the space-only labels below are the only spacing between button
    // groups.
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
    navPanel.add(exportToExcel);
    navPanel.add(chart);
    
    navPanel.add(new JLabel("     "));
    navPanel.add(scaleSlider);

    navPanel.add(new JLabel("     "));
    navPanel.add(viewFullPage);

    navPanel.add(new JLabel("     "));
    navPanel.add(screenHelp);
    
    return navPanel;
    
  }
  
  private void init(){
    
    // With no pages, the arrow buttons and page label are hidden, not just disabled, and every
    // action except help stays unavailable.
    if (report.getNumberOfPages() == 0){
      print.setEnabled(false);
      exportToExcel.setEnabled(false);
      chart.setEnabled(false);
      goToPage.setEnabled(false);
      go.setEnabled(false);
      viewFullPage.setEnabled(false);
      navigateFirst.setVisible(false);
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLast.setVisible(false);
      navigateLabel.setVisible(false);
    }else{
      // Called on the report directly rather than through showPage, so no scroll reset or wait
      // cursor happens on first display.
      report.showPage(1);
      print.setEnabled(true);
      if (exportToExcelEnabled){
        exportToExcel.setEnabled(true);
      }else{
        exportToExcel.setEnabled(false);
      }
      if (chartEnabled){
        chart.setEnabled(true);
      }else{
        chart.setEnabled(false);
      }
      // Go-to-page is offered only when there is more than one page to choose from.
      if (report.getNumberOfPages() > 1){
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
  
      // The viewer always starts on page 1, so there is nothing before it.
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);

      // With a single page, the current page equals the page count, so Forward and Last stay
      // disabled.
      if (report.getCurrentPage() != report.getNumberOfPages()){
        navigateForward.setEnabled(true);
        navigateLast.setEnabled(true);
      }else{
        navigateForward.setEnabled(false);
        navigateLast.setEnabled(false);
      }
      navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
      
    }
    // Restores the normal cursor on both the main application frame and this window.
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    
  }
  
  private void nextPage(){
    // No range check here. The button is disabled on the last page, and previousPage relies in the
    // same way on Back being disabled on page 1.
    showPage(report.getCurrentPage() + 1);
  }
  private void previousPage(){
    showPage(report.getCurrentPage() -1);
  }
  private void gotoPage(int pageNumber) throws Exception{
    // Valid pages are 1 to N. With N = 5, a request for 7 throws "Page number must be between 1
    // and 5"; with N = 0, every number is rejected.
    if (pageNumber < 1 || pageNumber > report.getNumberOfPages()){
      throw new Exception("Page number must be between 1 and " + report.getNumberOfPages());
    }else{
      showPage(pageNumber);
    }
  }
  private void showPage(int pageNumber){
    // The wait cursor is shown on both frames while the report builds the page and reset at the
    // end of this method.
    Params.frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    
    // Position the scrollbar to the top before showing the new page.
    reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getMinimum());
    
    report.showPage(pageNumber);
    
    // Button states come from the report's current page after the call, not from the pageNumber
    // argument, so they match whatever page the report actually shows.
    if (report.getCurrentPage() == 1){
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);
    }else{
      navigateFirst.setEnabled(true);
      navigateBack.setEnabled(true);
    }
    if (report.getCurrentPage() == report.getNumberOfPages()){
      navigateForward.setEnabled(false);
      navigateLast.setEnabled(false);
    }else{
      navigateForward.setEnabled(true);
      navigateLast.setEnabled(true);
    }
    
    navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
  }
  
  public void print(){
    try{
      Class[] parameterTypes = {javax.swing.JFrame.class};
      Object[] arguments     = {this};
      // getMethod finds only a public print(JFrame), including inherited ones. The viewer is
      // passed as the argument so the parent can attach its own windows to it.
      Method printMethod = parent.getClass().getMethod("print",parameterTypes);
      printMethod.invoke(parent,arguments);
    }catch(NoSuchMethodException e){
      // Do nothing
    }catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this,
          "Could not access the print method of " + parent.getClass().getName() + "\n" + e.getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void exportToExcel(){
    try{
      Class[] parameterTypes = {javax.swing.JFrame.class};
      Object[] arguments     = {this};
      // Same lookup as print, for a public exportToExcel(JFrame) on the parent's class.
      Method exportToExcelMethod = parent.getClass().getMethod("exportToExcel",parameterTypes);
      exportToExcelMethod.invoke(parent,arguments);
    }catch(NoSuchMethodException e){
      // Do nothing
    }catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this,
          "Could not access the exportToExcel method of " + parent.getClass().getName() + "\n" + e.getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void chart(){
    try{
      // A null parameter list and a null argument array are treated by the reflection API as
      // empty, so this finds and calls a public no-argument chart().
      Class[] parameterTypes = null;
      Object[] arguments     = null;
      Method chartMethod = parent.getClass().getMethod("chart",parameterTypes);
      chartMethod.invoke(parent,arguments);
    }catch(NoSuchMethodException e){
      // Do nothing
    }catch(IllegalAccessException e){
      JOptionPane.showMessageDialog(this,
          "Could not access the chart method of " + parent.getClass().getName() + "\n" + e.getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }catch(InvocationTargetException e){
      JOptionPane.showMessageDialog(this,
          e.getTargetException().getMessage(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }
  
  private void setScale(int scaleIncrement){
    // Slider position n becomes n/10, for example 14 gives 1.4. Any value outside 1 to 20 leaves
    // scale unchanged.
    switch(scaleIncrement){
    case 1:scale = .1;break;
    case 2:scale = .2;break;
    case 3:scale = .3;break;
    case 4:scale = .4;break;
    case 5:scale = .5;break;
    case 6:scale = .6;break;
    case 7:scale = .7;break;
    case 8:scale = .8;break;
    case 9:scale = .9;break;
    case 10:scale = 1.0;break;
    case 11:scale = 1.1;break;
    case 12:scale = 1.2;break;
    case 13:scale = 1.3;break;
    case 14:scale = 1.4;break;
    case 15:scale = 1.5;break;
    case 16:scale = 1.6;break;
    case 17:scale = 1.7;break;
    case 18:scale = 1.8;break;
    case 19:scale = 1.9;break;
    case 20:scale = 2.0;break;
    }
  }
  
  private int getScaleIncrement(){
    // The inverse of setScale: it returns the first step whose threshold is at least scale, so 1.0
    // gives 10 and 1.25 gives 13.
    if (scale <= .1){
      return 1;
    }
    if (scale <= .2){
      return 2;
    }
    if (scale <= .3){
      return 3;
    }
    if (scale <= .4){
      return 4;
    }
    if (scale <= .5){
      return 5;
    }
    if (scale <= .6){
      return 6;
    }
    if (scale <= .7){
      return 7;
    }
    if (scale <= .8){
      return 8;
    }
    if (scale <= .9){
      return 9;
    }
    if (scale <= 1.0){
      return 10;
    }
    if (scale <= 1.1){
      return 11;
    }
    if (scale <= 1.2){
      return 12;
    }
    if (scale <= 1.3){
      return 13;
    }
    if (scale <= 1.4){
      return 14;
    }
    if (scale <= 1.5){
      return 15;
    }
    if (scale <= 1.6){
      return 16;
    }
    if (scale <= 1.7){
      return 17;
    }
    if (scale <= 1.8){
      return 18;
    }
    if (scale <= 1.9){
      return 19;
    }
    if (scale <= 2.0){
      return 20;
    }
    // Reached only when scale is above 2.0 (or NaN), which puts the slider at its smallest
    // position.
    return 1;
  }
  
  private void help(){
    // The help location comes from the application's current screen, and this window passes its
    // own page name to the navigation helper.
    String helpURL = Params.navigation.getCurrentApplicationScreen().getHelpURL();
    Params.navigation.showHelpPageLink(this,helpURL,"ReportViewer.html");
  }
  
  public void keyPressed(KeyEvent ke){
    // KeyStroke.getKeyStroke returns equal objects for the same key code and modifiers, so equals
    // detects Alt+F1 whatever other key was pressed.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(),ke.getModifiers());
    KeyStroke altF1 = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1,
        java.awt.event.KeyEvent.ALT_MASK);
    if (keyStroke.equals(altF1)){
      help();
    }
  }
  public void keyReleased(KeyEvent ke){
    // Not used
  }
  public void keyTyped(KeyEvent ke){
    // Esc produces a typed character equal to VK_ESCAPE (0x1B), so it is caught here and not in
    // keyPressed. The window is hidden, not disposed.
    if (ke.getKeyChar() == java.awt.event.KeyEvent.VK_ESCAPE){
      setVisible(false);
    }
  }
  
}
