package com.galtador.atl.marte;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;

import java.util.Collection;
import java.util.StringJoiner;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;

/**
 * The MARTE implementation for the MARTE profile, whose stereotype attributes hold their VSL text
 */
public class MARTEProfileImplementation extends MARTEImplementation {

	/**
	 * Loads the names of the MARTE profile
	 */
	public void Load() {
		// Stereotypes are qualified from the profile down through its packages with "::";
		// attribute names are bare.
		constants.NfpType = "MARTE::MARTE_Foundations::NFPs::NfpType";
		constants.NfpType_exprAttrib = "exprAttrib";
		constants.NfpType_valueAttrib = "valueAttrib";
		constants.NfpType_unitAttrib = "unitAttrib";
		constants.Unit = "MARTE::MARTE_Foundations::NFPs::Unit";
		constants.Unit_baseUnit = "baseUnit";
		constants.Unit_convFactor = "convFactor";
		constants.Unit_offsetFactor = "offsetFactor";
	}

	/**
	 * Returns a facade whose type of a property is its data type
	 * @param element
	 * @return facade
	 */
	public IModelFacade getFacade(Element element) {
		// A property whose type is not a DataType gives null to the parser.
		return property -> property.getType() instanceof DataType ? (DataType) property.getType() : null;
	}

	/**
	 * Gives an attribute never set its default VSL text, a number or boolean its text, and a
	 * multi-valued attribute the VSL collection of its items; anything else stays as it is
	 * @param element
	 * @param property
	 * @param value
	 * @return the value
	 */
	public Object getPropertyValue(Element element, Property property, Object value) {
		Object retour = value;
		if (value == null) {
			// A property with no default gives null here.
			retour = property.getDefault();
		} else if (value instanceof Number || value instanceof Boolean) {
			// For example, 3 becomes "3" and true becomes "true".
			retour = value.toString();
		} else if (value instanceof Collection) {
			// For example, items 1 and 2 give "{1, 2}", and an empty collection gives "{}".
			StringJoiner items = new StringJoiner(", ", "{", "}");
			for (Object item : (Collection) value) {
				// Items are converted by the same rules. A null item takes the attribute default,
				// and is written as null when there is no default.
				items.add(String.valueOf(getPropertyValue(element, property, item)));
			}
			retour = items.toString();
		}
		return retour;
	}

	/**
	 * Returns the path of the MARTE ATL library
	 * @return path
	 */
	public String getLibraryPath() {
		return "/libraries/MARTE.asm";
	}
}
