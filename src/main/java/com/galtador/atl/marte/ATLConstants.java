package com.galtador.atl.marte;

/**
 * Names of the MARTE profile that MARTEFacilities reads, filled by the Load of a MARTE
 * implementation: qualified names of stereotypes, and names of their attributes.
 */
public class ATLConstants {

	/* NfpType stereotype, on the data types of non-functional properties */
	public String NfpType;
	/**
	 * Bare attribute names on the NfpType stereotype; every field is null until Load runs.
	 */
	public String NfpType_exprAttrib;
	public String NfpType_valueAttrib;
	public String NfpType_unitAttrib;

	/* Unit stereotype, on the enumeration literals of unit kinds */
	public String Unit;
	/**
	 * Bare attribute names on the Unit stereotype.
	 */
	public String Unit_baseUnit;
	public String Unit_convFactor;
	public String Unit_offsetFactor;
}
