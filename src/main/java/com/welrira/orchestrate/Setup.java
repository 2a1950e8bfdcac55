/*
 * Builds and shows the setup window. It shows a splash image, loads images, and stores this frame,
 * the look-and-feel code and any definition file in the shared Params fields. It then places a
 * SetupWizard in the center and centers the window on screen. The splash is disposed once the
 * window opens, and closing the window cancels the wizard. launchApplication starts Application
 * with the same look-and-feel code and definition file.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Setup.java
 * - main class for the Setup program; runs the SetupWizard
 */

class Setup extends JFrame
{
  private SplashWindow splashscreen; 
  private String definitionFile = null;
  private byte applicationLF = 0; // Look and feel.
  private SetupWizard setupWizard;


  Setup(byte applicationLF, String definitionFile)
  {
    this.applicationLF = applicationLF;
    this.definitionFile = definitionFile;

    // Display the splashscreen.
    splashscreen = new SplashWindow(this,"Images/splash.jpg");

        addWindowListener
        (
          new WindowAdapter()
          {
            public void windowOpened(WindowEvent e)
            {
              splashscreen.dispose();
            }


            public void windowClosing(WindowEvent e)
            {
              // setupWizard is assigned later in this constructor, before setVisible, so it exists
              // by the time a close event can arrive.
              setupWizard.cancel(false);
            }
          }
        );

        Images.loadImages();

        // Create the setup wizard.
        Params.frame = this;
        Params.applicationLF = applicationLF;
        // A null argument leaves whatever Params.definitionFile already holds.
        if (definitionFile != null)
          Params.definitionFile = definitionFile;
        setupWizard = new SetupWizard(this);

        // Create the setup window.
        setBackground(Color.white);
        setTitle("Welcome");
        setIconImage(Images.iconImage);
        getContentPane().add(setupWizard, BorderLayout.CENTER);

        // Show the setup window.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getPreferredSize();

        // These clamped values feed only setLocation. For example, a preferred height of 900 on a
        // 768 screen becomes 384, giving a y origin of (768-384)/2 = 192.
        if(frameSize.height>screenSize.height)
          frameSize.height = screenSize.height/2;
        if(frameSize.width>screenSize.width)
          frameSize.width = screenSize.width;

        setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);
        setVisible(true);
  }


  /**
    * Launches the application.
    */
  public void launchApplication()
  {
    new Application(applicationLF,definitionFile);
  }
}
