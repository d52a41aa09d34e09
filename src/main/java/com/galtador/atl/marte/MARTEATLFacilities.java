package com.galtador.atl.marte;

import VSL.CollectionSpecification;

import com.galtador.atl.exception.ATLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.atl.engine.repositories.emf4atl.ASMEMFModelElement;
import org.atl.engine.vm.StackFrame;
import org.atl.engine.vm.nativelib.ASMBoolean;
import org.atl.engine.vm.nativelib.ASMInteger;
import org.atl.engine.vm.nativelib.ASMReal;
import org.atl.engine.vm.nativelib.ASMString;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * ATL operations on UML model elements reading the VSL values of their MARTE stereotype
 * attributes, each a bridge to MARTEFacilities. The stereotype and the attribute are given by
 * name; a Has or Can operation answers false where its Get or Convert operation fails.
 */
public class MARTEATLFacilities {

	/**
	 * Looks up the attribute of a stereotype applied to the element
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the attribute
	 * @throws ATLException
	 */
	private static Property getProperty(ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		// The stereotype must be applied to the element; lookup failures come out as ATLException.
		Stereotype retour = MARTEFacilities.marteGetStereotype((Element) self.getObject(), stereotype.getSymbol());
		return MARTEFacilities.marteGetProperty(retour, property.getSymbol());
	}

	/**
	 * Returns the parsed VSL value of a stereotype attribute of the element
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the value specification
	 * @throws ATLException
	 */
	private static ValueSpecification getVSL(ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		Element element = (Element) self.getObject();
		Stereotype applied = MARTEFacilities.marteGetStereotype(element, stereotype.getSymbol());
		Property attribute = MARTEFacilities.marteGetProperty(applied, property.getSymbol());
		// Reads the raw attribute value, then parses it as VSL against the attribute, giving the
		// whole NFP rather than only its value field.
		return MARTEFacilities.marteGetValueSpecification(element, attribute, MARTEFacilities.marteGetPropertyVSLValue(element, applied, attribute));
	}

	/**
	 * Returns the value field of the NFP held by a stereotype attribute of the element
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the value specification
	 * @throws ATLException
	 */
	private static ValueSpecification getVSLValue(ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		Element element = (Element) self.getObject();
		Stereotype applied = MARTEFacilities.marteGetStereotype(element, stereotype.getSymbol());
		// Unlike getVSL, this returns only the value field of the NFP, without its unit or
		// expression.
		return MARTEFacilities.marteGetVSLValue(element, applied, MARTEFacilities.marteGetProperty(applied, property.getSymbol()));
	}

	/**
	 * Returns the data type of a stereotype attribute of the element
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the NFP type
	 * @throws ATLException
	 */
	private static DataType getDataType(ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return MARTEFacilities.marteGetDataType((Element) self.getObject(), getProperty(self, stereotype, property));
	}

	/**
	 * Returns the items of a collection, or the value itself
	 * @param valueSpecification
	 * @return the values
	 */
	private static List<ValueSpecification> getItems(ValueSpecification valueSpecification) {
		// A value that is not a collection becomes a one-item list. A collection with no items
		// gives an empty list, which makes the maximum operations throw.
		if (valueSpecification instanceof CollectionSpecification)
			return ((CollectionSpecification) valueSpecification).getItemValue();
		return Collections.singletonList(valueSpecification);
	}

	/**
	 * Tells if a reading succeeds
	 * @param reading
	 * @return true unless the reading raises an exception
	 */
	private static ASMBoolean has(Callable<?> reading) {
		try {
			// The value read is discarded. Any Exception, runtime ones included, gives false,
			// while an Error still propagates.
			reading.call();
			return new ASMBoolean(true);
		} catch (Exception e) {
			return new ASMBoolean(false);
		}
	}

	/**
	 * Tells if the VSL value of the attribute reads as a string
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLString succeeds
	 */
	public static ASMBoolean marteHasVSLString(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		// A Has operation does the full read, so calling Has and then Get parses the value twice.
		return has(() -> marteGetVSLString(frame, self, stereotype, property));
	}

	/**
	 * Reads the VSL value of the attribute as a string
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the string
	 * @throws ATLException
	 */
	public static ASMString marteGetVSLString(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMString(MARTEFacilities.marteGetStringValue(getVSL(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the VSL value of the attribute reads as a boolean
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLBoolean succeeds
	 */
	public static ASMBoolean marteHasVSLBoolean(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLBoolean(frame, self, stereotype, property));
	}

	/**
	 * Reads the VSL value of the attribute as a boolean
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the boolean
	 * @throws ATLException
	 */
	public static ASMBoolean marteGetVSLBoolean(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMBoolean(MARTEFacilities.marteGetBooleanValue(getVSL(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the value field of the NFP of the attribute reads as a boolean
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLBooleanValue succeeds
	 */
	public static ASMBoolean marteHasVSLBooleanValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLBooleanValue(frame, self, stereotype, property));
	}

	/**
	 * Reads the value field of the NFP of the attribute as a boolean
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the boolean
	 * @throws ATLException
	 */
	public static ASMBoolean marteGetVSLBooleanValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		// Reads through getVSLValue, so only the value field of the NFP must be a boolean.
		return new ASMBoolean(MARTEFacilities.marteGetBooleanValue(getVSLValue(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the VSL value of the attribute reads as a integer
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLInteger succeeds
	 */
	public static ASMBoolean marteHasVSLInteger(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLInteger(frame, self, stereotype, property));
	}

	/**
	 * Reads the VSL value of the attribute as a integer
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the integer
	 * @throws ATLException
	 */
	public static ASMInteger marteGetVSLInteger(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMInteger(MARTEFacilities.marteGetIntegerValue(getVSL(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the value field of the NFP of the attribute reads as a integer
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLIntegerValue succeeds
	 */
	public static ASMBoolean marteHasVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLIntegerValue(frame, self, stereotype, property));
	}

	/**
	 * Reads the value field of the NFP of the attribute as a integer
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the integer
	 * @throws ATLException
	 */
	public static ASMInteger marteGetVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMInteger(MARTEFacilities.marteGetIntegerValue(getVSLValue(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the NFP of the attribute converts into the unit, through the unit kind of its type
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return true if it converts
	 */
	public static ASMBoolean marteCanConvertVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) {
		// Every failure, including a missing stereotype, attribute or data type, answers false
		// rather than throwing.
		try {
			DataType nfpType = getDataType(self, stereotype, property);
			return new ASMBoolean(MARTEFacilities.marteCanConvertVSLIntegerValue(getVSL(self, stereotype, property),
					MARTEFacilities.marteGetUnitKind(nfpType), unit.getSymbol()));
		} catch (Exception e) {
			return new ASMBoolean(false);
		}
	}

	/**
	 * Converts the NFP of the attribute into the unit, as an integer
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return the converted value
	 * @throws ATLException
	 */
	public static ASMInteger marteConvertVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) throws ATLException {
		DataType nfpType = getDataType(self, stereotype, property);
		// Throws ATLException when the stereotype or attribute cannot be found, before any
		// parsing.
		return new ASMInteger(MARTEFacilities.marteConvertVSLIntegerValue(getVSL(self, stereotype, property), nfpType, unit.getSymbol()));
	}

	/**
	 * Tells if the NFPs of the attribute have a greatest value in the unit
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return true if marteGetMaximumVSLIntegerValue succeeds
	 */
	public static ASMBoolean marteHasMaximumVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) {
		return has(() -> marteGetMaximumVSLIntegerValue(frame, self, stereotype, property, unit));
	}

	/**
	 * Returns the greatest of the NFPs of a multi-valued attribute, or the NFP of the attribute, converted into the unit
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return the greatest value
	 * @throws ATLException
	 */
	public static ASMInteger marteGetMaximumVSLIntegerValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) throws ATLException {
		DataType nfpType = getDataType(self, stereotype, property);
		// Stays null until the first item, so the first item is always taken, even when it is
		// negative.
		Integer retour = null;
		for (ValueSpecification item : getItems(getVSL(self, stereotype, property))) {
			// Each item is converted on its own. For example, {2 s, 3000 ms} into ms gives 2000
			// and 3000, so the result is 3000. One failing item throws for the whole call.
			int value = MARTEFacilities.marteConvertVSLIntegerValue(item, nfpType, unit.getSymbol());
			// With a strict comparison, a tie keeps the value seen first.
			if (retour == null || value > retour)
				retour = value;
		}
		// Reached only with an empty collection, because a failing conversion throws earlier.
		if (retour == null) {
			String message = "No value found for " + property.getSymbol();
			throw new ATLException(message);
		}
		return new ASMInteger(retour);
	}

	/**
	 * Tells if the VSL value of the attribute reads as a double
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLDouble succeeds
	 */
	public static ASMBoolean marteHasVSLDouble(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLDouble(frame, self, stereotype, property));
	}

	/**
	 * Reads the VSL value of the attribute as a double
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the double
	 * @throws ATLException
	 */
	public static ASMReal marteGetVSLDouble(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMReal(MARTEFacilities.marteGetDoubleValue(getVSL(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the value field of the NFP of the attribute reads as a double
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return true if marteGetVSLDoubleValue succeeds
	 */
	public static ASMBoolean marteHasVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) {
		return has(() -> marteGetVSLDoubleValue(frame, self, stereotype, property));
	}

	/**
	 * Reads the value field of the NFP of the attribute as a double
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @return the double
	 * @throws ATLException
	 */
	public static ASMReal marteGetVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property) throws ATLException {
		return new ASMReal(MARTEFacilities.marteGetDoubleValue(getVSLValue(self, stereotype, property), new ArrayList<String>()));
	}

	/**
	 * Tells if the NFP of the attribute converts into the unit
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return true if it converts
	 */
	public static ASMBoolean marteCanConvertVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) {
		try {
			DataType nfpType = getDataType(self, stereotype, property);
			return new ASMBoolean(MARTEFacilities.marteCanConvertVSLDoubleValue(getVSL(self, stereotype, property), nfpType, unit.getSymbol()));
		} catch (Exception e) {
			return new ASMBoolean(false);
		}
	}

	/**
	 * Converts the NFP of the attribute into the unit, as a double
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return the converted value
	 * @throws ATLException
	 */
	public static ASMReal marteConvertVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) throws ATLException {
		DataType nfpType = getDataType(self, stereotype, property);
		return new ASMReal(MARTEFacilities.marteConvertVSLDoubleValue(getVSL(self, stereotype, property), nfpType, unit.getSymbol()));
	}

	/**
	 * Tells if the NFPs of the attribute have a greatest value in the unit
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return true if marteGetMaximumVSLDoubleValue succeeds
	 */
	public static ASMBoolean marteHasMaximumVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) {
		return has(() -> marteGetMaximumVSLDoubleValue(frame, self, stereotype, property, unit));
	}

	/**
	 * Returns the greatest of the NFPs of a multi-valued attribute, or the NFP of the attribute, converted into the unit
	 * @param frame
	 * @param self
	 * @param stereotype
	 * @param property
	 * @param unit
	 * @return the greatest value
	 * @throws ATLException
	 */
	public static ASMReal marteGetMaximumVSLDoubleValue(StackFrame frame, ASMEMFModelElement self, ASMString stereotype, ASMString property, ASMString unit) throws ATLException {
		DataType nfpType = getDataType(self, stereotype, property);
		// Null until the first item, as in the integer version.
		Double retour = null;
		for (ValueSpecification item : getItems(getVSL(self, stereotype, property))) {
			// For example, {500 ms, 2 s} into s gives 0.5 and 2.0, so the result is 2.0.
			double value = MARTEFacilities.marteConvertVSLDoubleValue(item, nfpType, unit.getSymbol());
			// No value compares greater than NaN, so a NaN first item stays the result and a later
			// NaN is never taken.
			if (retour == null || value > retour)
				retour = value;
		}
		if (retour == null) {
			// The message names only the attribute, not the stereotype or the element.
			String message = "No value found for " + property.getSymbol();
			throw new ATLException(message);
		}
		return new ASMReal(retour);
	}
}
