/*
 * Shows one tblAddress row as editable fields and moves it to and from the database. find loads a
 * row by ID into the fields. save inserts a new row or updates the loaded one, and modified
 * compares the fields with what is stored. The foundAddress flag, set by find and save and reset
 * by clear, decides between insert and update and tells modified whether there is a row to compare
 * against. getAddress trims each field and turns a blank one into null, so both saving and
 * comparing work on that form.
 */
package com.welrira.orchestrate;

import com.welrira.textfields.TextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class to provide an address panel (a row of tblAddress)
 */
class AddressDetails extends JPanel
{
	// The countries an address may be in
	public static final String[] countries = new String[] {
		"Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda", "Argentina",
		"Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados",
		"Belarus", "Belgium", "Belize", "Benin", "Bermuda", "Bhutan", "Bolivia",
		"Bosnia and Herzegovina", "Botswana", "Brazil", "Brunei", "Bulgaria", "Burkina Faso", "Burundi",
		"Cambodia", "Cameroon", "Canada", "Cape Verde", "Cayman Islands", "Central African Republic",
		"Chad", "Channel Islands", "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica",
		"Croatia", "Cuba", "Cyprus", "Czech Republic", "Denmark", "Djibouti", "Dominica",
		"Dominican Republic", "East Timor", "Ecuador", "Egypt", "El Salvador", "Equatorial Guinea",
		"Eritrea", "Estonia", "Ethiopia", "Falkland Islands", "Fiji", "Finland", "France", "Gabon",
		"Gambia", "Georgia", "Germany", "Ghana", "Gibraltar", "Greece", "Grenada", "Guatemala",
		"Guernsey", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary",
		"Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Isle of Man", "Israel", "Italy",
		"Ivory Coast", "Jamaica", "Japan", "Jersey", "Jordan", "Kazakhstan", "Kenya", "Kiribati",
		"Kuwait", "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya",
		"Liechtenstein", "Lithuania", "Luxembourg", "Macau", "Macedonia", "Madagascar", "Malawi",
		"Malaysia", "Maldives", "Mali", "Malta", "Marshall Islands", "Mauritania", "Mauritius", "Mexico",
		"Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar",
		"Namibia", "Nauru", "Nepal", "Netherlands", "New Zealand", "Nicaragua", "Niger", "Nigeria",
		"North Korea", "Norway", "Oman", "Pakistan", "Palau", "Panama", "Papua New Guinea", "Paraguay",
		"Peru", "Philippines", "Poland", "Portugal", "Puerto Rico", "Qatar", "Romania", "Russia",
		"Rwanda", "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa",
		"San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles",
		"Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands", "Somalia",
		"South Africa", "South Korea", "Spain", "Sri Lanka", "Sudan", "Suriname", "Swaziland", "Sweden",
		"Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga",
		"Trinidad and Tobago", "Tunisia", "Turkey", "Turkmenistan", "Tuvalu", "Uganda", "Ukraine",
		"United Arab Emirates", "United Kingdom", "United States of America", "Uruguay", "Uzbekistan",
		"Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe" };

	// The two letter codes of the states of the United States of America
	public static final String[] USStateCodes = new String[] {
		"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA",
		"KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM",
		"NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA",
		"WV", "WI", "WY" };

	/**
	 * 0 after clear; find sets it to the requested ID, and an insert in save replaces it with a
	 * newly generated one.
	 */
	private long addressID;

	private TextField line1 = new TextField(30);
	private TextField line2 = new TextField(30);
	private TextField line3 = new TextField(30);
	private TextField town = new TextField(20);
	private TextField county = new TextField(20);
	private TextField postcode = new TextField(10);
	/**
	 * Its first item is the empty string, which stands for no country.
	 */
	private JComboBox country = new JComboBox();

	/**
	 * True only while a tblAddress row with addressID is known to exist, either found by find or
	 * written by save; it makes save update rather than insert.
	 */
	private boolean foundAddress = false;

	/**
	 * Constructor
	 */
	AddressDetails()
	{
		setupPanel();
	}

	/**
	 * Method to setup the panel
	 */
	private void setupPanel()
	{
		// The blank first entry is what setAddress selects for a null country, and text() turns it
		// back into null in getAddress.
		country.addItem("");
		for (int i = 0; i < countries.length; i++)
		{
			country.addItem(countries[i]);
		}
		country.setEditable(false);
		country.setPreferredSize(new Dimension(220,21));
		country.setBackground(Color.white);
		country.setFont(country.getFont().deriveFont(Font.PLAIN));

		JPanel line1Panel = new JPanel();
		line1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		line1Panel.add(line1);

		JPanel line2Panel = new JPanel();
		line2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		line2Panel.add(line2);

		JPanel line3Panel = new JPanel();
		line3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		line3Panel.add(line3);

		JPanel townPanel = new JPanel();
		townPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		townPanel.add(town);
		townPanel.add(new JLabel("    County: "));
		townPanel.add(county);

		JPanel postcodePanel = new JPanel();
		postcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		postcodePanel.add(postcode);
		postcodePanel.add(new JLabel("    Country: "));
		postcodePanel.add(country);

		JPanel addressLabelsPanel = new JPanel();
		addressLabelsPanel.setLayout(new GridLayout(5,0,0,7));
		addressLabelsPanel.add(new JLabel("Address: "));
		addressLabelsPanel.add(new JLabel(""));
		addressLabelsPanel.add(new JLabel(""));
		addressLabelsPanel.add(new JLabel("Town: "));
		addressLabelsPanel.add(new JLabel("Postcode: "));

		JPanel addressFieldsPanel = new JPanel();
		addressFieldsPanel.setLayout(new GridLayout(5,0,0,3));
		addressFieldsPanel.add(line1Panel);
		addressFieldsPanel.add(line2Panel);
		addressFieldsPanel.add(line3Panel);
		addressFieldsPanel.add(townPanel);
		addressFieldsPanel.add(postcodePanel);

		Box addressBox = Box.createHorizontalBox();
		addressBox.add(addressLabelsPanel);
		addressBox.add(Box.createHorizontalStrut(4));
		addressBox.add(addressFieldsPanel);

		setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		add(addressBox);
	}

	/**
	 * Method to initialise the panel
	 */
	public void init()
	{
		clear();
	}

	/**
	 * Method to clear the fields
	 */
	public void clear()
	{
		// Resetting the ID and foundAddress together means the next save inserts a new row rather
		// than updating the previous one.
		addressID = 0;
		setAddress(new Address(null, null, null, null, null, null, null));
		foundAddress = false;
	}

	/**
	 * Method to find an address
	 * @param addressID
	 * @throws java.lang.Exception
	 */
	public void find(long addressID)
		throws Exception
	{
		// The panel is cleared before the lookup, so an ID with no row, or a read that throws,
		// leaves empty fields and foundAddress false while addressID still holds the requested ID.
		clear();
		this.addressID = addressID;

		Address address = readAddress();
		if (address != null)
		{
			setAddress(address);
			foundAddress = true;
		}
	}

	/**
	 * Method to read the stored address
	 * @return the address, or null when it is not in the database
	 * @throws java.lang.Exception
	 */
	private Address readAddress()
		throws Exception
	{
		Address address = null;

		String query =
			" select Line1, "+
			"	Line2, "+
			"	Line3, "+
			"	Town, "+
			"	County, "+
			"	Postcode, "+
			"	Country "+
			" from "+
			"	tblAddress "+
			" where "+
			"	ID = "+addressID;

		try
		{
			// Uses the shared Params.db_statement and reads only the first row returned.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				// Each column is trimmed but kept as stored; a NULL column stays null.
				address = new Address(trim(resultSet.getString(1)), trim(resultSet.getString(2)),
									  trim(resultSet.getString(3)), trim(resultSet.getString(4)),
									  trim(resultSet.getString(5)), trim(resultSet.getString(6)),
									  trim(resultSet.getString(7)));
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQL state and vendor error code are folded into the message, since callers only
			// see a plain Exception.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		return address;
	}

	/**
	 * Method to save the address to the database
	 * @return the address ID, 0 when no address has been entered
	 * @throws java.lang.Exception
	 */
	public long save()
		throws Exception
	{
		Address address = getAddress();
		boolean insert = !foundAddress;

		// Nothing to store for an address that was never entered
		if (insert && address.getLine1() == null && address.getLine2() == null && address.getLine3() == null &&
			address.getTown() == null && address.getCounty() == null && address.getPostcode() == null &&
			address.getCountry() == null)
		{
			return addressID;
		}

		String saveStatement;
		if (insert)
		{
			// The new ID is taken before the statement is built so it can be bound as parameter 8;
			// keeping it in addressID means later saves update this row.
			addressID = IDGenerator.getID("tblAddress","ID");

			// ID comes last in the column list, matching the update's where clause, so both
			// statements bind the seven fields to 1 to 7 and the ID to 8.
			saveStatement =
				" insert into tblAddress "+
				"	(Line1, "+
				"	 Line2, "+
				"	 Line3, "+
				"	 Town, "+
				"	 County, "+
				"	 Postcode, "+
				"	 Country, "+
				"	 ID) "+
				" values (?,?,?,?,?,?,?,?)";
		}
		else
		{
			saveStatement =
				" update tblAddress set "+
				"	 Line1 = ?,"+
				"	 Line2 = ?,"+
				"	 Line3 = ?,"+
				"	 Town = ?,"+
				"	 County = ?,"+
				"	 Postcode = ?,"+
				"	 Country = ?"+
				" where "+
				"	 ID = ?";
		}

		try
		{
			// The statement is prepared on the connection behind the shared Params.db_statement.
			PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			setText(statement, 1, address.getLine1());
			setText(statement, 2, address.getLine2());
			setText(statement, 3, address.getLine3());
			setText(statement, 4, address.getTown());
			setText(statement, 5, address.getCounty());
			setText(statement, 6, address.getPostcode());
			setText(statement, 7, address.getCountry());
			statement.setLong(8, addressID);
			statement.executeUpdate();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// Only reached after executeUpdate succeeds, so the next save updates this row.
		foundAddress = true;

		return addressID;
	}

	/**
	 * Method to determine whether the address has been changed
	 * @return true if it has been changed
	 */
	public boolean modified()
	{
		// With no row known the stored value is all nulls, so any non-blank field counts as a
		// change.
		Address stored = new Address(null, null, null, null, null, null, null);
		if (foundAddress)
		{
			try
			{
				stored = readAddress();
			}
			catch (Exception ex)
			{
				// A failed read is treated as a change.
				return true;
			}
		}

		Address address = getAddress();
		// A null stored value means the row has gone from the table since it was found, which also
		// counts as a change.
		return stored == null ||
			   !same(stored.getLine1(), address.getLine1()) ||
			   !same(stored.getLine2(), address.getLine2()) ||
			   !same(stored.getLine3(), address.getLine3()) ||
			   !same(stored.getTown(), address.getTown()) ||
			   !same(stored.getCounty(), address.getCounty()) ||
			   !same(stored.getPostcode(), address.getPostcode()) ||
			   !same(stored.getCountry(), address.getCountry());
	}

	/**
	 * Method to get the address shown, with null for each empty field
	 * @return the address
	 */
	public Address getAddress()
	{
		// Through text(), " High St " becomes "High St" and a field of spaces becomes null,
		// matching the all-null address that save skips.
		return new Address(text(line1.getText()), text(line2.getText()), text(line3.getText()),
						   text(town.getText()), text(county.getText()), text(postcode.getText()),
						   text((String)country.getSelectedItem()));
	}

	/**
	 * Method to show an address
	 * @param address
	 */
	public void setAddress(Address address)
	{
		line1.setText(address.getLine1());
		line2.setText(address.getLine2());
		line3.setText(address.getLine3());
		town.setText(address.getTown());
		county.setText(address.getCounty());
		postcode.setText(address.getPostcode());
		// A null country selects the blank first entry.
		country.setSelectedItem(address.getCountry() == null ? "" : address.getCountry());
	}

	/**
	 * Method to allow or prevent changes to the address
	 * @param editable
	 */
	public void setEditable(boolean editable)
	{
		line1.setEditable(editable);
		line2.setEditable(editable);
		line3.setEditable(editable);
		town.setEditable(editable);
		county.setEditable(editable);
		postcode.setEditable(editable);
		// The combo box is not editable as text, so it is disabled instead.
		country.setEnabled(editable);
	}

	/**
	 * Registers the listener on each field rather than on the panel, so key presses typed into any
	 * field reach it.
	 */
	public void addKeyListener(KeyListener l)
	{
		line1.addKeyListener(l);
		line2.addKeyListener(l);
		line3.addKeyListener(l);
		town.addKeyListener(l);
		county.addKeyListener(l);
		postcode.addKeyListener(l);
		country.addKeyListener(l);
	}

	/**
	 * Binds null as SQL NULL of type VARCHAR, so blank fields are stored as NULL rather than as
	 * empty strings.
	 */
	private void setText(PreparedStatement statement, int index, String value)
		throws SQLException
	{
		if (value == null)
		{
			statement.setNull(index, Types.VARCHAR);
		}
		else
		{
			statement.setString(index, value);
		}
	}

	private static String text(String value)
	{
		return (value == null || value.trim().equals("")) ? null : value.trim();
	}

	private static String trim(String value)
	{
		return (value == null) ? null : value.trim();
	}

	/**
	 * null matches only null; otherwise the comparison is exact and case-sensitive.
	 */
	private static boolean same(String value1, String value2)
	{
		return (value1 == null) ? value2 == null : value1.equals(value2);
	}
}
