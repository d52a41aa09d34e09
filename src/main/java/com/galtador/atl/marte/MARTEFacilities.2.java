package com.galtador.atl.marte;

import VSL.ChoiceSpecification;
import VSL.CollectionSpecification;
import VSL.ConditionalExpression;
import VSL.EnumerationSpecification;
import VSL.IntervalSpecification;
import VSL.LiteralDateTime;
import VSL.LiteralDefault;
import VSL.LiteralReal;
import VSL.TimeExpression;
import VSL.TupleItemValue;
import VSL.TupleSpecification;
import VSL.Variable;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;
import com.cea.nfp.parsers.modelgenerator.VSLFullParser;
import com.galtador.atl.ATLTransform;
import com.galtador.atl.exception.ATLException;
import com.galtador.java.log.Log;
import com.galtador.marte.vsl.VSLDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralNull;
import org.eclipse.uml2.uml.LiteralSpecification;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.LiteralUnlimitedNatural;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * An abstract class which holds useful MARTE methods
 */
public abstract class MARTEFacilities {

	/** Special literal values */
	public final static String LITERAL_DEFAULT = "DEFAULT";
	public final static String LITERAL_NULL = "NULL";
	
	/** The entry point to MARTE and its specifics properties and data types */
	protected static MARTEImplementation marte; 
	
	/** 
	 * Initializes the MARTE implementation
	 * @param marteImplementation a class of the MARTE domain
	 * @throws ATLException
	 */
	public static void init(MARTEImplementation marteImplementation) throws ATLException {
		// All methods share this static instance. It must be set before any method that uses
		// marte, which covers the facade, constants and property values.
		marte = marteImplementation;
	}
	
	/**
	 * Checks the MARTE class integrity
	 * @return if ok
	 * @throws ATLException
	 */
	protected static boolean check () throws ATLException {
		Log.debugMessage(ATLTransform.PluginID, marte + " checking...");
		// This only checks that init has run. The debug message is logged before the check, so it
		// prints "null checking..." when uninitialized.
		if (marte == null) {
			String message = "The MARTE interface has not been initialized";
			throw new ATLException(message);
		}
		return true;
	}

	/**
	 * Checks if an element is an instance of a stereotype
	 * @param element an element instance
	 * @param stereotypeString a stereotype qualified name
	 * @return if the stereotype is found
	 * @throws ATLException
	 */
	public static boolean marteIsTypeOf (Element element, String stereotypeString) throws ATLException {
		// This compares the applied stereotype against its qualified name, so a short name does
		// not match.
		if (element.getAppliedStereotype(stereotypeString) != null) {
			return true;
		} else { 
			return false;
		}
	}
	
	/**
	 * Checks if an element is an instance of a stereotype
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @return if the stereotype is found
	 * @throws ATLException
	 */
	public static boolean marteIsTypeOf (Element element, Stereotype stereotype) throws ATLException {
		return marteIsTypeOf(element, stereotype.getQualifiedName());
	}
	
	/**
	 * Gets a stereotype
	 * @param element an element instance
	 * @param stereotypeString a stereotype qualified name
	 * @return a stereotype instance
	 * @throws ATLException if not found
	 */
	public static Stereotype marteGetStereotype (Element element, String stereotypeString) throws ATLException {
		Stereotype retour = element.getAppliedStereotype(stereotypeString);
		// A missing stereotype is an error here, unlike marteIsTypeOf and marteGetPropertyValue,
		// which return false or null.
		if (retour == null) { 
			String message = "Stereotype not found : " + stereotypeString + " for element " + element;
			throw new ATLException(message);
		}
		return retour;
	}
	
	/**
	 * Gets a stereotype property
	 * @param stereotype a stereotype instance
	 * @param propertyString a property name
	 * @return a property instance
	 * @throws ATLException if not found
	 */
	public static Property marteGetProperty (Stereotype stereotype, String propertyString) throws ATLException {
		Property retour = null;
		for (Iterator iter = stereotype.getAllAttributes().iterator(); iter.hasNext();) {
			Object propertyObject = iter.next();
			if (propertyObject instanceof Property) {
				Property property = (Property)propertyObject;
				// The last attribute with this name wins, which includes inherited attributes,
				// because getAllAttributes is used.
				if (property.getName().equals(propertyString)) {
					retour = property;
				}
		    }
		}
		if (retour == null) { 
			String message = "Attribute stereotype not found : " + propertyString + "for stereotype " + stereotype.getName();
			throw new ATLException(message);
		}
		return retour;
	}
	
	/**
	 * Gets an element stereotype property value
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @param property a property instance
	 * @return the property value or null if not found
	 * @throws ATLException
	 */
	public static Object marteGetPropertyValue (Element element, Stereotype stereotype, Property property) throws ATLException {
		Object retour = null;
		
		// If the stereotype is not applied, the result is null rather than an exception.
		if (marteIsTypeOf(element, stereotype)) { 
			Object propertyValueObject = element.getValue(stereotype, property.getName());
			
			// Values that are already Property instances are returned as they are. Everything
			// else, including null, is passed to the MARTE implementation to interpret.
			if (propertyValueObject instanceof Property) {
				retour = propertyValueObject;
			}
			
			if (retour == null) { 
				retour = marte.getPropertyValue(element,property,propertyValueObject);
			}
		} 
		
		return retour;
	}
	
	/**
	 * Gets an element stereotype property value
	 * @param element an element instance
	 * @param stereotypeString a stereotype qualified name
	 * @param propertyString a property name
	 * @return the property value or null if not found
	 * @throws ATLException
	 */
	public static Object marteGetPropertyValue (Element element, String stereotypeString, String propertyString) throws ATLException {
		// Both lookups throw if the stereotype or the property is missing, so this overload never
		// returns null for those reasons.
		Stereotype stereotype = marteGetStereotype(element,stereotypeString);
		Property property = marteGetProperty(stereotype,propertyString);
		return marteGetPropertyValue(element, stereotype, property);
	}
	
	/**
	 * Gets the VSL value of a property
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @param property a property instance
	 * @return a string representing the VSL value
	 * @throws ATLException
	 */
	public static String marteGetPropertyVSLValue (Element element, Stereotype stereotype, Property property) throws ATLException {
		String retour = null;
		Object vslObject = marteGetPropertyValue(element, stereotype, property);
		// Only a String value is accepted. Any other value, including a Property returned
		// unchanged, is reported as an error.
		if (vslObject instanceof String) {
			retour = (String)vslObject;
		}
		
		if (retour == null) { 
			String message = "Error in getting a VSL value";
			throw new ATLException(message);
		}
		
		return retour;
	}

	/**
	 * Gets the VSL value of a property
	 * @param element an element instance
	 * @param stereotypeString a stereotype qualified name
	 * @param propertyString a property name
	 * @return a string representing the VSL value
	 * @throws ATLException
	 */
	public static String marteGetPropertyVSLValue (Element element, String stereotypeString, String propertyString) throws ATLException {
		Stereotype stereotype = marteGetStereotype(element,stereotypeString);
		Property property = marteGetProperty(stereotype,propertyString);
		return marteGetPropertyVSLValue(element, stereotype, property);
	}
	
	/**
	 * Gets a Nfp_Type
	 * @param element an element instance
	 * @param property a property instance
	 * @return a Nfp_Type
	 */
	public static DataType marteGetDataType (Element element, Property property) throws ATLException {
		DataType retour = null;

		IModelFacade facade = marte.getFacade(element);
		
		DataType propertyType = facade.typeof(property);
		retour = propertyType;

		return retour;
	}
	
	/**
	 * Parses a VSL expression into a value specification
	 * @param element an element instance
	 * @param property a property instance
	 * @param vslExpression a string representing the VSL expression which is to be parsed into a ValueSpecification
	 * @return the parsed ValueSpecification
	 */
	public static ValueSpecification marteGetValueSpecification (Element element, Property property, String vslExpression) throws ATLException {
		ValueSpecification retour = null;

		IModelFacade facade = marte.getFacade(element);
		
		DataType propertyType = marteGetDataType(element, property);
		
		try {
				// Any parser exception is replaced by an ATLException that carries only the
				// expression text.
				retour = VSLFullParser.parse(vslExpression, propertyType, facade);
		} catch (Exception exception) {
			throw new ATLException("Error in parsing vslExpression "+vslExpression);	
		}
		
		return retour;
	}
	
	/**
	 * Gets a ValueSpecification
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of values which define a tuple or a collection
	 * @return a ValueSpecification
	 * @throws ATLException
	 */
	public static ValueSpecification marteGetValueSpecification (ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException {
		// A null result means "no match" and is left for callers to handle. Kinds other than
		// tuple, collection and choice always give null.
		ValueSpecification retour = null;

		if (valueSpecification instanceof TupleSpecification) { 
			TupleSpecification tupleSpecification = (TupleSpecification)valueSpecification;
			for (Iterator iter = tupleSpecification.getTupleItem().iterator(); iter.hasNext();) {
				Object tupleItemValueObject = iter.next();
				if (tupleItemValueObject instanceof TupleItemValue) { 
					TupleItemValue tupleItemValue = (TupleItemValue)tupleItemValueObject;
					Log.debugMessage(ATLTransform.PluginID,"TupleItem Name : " + tupleItemValue.getTupleItemName());
					// If several tuple items match names in attribList, the last one wins. A tuple
					// with no match leaves the result null.
					if (attribList.contains(tupleItemValue.getTupleItemName())) {
						ValueSpecification itemValue = tupleItemValue.getItemValue();
						retour = (ValueSpecification)itemValue;
					}
				} else {
					String message = "Element is not a TupleItemValue";
					throw new ATLException(message);
				}
		    }
		}

		if (valueSpecification instanceof CollectionSpecification) { 
			CollectionSpecification collectionSpecification = (CollectionSpecification)valueSpecification;
			for (Iterator iter = collectionSpecification.getItemValue().iterator(); iter.hasNext();) {
				Object collectionItemValueObject = iter.next();
				if (collectionItemValueObject instanceof ValueSpecification) {
					ValueSpecification collectionItemValue = (ValueSpecification)collectionItemValueObject;
					// Each collection item is searched recursively. The last item that yields a
					// match wins, and the lookup runs a second time to fetch the result.
					if (marteGetValueSpecification(collectionItemValue,attribList) != null) {
						retour = marteGetValueSpecification(collectionItemValue,attribList);
					}
				} else {
					String message = "Element is not a ValueSpecification";
					throw new ATLException(message);
				}
		    }
		}

		if (valueSpecification instanceof ChoiceSpecification) { 
			ChoiceSpecification choiceSpecification = (ChoiceSpecification)valueSpecification;
			// A choice yields its value only when the chosen alternative's name is in attribList.
			// Otherwise the result is null.
			if (attribList.contains(choiceSpecification.getChosenAlternative())) {
				retour = (ValueSpecification)choiceSpecification.getValue();
			}
		}

		return retour;
	}
	/**
	 * Gets a ValueSpecification of a property tagged value expression attribute
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @param property a property instance
	 * @return a ValueSpecification
	 */
	public static ValueSpecification marteGetVSLExpr (Element element, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;
		
		DataType propertyType = marteGetDataType(element,property);
		
		// The name of the expression item is read from the NfpType stereotype on the property's
		// type. If that stereotype is absent, marteGetStereotype throws.
		Object exprAttribObject = marteGetPropertyValue(propertyType, marte.getConstants().NfpType, marte.getConstants().NfpType_exprAttrib);
		
		if (exprAttribObject instanceof NamedElement) {
			String exprAttrib = ((NamedElement)exprAttribObject).getName();
			
			String vslExpression = marteGetPropertyVSLValue(element, stereotype, property);
			ValueSpecification propertyValueSpecification = marteGetValueSpecification(element, property, vslExpression);
			ArrayList<String> attribList = new ArrayList<String>();
			attribList.add(exprAttrib);

			retour = marteGetValueSpecification(propertyValueSpecification,attribList);
		}

		if (retour == null) {
			String message = "Information on expr has not been found for " + element;
			throw new ATLException(message);
		}
		
		return retour;
	}

	/**
	 * Gets an attribute
	 * @param nfpType a Nfp_Type
	 * @param attrib an attribute to search for within the Nfp_Type
	 * @return an attribute
	 */
	protected static String marteGetAttrib (DataType nfpType, String attrib) throws ATLException {
		String retour = null;
		
		Object attribObject = marteGetPropertyValue(nfpType, marte.getConstants().NfpType, attrib);

		if (attribObject instanceof NamedElement) {
			retour = ((NamedElement)attribObject).getName();
		}

		return retour;
	}
	
	/**
	 * Gets the expression attribute
	 * @param nfpType a Nfp_Type
	 * @return the expression attribute
	 */
	public static String marteGetExprAttrib (DataType nfpType) throws ATLException {
		return marteGetAttrib(nfpType, marte.getConstants().NfpType_exprAttrib);
	}
	
	/**
	 * Gets the value attribute
	 * @param nfpType a Nfp_Type
	 * @return the value attribute
	 */
	public static String marteGetValueAttrib (DataType nfpType) throws ATLException {
		return marteGetAttrib(nfpType, marte.getConstants().NfpType_valueAttrib);
	}
	
	/**
	 * Gets the unit attribute
	 * @param nfpType a Nfp_Type
	 * @return the unit attribute
	 */
	public static String marteGetUnitAttrib (DataType nfpType) throws ATLException {
		return marteGetAttrib(nfpType, marte.getConstants().NfpType_unitAttrib);
	}
	
	/**
	 * Gets a ValueSpecification of a property tagged value value attribute
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @param property a property instance
	 * @return a ValueSpecification
	 */
	public static ValueSpecification marteGetVSLValue (Element element, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;
		// This looks up the fixed tuple item name "value", not the value attribute declared by the
		// Nfp_Type.
		String valueAttrib = "value";
		
		String vslExpression = marteGetPropertyVSLValue(element, stereotype, property);
		ValueSpecification propertyValueSpecification = marteGetValueSpecification(element, property, vslExpression);
		ArrayList<String> attribList = new ArrayList<String>();
		attribList.add(valueAttrib);

		retour = marteGetValueSpecification(propertyValueSpecification,attribList);
		
		if (retour == null) {
			String message = "Information on value has not been found for " + element;
			throw new ATLException(message);
		}
		
		return retour;
	}
	
	/**
	 * Gets a ValueSpecification of a property tagged value unit attribute
	 * @param element an element instance
	 * @param stereotype a stereotype instance
	 * @param property a property instance
	 * @return a ValueSpecification
	 */
	public static ValueSpecification marteGetVSLUnit (Element element, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;
		DataType propertyType = marteGetDataType(element, property);
		Object unitAttribObject = marteGetPropertyValue(propertyType, marte.getConstants().NfpType, marte.getConstants().NfpType_unitAttrib);
		
		// A unit is looked up only when the Nfp_Type names a unit attribute. Otherwise the error
		// below is raised.
		if (unitAttribObject instanceof NamedElement){
			String unitAttrib = ((NamedElement)unitAttribObject).getName();
			
			String vslExpression = marteGetPropertyVSLValue(element, stereotype, property);
			ValueSpecification  propertyValueSpecification = marteGetValueSpecification(element, property, vslExpression);
			ArrayList<String> attribList = new ArrayList<String>();
			attribList.add(unitAttrib);

			retour = marteGetValueSpecification(propertyValueSpecification, attribList);
		}

		if (retour == null) {
			String message = "Information on unit has not been found for " + element;
			throw new ATLException(message);
		}
		
		return retour;
	}
	
	/**
	 * Gets a VSL value
	 * @param element an element instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return a ValueSpecification
	 * @throws ATLException
	 */
	public static ValueSpecification marteGetVSL (Element element, ArrayList<String> attribList) throws ATLException {
		ValueSpecification retour = null;

		// Elements that are not ValueSpecifications, and specifications with no matching
		// attribute, both end in the exception below.
		if (element instanceof ValueSpecification) {
			ValueSpecification valueSpecification  = (ValueSpecification)element;
			retour = marteGetValueSpecification(valueSpecification, attribList);
		}

		if (retour == null) {
			String message = "Information on none attributes of " + attribList.toString() + " has been found for " + element;
			throw new ATLException(message);
		}
		
		return retour;
	}
	
	/**
	 * Gets a property unit kind
	 * @param element an element instance
	 * @param property a property instance
	 * @return unit kind as an enumeration
	 * @throws ATLException
	 */
	public static Enumeration marteGetUnitKind (Element element, Property property) throws ATLException {
		DataType type = (DataType)marteGetDataType(element,property);
		Enumeration retour = null;
		Object unitAttribObject = marteGetPropertyValue(type, marte.getConstants().NfpType, marte.getConstants().NfpType_unitAttrib);
		
		// The unit attribute must resolve to a Property. Its name is then matched against the
		// type's own attributes to find the enumeration that types it.
		if (unitAttribObject instanceof Property) {
			Property unit = (Property)unitAttribObject;
			
			for (Iterator iter = type.getAllAttributes().iterator(); iter.hasNext();) {
				Object propertyObject = iter.next();
				if (propertyObject instanceof Property) {
					Property unitProperty = (Property)propertyObject;
					if (unitProperty.getName().equals(unit.getName())) {
						Type unitKind = (Type)unitProperty.getType();
						if (unitKind instanceof Enumeration) {
							retour = (Enumeration)unitKind;
						}
					}
			    }
			}
		}
		
		if (retour == null) {
			String message = "Error in getting the " + type.getName() + " unitAttrib Enumeration";
			new ATLException(message);
		}

		return retour;
	}

	/**
	 * Gets a property unit kind
	 * @param nfpType a Nfp_Type
	 * @return unit kind as an enumeration
	 * @throws ATLException
	 */
	public static Enumeration marteGetUnitKind (DataType nfpType) throws ATLException {
		Enumeration retour = null;
		Object unitAttribObject = marteGetPropertyValue(nfpType, marte.getConstants().NfpType, marte.getConstants().NfpType_unitAttrib);
		
		// This matches the unit Property by name among the Nfp_Type attributes, and the last one
		// typed by an Enumeration wins.
		if (unitAttribObject instanceof Property) {
			Property unit = (Property)unitAttribObject;
			
			for (Iterator iter = nfpType.getAllAttributes().iterator(); iter.hasNext();) {
				Object propertyObject = iter.next();
				if (propertyObject instanceof Property) {
					Property unitProperty = (Property)propertyObject;
					if (unitProperty.getName().equals(unit.getName())) {
						Type unitKind = (Type)unitProperty.getType();
						if (unitKind instanceof Enumeration) {
							retour = (Enumeration)unitKind;
						}
					}
			    }
			}
		}
		
		if (retour == null) {
			String message = "Error in getting the " + nfpType.getName() + " unitAttrib Enumeration";
			new ATLException(message);
		}

		return retour;
	}

	
	/**
	 * Gets a unit
	 * @param enumeration a unit enumeration
	 * @param unitString a unit's name
	 * @return unit as an enumeration literal
	 * @throws ATLException
	 */
	public static EnumerationLiteral marteGetUnit (Enumeration enumeration, String unitString) throws ATLException {
		EnumerationLiteral retour = null;

		for (Iterator iter = enumeration.getAttributes().iterator(); iter.hasNext();) {
			Object enumerationLiteralObject = iter.next();
			if (enumerationLiteralObject instanceof EnumerationLiteral) {
				EnumerationLiteral enumerationLiteral = (EnumerationLiteral)enumerationLiteralObject;
				// Objects.equals allows a null unit name. The last literal whose name matches
				// wins.
				if (Objects.equals(enumerationLiteral.getName(), unitString)) {
					retour = enumerationLiteral;
				}
			}
		}
		
		if (retour == null) {
			String message = "Error in getting the " + unitString + " EnumerationLiteral of " + enumeration.getName();
			new ATLException(message);
		}

		return retour;
	}

	/**
	 * Checks if a value specification has a boolean value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return if a boolean value if found
	 */
	public static boolean marteHasBooleanValue (ValueSpecification valueSpecification , ArrayList<String> attribList) {
		// Any exception, including a runtime one such as a number format error, counts as "no
		// boolean value".
		boolean retour = true;
		
		try {
			marteGetBooleanValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}
		
		return retour;
	}

	/**
	 * Gets a boolean value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return a boolean value
	 * @throws ATLException
	 */
	public static boolean marteGetBooleanValue (ValueSpecification valueSpecification , ArrayList<String> attribList) throws ATLException {
		// Each kind check below is a separate if, not an else-if, so a value matching several
		// checks takes its result from the last one that matches.
		boolean treated = false;
		boolean retour = false;

		if (valueSpecification instanceof LiteralSpecification) { 
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;

			if (literalSpecification instanceof LiteralString) { 
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;
				// Only the exact lowercase string "true" is true. "TRUE", "1" or any other text is
				// false and is not an error.
				if ("true".equals(literalString.getValue())) { 
					retour = true;
				} else { 
					retour = false;
				}
			}

			if (literalSpecification instanceof LiteralBoolean) { 
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				retour = literalBoolean.booleanValue();
			}

			if (literalSpecification instanceof LiteralDateTime) { 
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate v = (VSLDate)literalDateTime.getValue();
				// A date counts as false only when every field, down to the centiseconds, is zero.
				// Any other date is true.
				if ((v.centisec.intValue() == 0) && (v.sec.intValue() == 0) && (v.min.intValue() == 0) && (v.hour.intValue() == 0) && (v.dayOfMonth.intValue() == 0) && (v.month.intValue() == 0) && (v.year.intValue() == 0)) {
					retour = false;
				} else {
					retour = true;
				}
			}
			
			if (literalSpecification instanceof LiteralNull) { 
				treated = true;
				retour = false;
			}
			
			if (literalSpecification instanceof LiteralDefault) { 
				treated = true;
				retour = false;
			}

			if (literalSpecification instanceof LiteralInteger) {
				int intValue = marteGetIntegerValue(valueSpecification,attribList);
				treated = true;
				if (intValue == 0) { 
					retour = false;
				} else { 
					retour = true;
				}
			}

			if (literalSpecification instanceof LiteralUnlimitedNatural) {
				int intValue = marteGetIntegerValue(valueSpecification,attribList);
				treated = true;
				if (intValue == 0) { 
					retour = false;
				} else { 
					retour = true;
				}
			}
			
			// Reals are judged through their truncated integer value, so 0.7 counts as false and
			// 1.2 counts as true.
			if (literalSpecification instanceof LiteralReal) {
				int intValue = marteGetIntegerValue(valueSpecification,attribList);
				treated = true;
				if (intValue == 0) { 
					retour = false;
				} else { 
					retour = true;
				}
			}
		}
		
		// Enumeration values are judged by their name expression. This returns at once, so a null
		// name expression fails inside the recursive call.
		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification) valueSpecification;
			return marteGetBooleanValue(enumerationSpecification.getNameExpression(),attribList);			
		}
		
		if (valueSpecification instanceof ConditionalExpression) {
			// The condition is evaluated with the same attribList as the branches. A tuple-valued
			// condition is therefore searched for the same attribute names.
			boolean condition = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getConditionExpr(),attribList);			
			if (condition) {
				treated = true;
				retour = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getIfTrueExpr(),attribList);
			} else { 
				treated = true;
				retour = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getIfFalseExpr(),attribList);			
			}
		}
		
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			// Both bounds are always evaluated, so a bound that cannot be read as a boolean fails
			// the whole interval, even when the other bound is false.
			boolean min = marteGetBooleanValue(intervalSpecification.getMin(),attribList);
			boolean max = marteGetBooleanValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// An interval is true only when both of its bounds are true.
			retour = (min && max);
		}
		
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof TimeExpression) {
			if (((TimeExpression)valueSpecification).getExpr() != null) { 
				treated = true;
				retour = marteGetBooleanValue(((TimeExpression)valueSpecification).getExpr(), attribList);
			} 
		}
		
		// The treated flag separates a real false from an unsupported kind. The tuple, collection,
		// choice and time branches set it only when an inner value was found.
		if (!treated) { 
			String message = "Error in interpreting a value specification as a boolean expression : " + valueSpecification.toString();
			throw new ATLException(message);
		}

		return retour;
	}

	/**
	 * Checks if a value specification has an integer value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return if an integer value is found
	 */
	public static boolean marteHasIntegerValue (ValueSpecification valueSpecification , ArrayList<String> attribList) {
		// This reports false on any exception raised while reading, including a string that cannot
		// be parsed as an integer.
		boolean retour = true;
		
		try {
			marteGetIntegerValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}

		return retour;
	}
	
	/**
	 * Gets an integer value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return an integer value
	 * @throws ATLException
	 */
	public static int marteGetIntegerValue (ValueSpecification valueSpecification , ArrayList<String> attribList) throws ATLException {
		boolean treated = false;
		int retour = 0;
		
		if (valueSpecification instanceof LiteralSpecification) { 
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			if (literalSpecification instanceof LiteralString) { 
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;
				retour = new Integer(literalString.getValue());
			}

			if (literalSpecification instanceof LiteralBoolean) { 
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				retour = literalBoolean.integerValue();
			}

			if (literalSpecification instanceof LiteralDateTime) { 
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate v = (VSLDate)literalDateTime.getValue();
				// The date is flattened to centiseconds assuming 12 months a year and 30 days a
				// month. For example, day 1, 02:03:04.05 with year and month 0 gives
				// (((1*24+2)*60+3)*60+4)*100+5 = 9378405. The product is computed in int and wraps
				// past Integer.MAX_VALUE, which a year of about 8 is already enough to exceed.
				retour = (((((v.year.intValue()*12 + v.month.intValue())*30 + v.dayOfMonth.intValue())*24 + v.hour.intValue())*60 + v.min.intValue())*60 + v.sec.intValue())*100 + v.centisec.intValue();
			}
			
			if (literalSpecification instanceof LiteralNull) { 
				treated = true;
				retour = 0;
			}
			
			if (literalSpecification instanceof LiteralDefault) { 
				treated = true;
				retour = 0;
			}

			if (literalSpecification instanceof LiteralInteger) {
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				treated = true;
				retour = literalInteger.getValue();
			}

			if (literalSpecification instanceof LiteralUnlimitedNatural) {
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				treated = true;
				// The method returns at once, so no later kind check can apply.
				return literalUnlimitedNatural.getValue();
			}

			if (literalSpecification instanceof LiteralReal) { 
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				treated = true;
				// The real value is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. The
				// method returns at once, skipping the later checks.
				return new Double(literalReal.getValue()).intValue();
			}
		}

		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification) valueSpecification;
			return marteGetIntegerValue(enumerationSpecification.getNameExpression(),attribList);			
		}

		if (valueSpecification instanceof Variable) { 
			Variable variable = (Variable)valueSpecification;
			if (variable.getInitExpression() != null) { 
				treated = true;
				retour = marteGetIntegerValue(variable.getInitExpression(),attribList);			
			} else { 
				treated = true;
				// A variable with no initial expression yields -1, not an error. Callers cannot
				// tell this apart from a literal -1.
				retour = -1;			
			}
		}

		if (valueSpecification instanceof ConditionalExpression) {
			boolean condition = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getConditionExpr(),attribList);			
			if (condition) {
				treated = true;
				retour = marteGetIntegerValue(((ConditionalExpression)valueSpecification).getIfTrueExpr(),attribList);
			} else { 
				treated = true;
				retour = marteGetIntegerValue(((ConditionalExpression)valueSpecification).getIfFalseExpr(),attribList);			
			}
		}
		
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			int min = marteGetIntegerValue(intervalSpecification.getMin(),attribList);
			int max = marteGetIntegerValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// An interval is reduced to the integer midpoint of its bounds, truncated toward zero.
			// For example, min 3 and max 8 give 11/2 = 5.
			retour = (max + min)/2;
		}
		
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification, attribList);
			}
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification, attribList);
			}
		}
		
		if (valueSpecification instanceof TimeExpression) {
			if (((TimeExpression)valueSpecification).getExpr() != null) { 
				treated = true;
				retour = marteGetIntegerValue(((TimeExpression)valueSpecification).getExpr(), attribList);
			} 
		}

		if (!treated) { 
			String message = "Error in interpreting a value specification as an integer expression";
			throw new ATLException(message);
		}

		return retour;
	}

	/**
	 * Converts an integer value according to units
	 * @param enumeration a unit enumeration
	 * @param value an integer value
	 * @param unit the unit literal of the value
	 * @param finalUnit the unit literal to convert to
	 * @return the converted integer value
	 * @throws ATLException
	 */
	public static int marteConvertIntegerValue (Enumeration enumeration, int value, EnumerationLiteral unit, EnumerationLiteral finalUnit) throws ATLException {
		int retour = 0;
		
		if (unit == null || finalUnit == null) {
			String message = "No unit defined for conversion for " + enumeration.getName();
			throw new ATLException(message);
		} else {
			// Identical units end the recursion and return the value unchanged. This is the only
			// path on which a value is returned without passing through a base unit.
			if (unit.equals(finalUnit)) {
				retour = value;
			} else {
				if (marteIsTypeOf(unit, marte.getConstants().Unit)) {
					Object baseUnitObject = marteGetPropertyValue(unit,marte.getConstants().Unit,marte.getConstants().Unit_baseUnit);
					Object convFactorObject = marteGetPropertyValue(unit, marte.getConstants().Unit, marte.getConstants().Unit_convFactor);
					Object offsetFactorObject = marteGetPropertyValue(unit,marte.getConstants().Unit,marte.getConstants().Unit_offsetFactor);
						
					if (baseUnitObject instanceof EnumerationLiteral) { 
						EnumerationLiteral baseUnit = (EnumerationLiteral)baseUnitObject;
						// The offset is added before the conversion factor is applied. For
						// example, value 10 with offset "2" and factor "3" becomes (10+2)*3 = 36,
						// in the base unit. The factors are parsed as integers, so a factor such
						// as "0.001" throws NumberFormatException.
						int tmpValue = value;
						
						if ((offsetFactorObject != null) && (offsetFactorObject instanceof String)) { 
							String offsetFactor = (String)offsetFactorObject;
							tmpValue = tmpValue + (new Integer(offsetFactor)).intValue(); 
						}
						
						if ((convFactorObject != null) && (convFactorObject instanceof String)) { 
							String convFactor = (String)convFactorObject;
							tmpValue = tmpValue * (new Integer(convFactor)).intValue(); 
						}
						
						// The conversion walks the baseUnit chain one step per call until it
						// reaches finalUnit. If a unit lacks the Unit stereotype or a base unit
						// literal, the walk stops and the result stays 0.
						retour = marteConvertIntegerValue(enumeration,tmpValue,baseUnit,finalUnit);
					}
				}
			}
		}

		return retour;
	}

	/**
	 * Converts an integer value according to units
	 * @param enumeration a unit enumeration
	 * @param value an integer value
	 * @param unitString a unit's name
	 * @param finalUnitString a final unit's name
	 * @return the converted integer value
	 * @throws ATLException
	 */
	public static int marteConvertIntegerValue (Enumeration enumeration, int value, String unitString, String finalUnitString) throws ATLException {
		int retour = 0;
		
		// If either unit is the DEFAULT marker, the value is passed through without any lookup or
		// conversion.
		if (LITERAL_DEFAULT.equals(unitString) || LITERAL_DEFAULT.equals(finalUnitString)) {
			retour = value;
		} else {
			EnumerationLiteral unit = marteGetUnit(enumeration,unitString);
			EnumerationLiteral finalUnit = marteGetUnit(enumeration,finalUnitString);
			retour = marteConvertIntegerValue(enumeration,value,unit,finalUnit);
		}
		
		return retour;
	}

	/**
	 * Checks if a value specification can be converted into a specified unit as an integer value
	 * @param valueSpecification a value specification instance
	 * @param unitKind the type of unit kind
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return if the value specification can be converted into the specified unit
	 */
	public static boolean marteCanConvertVSLIntegerValue (ValueSpecification valueSpecification, Enumeration unitKind, String finalUnit) {
		// The conversion is run in full and then discarded. Any exception, such as an unknown unit
		// or a bad factor, means it cannot convert.
		boolean retour = true;
		
		try {
			marteConvertVSLIntegerValue(valueSpecification, unitKind, finalUnit);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}
		
		return retour;
	}
	
	/**
	 * Converts a value specification into a specified unit as an integer value
	 * @param valueSpecification a value specification instance
	 * @param unitKind the type of unit kind
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return the converted value specification value
	 * @throws ATLException
	 */
	public static int marteConvertVSLIntegerValue (ValueSpecification valueSpecification, Enumeration unitKind, String finalUnit) throws ATLException {
		int retour = 0;
		
		Log.verboseMessage(ATLTransform.PluginID, "marteConvertVSLIntValue");
		ArrayList<String> valueAttribList = new ArrayList<String>();
		// This overload hard-codes the tuple item names "value" and "unit". The DataType overload
		// reads those names from the Nfp_Type instead.
		valueAttribList.add("value");
		int value = marteGetIntegerValue(valueSpecification,valueAttribList);
		
		ArrayList<String> unitAttribList = new ArrayList<String>();
		unitAttribList.add("unit");
		String unit = marteGetStringValue(valueSpecification,unitAttribList);

		Log.debugMessage(ATLTransform.PluginID,"Value : " + value + " " +  unit);

		retour = marteConvertIntegerValue(unitKind,value,unit,finalUnit);

		return retour;
	}

	/**
	 * Converts a value specification into a specified unit as an integer value
	 * @param valueSpecification a value specification instance
	 * @param nfpType the Nfp_Type giving the value and unit attributes
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return the converted value specification value
	 * @throws ATLException
	 */
	public static int marteConvertVSLIntegerValue (ValueSpecification valueSpecification, DataType nfpType, String finalUnit) throws ATLException {
		int retour = 0;
		
		Log.verboseMessage(ATLTransform.PluginID, "marteConvertVSLIntValue");
		ArrayList<String> valueAttribList = new ArrayList<String>();
		// The names of the value and unit items come from the NfpType stereotype of the data type,
		// not from fixed strings.
		valueAttribList.add(marteGetValueAttrib(nfpType));
		int value = marteGetIntegerValue(valueSpecification,valueAttribList);
		
		ArrayList<String> unitAttribList = new ArrayList<String>();
		unitAttribList.add(marteGetUnitAttrib(nfpType));
		String unit = marteGetStringValue(valueSpecification,unitAttribList);

		Log.debugMessage(ATLTransform.PluginID,"Value : " + value + " " +  unit);

		Enumeration unitKind = marteGetUnitKind(nfpType);
		
		retour = marteConvertIntegerValue(unitKind,value,unit,finalUnit);

		return retour;
	}

	/**
	 * Checks if a value specification has a double value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return if a double value is found
	 */
	public static boolean marteHasDoubleValue (ValueSpecification valueSpecification , ArrayList<String> attribList) {
		// Any exception while reading, such as an unparsable string, is reported as false.
		boolean retour = true;
		
		try {
			marteGetDoubleValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}
		
		return retour;
	}

	/**
	 * Gets a double value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return a double value
	 * @throws ATLException
	 */
	public static double marteGetDoubleValue (ValueSpecification valueSpecification , ArrayList<String> attribList) throws ATLException {
		boolean treated = false;
		double retour = 0;
		
		if (valueSpecification instanceof LiteralSpecification) { 
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			if (literalSpecification instanceof LiteralString) { 
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;
				retour = new Double(literalString.getValue());
			}

			if (literalSpecification instanceof LiteralBoolean) { 
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				retour = literalBoolean.integerValue();
			}

			if (literalSpecification instanceof LiteralDateTime) { 
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate v = (VSLDate)literalDateTime.getValue();
				// This uses the same flattening to centiseconds as the integer getter. The
				// arithmetic is done in int and only widened to double when assigned, so it wraps
				// the same way for large years.
				retour = (((((v.year.intValue()*12 + v.month.intValue())*30 + v.dayOfMonth.intValue())*24 + v.hour.intValue())*60 + v.min.intValue())*60 + v.sec.intValue())*100 + v.centisec.intValue();
			}
			
			if (literalSpecification instanceof LiteralNull) { 
				treated = true;
				retour = 0.0;
			}
			
			if (literalSpecification instanceof LiteralDefault) { 
				treated = true;
				retour = 0.0;
			}

			if (literalSpecification instanceof LiteralInteger) {
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				treated = true;
				// The integer is widened exactly and returned at once.
				return (double)literalInteger.getValue();
			}

			if (literalSpecification instanceof LiteralUnlimitedNatural) {
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				treated = true;
				return (double)literalUnlimitedNatural.getValue();
			}

			if (literalSpecification instanceof LiteralReal) { 
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				treated = true;
				return (double)literalReal.getValue();
			}
		}

		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification) valueSpecification;
			return marteGetDoubleValue(enumerationSpecification.getNameExpression(),attribList);			
		}

		if (valueSpecification instanceof ConditionalExpression) {
			boolean condition = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getConditionExpr(),attribList);			
			if (condition) {
				treated = true;
				retour = marteGetDoubleValue(((ConditionalExpression)valueSpecification).getIfTrueExpr(),attribList);
			} else { 
				treated = true;
				retour = marteGetDoubleValue(((ConditionalExpression)valueSpecification).getIfFalseExpr(),attribList);			
			}
		}
		
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			double min = marteGetDoubleValue(intervalSpecification.getMin(),attribList);
			double max = marteGetDoubleValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// An interval is reduced to the exact midpoint of its bounds. For example, min 3 and
			// max 8 give 5.5.
			retour = (max + min)/2;
		}
		
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof TimeExpression) {
			if (((TimeExpression)valueSpecification).getExpr() != null) { 
				treated = true;
				retour = marteGetDoubleValue(((TimeExpression)valueSpecification).getExpr(), attribList);
			} 
		}
		
		if (!treated) { 
			String message = "Error in interpreting a value specification as a double expression";
			throw new ATLException(message);
		}

		return retour;
	}

	/**
	 * Converts a double value according to units
	 * @param enumeration a unit enumeration
	 * @param value a double value
	 * @param unit the unit literal of the value
	 * @param finalUnit the unit literal to convert to
	 * @return the converted double value
	 * @throws ATLException
	 */
	public static double marteConvertDoubleValue (Enumeration enumeration, double value, EnumerationLiteral unit, EnumerationLiteral finalUnit) throws ATLException {
		double retour = 0.0;

		if (unit == null || finalUnit == null) { 
			String message = "No unit defined for conversion for " + enumeration.getName();
			throw new ATLException(message);
		} else {
			if (unit.equals(finalUnit)) {
				retour = value;
			} else { 
				if (marteIsTypeOf(unit, marte.getConstants().Unit)) { 
					Object baseUnitObject = marteGetPropertyValue(unit, marte.getConstants().Unit, marte.getConstants().Unit_baseUnit);
					Object convFactorObject = marteGetPropertyValue(unit, marte.getConstants().Unit, marte.getConstants().Unit_convFactor);
					Object offsetFactorObject = marteGetPropertyValue(unit, marte.getConstants().Unit, marte.getConstants().Unit_offsetFactor);

					if (baseUnitObject instanceof EnumerationLiteral) {
						EnumerationLiteral baseUnit = (EnumerationLiteral)baseUnitObject;
						// Here the offset is also added before the factor, but both are parsed as
						// doubles. For example, value 10 with offset "2" and factor "0.5" gives 6
						// in the base unit.
						double tmpValue = value;
						
						if ((offsetFactorObject != null) && (offsetFactorObject instanceof String)) { 
							String offsetFactor = (String)offsetFactorObject;
							tmpValue = tmpValue + (new Double(offsetFactor)).doubleValue(); 
						}
						
						if ((convFactorObject != null) && (convFactorObject instanceof String)) { 
							String convFactor = (String)convFactorObject;
							tmpValue = tmpValue * (new Double(convFactor)).doubleValue(); 
						}
						
						// The recursion follows the baseUnit chain up to finalUnit. A unit without
						// the stereotype or without a base unit literal leaves the result at 0.0.
						retour = marteConvertDoubleValue(enumeration,tmpValue,baseUnit,finalUnit);
					} 
				}
			}
		}

		return retour;
	}

	/**
	 * Converts a double value according to units
	 * @param enumeration a unit enumeration
	 * @param value a double value
	 * @param unitString a unit's name
	 * @param finalUnitString a final unit's name
	 * @return the converted double value
	 * @throws ATLException
	 */
	public static double marteConvertDoubleValue (Enumeration enumeration, double value, String unitString, String finalUnitString) throws ATLException {
		double retour = 0.0;
		
		// The value passes through unconverted when either unit is the DEFAULT marker.
		if (unitString.equals(LITERAL_DEFAULT) || finalUnitString.equals(LITERAL_DEFAULT)) {
			retour = value;
		} else {
			EnumerationLiteral unit = marteGetUnit(enumeration,unitString);
			EnumerationLiteral finalUnit = marteGetUnit(enumeration,finalUnitString);
			retour = marteConvertDoubleValue(enumeration,value,unit,finalUnit);
		}

		return retour;
	}

	/**
	 * Checks if a value specification can be converted into a specified unit as a double value
	 * @param valueSpecification a value specification instance
	 * @param unitKind the type of unit kind
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return if the value specification can be converted into the specified unit
	 */
	public static boolean marteCanConvertVSLDoubleValue (ValueSpecification valueSpecification, Enumeration unitKind, String finalUnit) {
		// This returns true only if a complete conversion succeeds. The converted value is not
		// kept.
		boolean retour = true;
		
		try {
			marteConvertVSLDoubleValue(valueSpecification, unitKind, finalUnit);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}

		return retour;
	}

	/**
	 * Converts a value specification into a specified unit as a double value
	 * @param valueSpecification a value specification instance
	 * @param unitKind the type of unit kind
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return the converted value specification value
	 * @throws ATLException
	 */
	public static double marteConvertVSLDoubleValue (ValueSpecification valueSpecification, Enumeration unitKind, String finalUnit) throws ATLException {
		double retour = 0.0;
		
		Log.verboseMessage(ATLTransform.PluginID, "marteConvertVSLDoubleValue");
		ArrayList<String> valueAttribList = new ArrayList<String>();
		valueAttribList.add("value");
		// "value" and "unit" are fixed item names here. Use the DataType overload when the
		// Nfp_Type names them differently.
		double value = marteGetDoubleValue(valueSpecification,valueAttribList);
		
		ArrayList<String> unitAttribList = new ArrayList<String>();
		unitAttribList.add("unit");
		String unit = marteGetStringValue(valueSpecification,unitAttribList);

		Log.debugMessage(ATLTransform.PluginID,"Value : " + value + " " +  unit);

		retour = marteConvertDoubleValue(unitKind,value,unit,finalUnit);

		return retour;
	}

	/**
	 * Checks if a value specification can be converted into a specified unit as a double value
	 * @param valueSpecification a value specification instance
	 * @param nfpType the Nfp_Type giving the value and unit attributes
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return if the value specification can be converted into the specified unit
	 */
	public static boolean marteCanConvertVSLDoubleValue (ValueSpecification valueSpecification, DataType nfpType, String finalUnit) {
		// Like the unitKind overload, this performs the whole conversion and maps any exception to
		// false.
		boolean retour = true;
		
		try {
			marteConvertVSLDoubleValue(valueSpecification, nfpType, finalUnit);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}

		return retour;
	}

	/**
	 * Converts a value specification into a specified unit as a double value
	 * @param valueSpecification a value specification instance
	 * @param nfpType the Nfp_Type giving the value and unit attributes
	 * @param finalUnit the final unit in the case of the unitAttrib is a standard attribute
	 * @return the converted value specification value
	 * @throws ATLException
	 */
	public static double marteConvertVSLDoubleValue (ValueSpecification valueSpecification, DataType nfpType, String finalUnit) throws ATLException {
		double retour = 0.0;
		
		Log.verboseMessage(ATLTransform.PluginID, "marteConvertVSLDoubleValue");
		
		ArrayList<String> valueAttribList = new ArrayList<String>();
		// The item names and the unit enumeration are all derived from the Nfp_Type, so the
		// stereotype must be applied to it.
		valueAttribList.add(marteGetValueAttrib(nfpType));
		double value = marteGetDoubleValue(valueSpecification,valueAttribList);
		
		ArrayList<String> unitAttribList = new ArrayList<String>();
		unitAttribList.add(marteGetUnitAttrib(nfpType));
		String unit = marteGetStringValue(valueSpecification,unitAttribList);

		Log.debugMessage(ATLTransform.PluginID,"Value : " + value + " " +  unit);

		Enumeration unitKind = marteGetUnitKind(nfpType);
		
		retour = marteConvertDoubleValue(unitKind,value,unit,finalUnit);

		return retour;
	}

	/**
	 * Checks if a value specification has a string value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return if the value specification has a string value
	 */
	public static boolean marteHasStringValue (ValueSpecification valueSpecification , ArrayList<String> attribList) {
		// False is reported for any exception, including the "not interpreted" error raised when
		// the result is null.
		boolean retour = true;
		
		try {
			marteGetStringValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception exception) {
			retour = false;
		}
		
		return retour;
	}

	/**
	 * Gets a string value
	 * @param valueSpecification a value specification instance
	 * @param attribList a list of value attributes in the case of the element being a tuple
	 * @return a string value
	 * @throws ATLException
	 */
	public static String marteGetStringValue (ValueSpecification valueSpecification , ArrayList<String> attribList) throws ATLException {
		// Here null doubles as the "not treated" flag. Every branch that succeeds must therefore
		// produce a non-null string.
		String retour = null;
		
		if (valueSpecification instanceof LiteralSpecification) { 
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			if (literalSpecification instanceof LiteralString) { 
				LiteralString literalString = (LiteralString)literalSpecification;
				retour = literalString.getValue();
			}

			if (literalSpecification instanceof LiteralBoolean) { 
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				// Booleans are rendered as "true" or "false".
				retour = (new Boolean(literalBoolean.booleanValue())).toString();
			}

			if (literalSpecification instanceof LiteralDateTime) { 
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				retour = (literalDateTime.getValue()).toString();
			}
			
			// LiteralNull is reported as the LITERAL_NULL marker, not as a Java null, because a
			// null result is what this method treats as failure.
			if (literalSpecification instanceof LiteralNull) { 
				retour = LITERAL_NULL;
			}
			
			// This returns the LITERAL_DEFAULT marker, so a unit read through this method as
			// DEFAULT makes the string conversion overloads return the value unchanged.
			if (literalSpecification instanceof LiteralDefault) { 
				retour = LITERAL_DEFAULT;
			}

			if (literalSpecification instanceof LiteralInteger) {
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				// The integer text is in base 10 and carries no unit.
				retour = (new Integer(literalInteger.integerValue())).toString();
			}

			if (literalSpecification instanceof LiteralUnlimitedNatural) {
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				retour = (new Integer(literalUnlimitedNatural.getValue())).toString();
			}

			if (literalSpecification instanceof LiteralReal) { 
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				retour = (new Double(literalReal.getValue())).toString();
			}
		}

		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification) valueSpecification;
			// Unlike the boolean, integer and double getters, the string form of an enumeration
			// value is its own name, not the value of its name expression.
			retour = enumerationSpecification.getName();
		}

		if (valueSpecification instanceof ConditionalExpression) {
			boolean condition = marteGetBooleanValue(((ConditionalExpression)valueSpecification).getConditionExpr(),attribList);			
			if (condition) {
				retour = marteGetStringValue(((ConditionalExpression)valueSpecification).getIfTrueExpr(),attribList);
			} else { 
				retour = marteGetStringValue(((ConditionalExpression)valueSpecification).getIfFalseExpr(),attribList);			
			}
		}
		
		// Intervals are rendered in the reversed-bracket notation, where an open bound turns its
		// bracket outward. For example, min 1 and max 5 with only the lower end open give "]1,5]";
		// both ends closed give "[1,5]".
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			retour = "";
			if (intervalSpecification.isIsLowerOpen()) {
				retour = retour + "]";
			} else {				
				retour = retour + "[";
			}
			retour = retour + marteGetStringValue(intervalSpecification.getMin(),attribList); 
			retour = retour + ",";
			retour = retour + marteGetStringValue(intervalSpecification.getMax(),attribList);
			if (intervalSpecification.isIsUpperOpen()) {
				retour = retour + "[";
			} else {				
				retour = retour + "]";
			}
		}
		
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				retour = marteGetStringValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				retour = marteGetStringValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification,attribList);
			if (newValueSpecification != null) {
				retour = marteGetStringValue(newValueSpecification, attribList);
			}
			
		}
		
		if (valueSpecification instanceof TimeExpression) {
			if (((TimeExpression)valueSpecification).getExpr() != null) { 
				retour = marteGetStringValue(((TimeExpression)valueSpecification).getExpr(), attribList);
			} 
		}

		// Any kind not handled above, or a tuple, collection or choice with no entry named in
		// attribList, leaves the result null and is reported as an error.
		if (retour == null) { 
			String message = "Error in interpreting a value specification as a String expression";
			throw new ATLException(message);
		}

		return retour;
	}
}
