/*
 * Holds a postal address of three free-text lines plus town, county, postcode and country, set
 * only in the constructor and read back through getters, with null kept as given.
 */
package com.welrira.orchestrate;

/**
 * A postal address (a row of tblAddress)
 */
public class Address
{
	private String line1;
	private String line2;
	private String line3;
	private String town;
	private String county;
	private String postcode;
	private String country;

	/**
	 * Arguments follow the field order; no value is checked or trimmed.
	 */
	public Address(String line1, String line2, String line3, String town, String county, String postcode, String country)
	{
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.town = town;
		this.county = county;
		this.postcode = postcode;
		this.country = country;
	}

	public String getLine1()
	{
		return line1;
	}

	public String getLine2()
	{
		return line2;
	}

	public String getLine3()
	{
		return line3;
	}

	public String getTown()
	{
		return town;
	}

	public String getCounty()
	{
		return county;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public String getCountry()
	{
		return country;
	}
}
