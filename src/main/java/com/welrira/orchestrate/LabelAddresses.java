/*
 * Lists the addresses of a label print, each of which may span several lines, and lets the user
 * pick which to print. find loads the list and selects every entry, and getAddressLabels returns
 * the selected ones in list order. setFont passes the panel font on to the list so the renderer
 * draws the addresses in it.
 */
package com.welrira.orchestrate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The addresses of a multiple address label print, in the label font; the selected ones
 * are printed.
 */
class LabelAddresses extends JPanel {
	private JList addressList = new JList();

	LabelAddresses() {
		// One JTextArea is reused for every cell so that multi-line addresses keep their line
		// breaks; each call resets the text, font, colours and a one-pixel bottom rule in the
		// table grid colour that separates neighbouring addresses.
		addressList.setCellRenderer(new ListCellRenderer() {
			private JTextArea addressArea = new JTextArea();

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				addressArea.setText((String) value);
				addressArea.setFont(list.getFont());
				addressArea.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				addressArea.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				addressArea.setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")));
				return addressArea;
			}
		});

		JScrollPane addressScrollPane = new JScrollPane(addressList);
		addressScrollPane.setPreferredSize(new Dimension(330, 250));

		setLayout(new BorderLayout());
		add(addressScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}

	/** shows the addresses, all of them selected */
	public void find(Vector<String> addresses) {
		addressList.setListData(addresses);
		// For an empty vector the selection call is skipped, since its end index would be -1.
		if (!addresses.isEmpty()) {
			addressList.setSelectionInterval(0, addresses.size() - 1);
		}
	}

	/** @return the selected addresses */
	public Vector<String> getAddressLabels() throws Exception {
		Vector<String> addressLabels = new Vector<String>();
		int[] selected = addressList.getSelectedIndices();
		// getSelectedIndices returns indices in ascending order, so labels come out in list order
		// whatever order they were clicked in.
		for (int i = 0; i < selected.length; i++) {
			addressLabels.addElement((String) addressList.getModel().getElementAt(selected[i]));
		}
		if (addressLabels.isEmpty()) {
			throw new Exception("Select the addresses to print");
		}
		return addressLabels;
	}

	public void setFont(Font font) {
		super.setFont(font);
		// The JPanel constructor can call setFont while installing look-and-feel defaults, before
		// addressList is initialised, hence the null check.
		if (addressList != null) {
			addressList.setFont(font);
		}
	}
}
