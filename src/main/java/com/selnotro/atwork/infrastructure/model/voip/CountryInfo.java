/*
 * Serializable record of a country's index, two name fields and a code.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import java.io.Serializable;

public class CountryInfo implements Serializable{

	private static final long serialVersionUID = 6174546517729742347L;

	public int index;

	public String countryCHName;

	public String countryENName;

	public String countryCode;
}
