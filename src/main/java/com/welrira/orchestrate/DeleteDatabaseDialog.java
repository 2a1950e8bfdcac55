/*
 * Builds a dialog that warns that all data will be deleted. Start launches the DeleteDatabase
 * worker, and Stop or closing the window asks the worker to cancel. The constructor lays out the
 * panel, zeroes the progress bar and shows the dialog. The worker calls back into the public
 * setProgressLabel, setProgress, processAborted, processCompleted and deleteDatabaseException
 * methods by reflection, so their names and signatures must stay unchanged. Each of the final
 * three queues a message box on the event queue and disposes the dialog.
 */
package com.welrira.orchestrate;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class DeleteDatabaseDialog {
    private EscapeDialog deleteDialog;
    private JButton startDelete;
    private JButton cancelDelete;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Null until Start is pressed; the window listeners check for null here, while stopProcess is
     * reachable only once Stop has been enabled by startProcess.
     */
    private DeleteDatabase deleteDatabase = null;

    DeleteDatabaseDialog() {
        createDialog();
        init();

        deleteDialog.setVisible(true);
    }

    private void createDialog() {
        deleteDialog = new EscapeDialog(Params.frame, "Orchestrate - Clear Down Database", true);

        // Closing and closed both call cancel. cancel only clears a flag, so calling it twice is
        // harmless, and the worker stops after its current table.
        deleteDialog.addWindowListener(
                new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        startDelete.requestFocus();
                    }

                    public void windowClosing(WindowEvent e) {
                        if (deleteDatabase != null) {
                            deleteDatabase.cancel();
                        }
                    }

                    public void windowClosed(WindowEvent e) {
                        if (deleteDatabase != null) {
                            deleteDatabase.cancel();
                        }
                    }
                });

        deleteDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        deleteDialog.getContentPane().add(setupPanel());
        deleteDialog.pack();

        // Centres the dialog on screen. An oversize height is treated as half the screen for
        // positioning only: on a 768-pixel screen, a 900-pixel dialog uses 384, so its top edge
        // goes at (768 - 384) / 2 = 192. getSize returns a copy, so the dialog's actual size is
        // not changed.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension dialogSize = deleteDialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        deleteDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    }

    private JPanel setupPanel() {
        startDelete = new JButton("Start");
        startDelete.setPreferredSize(new Dimension(75, 25));
        startDelete.setToolTipText("Clear down the database");
        startDelete.setMnemonic('A');

        startDelete.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        startProcess();
                    }
                });

        cancelDelete = new JButton("Stop");
        cancelDelete.setPreferredSize(new Dimension(75, 25));

        cancelDelete.setToolTipText("Cancel the clearing down of the database");
        cancelDelete.setMnemonic('O');
        // Stop stays disabled until a worker exists, so stopProcess never sees a null
        // deleteDatabase.
        cancelDelete.setEnabled(false);
        cancelDelete.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        stopProcess();
                    }
                });

        // Horizontal orientation (0) with a range of 0 to 100, matching the whole percentage
        // computed in setProgress.
        progressBar = new JProgressBar(0, 0, 100);
        progressBar.setPreferredSize(new Dimension(422, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        final JLabel warningLabel = new JLabel("WARNING: All data in the database will be deleted.");
        warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
        warningLabel.setForeground(Color.red);

        final JPanel warningPanel = new JPanel();
        warningPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        warningPanel.add(warningLabel);

        final JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        final JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        final Box panelBox = Box.createHorizontalBox();
        final Box buttonBox = Box.createVerticalBox();
        final Box detailBox = Box.createVerticalBox();
        final Box warningBox = Box.createHorizontalBox();
        final Box progressBox = Box.createHorizontalBox();
        final Box labelBox = Box.createHorizontalBox();

        warningBox.add(warningPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(15));
        detailBox.add(warningBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);

        buttonBox.add(startDelete);
        buttonBox.add(Box.createVerticalStrut(10));
        buttonBox.add(cancelDelete);

        buttonBox.add(Box.createVerticalStrut(22));

        panelBox.add(detailBox);
        panelBox.add(Box.createHorizontalStrut(10));
        panelBox.add(buttonBox);

        final JPanel detailPanel = new JPanel();
        detailPanel.add(panelBox);

        return detailPanel;
    }

    private void init() {
        progressBar.setValue(0);
    }

    private void startProcess() {
        // Start is disabled for good, so each dialog creates at most one worker.
        startDelete.setEnabled(false);
        cancelDelete.setEnabled(true);
        // Passing this makes the dialog the reflective target of every worker callback.
        deleteDatabase = new DeleteDatabase(this);
        deleteDatabase.start();
    }

    private void stopProcess() {
        deleteDatabase.cancel();
    }

    /**
     * Invoked from the worker thread through reflection with the text for the current step.
     */
    public void setProgressLabel(String text) {
        progressLabel.setText(text);
    }

    public void setProgress(Long itemCountParam, Long numberOfItemsParam) {
        long itemCount = itemCountParam.longValue();
        long numberOfItems = numberOfItemsParam.longValue();

        // Rounds the fraction to a whole percent: 3 of 8 gives 0.375 * 100 = 37.5, which rounds to
        // 38 and is shown as 38%. The worker sends a count only after incrementing it, so the
        // total is at least 1 here.
        final Double progressPct = new Double(Math.round(((double) itemCount / (double) numberOfItems) * 100));
        final int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
    }

    /**
     * The worker calls this after closing its connection; the message is queued for the event
     * thread while the dialog is disposed at once.
     */
    public void processAborted() {
        deleteDatabaseMessage("Process aborted", "Orchestrate - Clear Down Database");
        deleteDialog.dispose();
    }

    public void processCompleted() {
        deleteDatabaseMessage("The database has been cleared down", "Orchestrate - Clear Down Database");
        deleteDialog.dispose();
    }

    /**
     * Both the error box and dispose run on the event thread, and the modal message box blocks, so
     * the dialog closes only after the error is acknowledged.
     */
    public void deleteDatabaseException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
                        deleteDialog.dispose();
                    }
                });
    }

    /**
     * Shows an information box only; callers dispose the dialog themselves.
     */
    public void deleteDatabaseMessage(final String messageText, final String messageTitle) {
        EventQueue.invokeLater(
                new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
                    }
                });
    }
}
