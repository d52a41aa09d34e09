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
 * Set of static facilities for MARTE.
 * 
 * Class to implement here facilities that provides a direct access to MARTE model without precising entry-points.
 */

public abstract class MARTEFacilities {
	
	/**
	 * Returned by marteGetStringValue for a default literal. The converters compare against the
	 * same text, so a default unit disables conversion.
	 */
	public static final String LITERAL_DEFAULT = "DEFAULT" ;
	public static final String LITERAL_NULL = "NULL" ;

	
	/**
	 * The MARTE implementation used in this facility
	 */
	protected static MARTEImplementation marte;
	
	/**
	 * initialize the static marte facility with a MARTE Xtuml implementation
	 * @param newMarteImplementation The MARTE Xtuml implementation used in here
	 * @throws ATLException 
	 */
	public static void init(MARTEImplementation newMarteImplementation) throws ATLException {
		// Static and shared by all callers. Methods that use marte assume init has run; only
		// check() tests for it.
		marte = newMarteImplementation;
	}
	
	/**
	 * Internal check that marte Implementation is correctly set.
	 * @throws ATLException thrown if the marte implementation has not been initialized.
	 */
	protected static boolean check() throws ATLException {
		// Logs before the test, so a null implementation is logged as "null checking...".
		Log.debugMessage(ATLTransform.PluginID,marte+" checking...");

		if (marte == null) {
			String message = "The MARTE interface has not been initialized" ;
			throw new ATLException(message);
		}		
		return true;
	}
	
	/**********************************************************************
	Properties access and readings 
	*********************************************************************/

	/**
	 * Checks if a model element has a MARTE stereotype
	 * @param model
	 * @param stereotypeString
	 * @return
	 * @throws ATLException 
	 */	
	public static boolean marteIsTypeOf(Element model, String stereotypeString) throws ATLException {
		// The lookup uses the qualified stereotype name, so a short name that does not resolve
		// returns false.
		if (model.getAppliedStereotype(stereotypeString) != null) {
			return true;
		} else {		
			return false;
		}
	}

	/**
	 * Checks if a model element has a MARTE stereotype
	 * @param model
	 * @param stereotype
	 * @return
	 * @throws ATLException 
	 */	
	public static boolean marteIsTypeOf(Element model, Stereotype stereotype) throws ATLException {
		return marteIsTypeOf(model,stereotype.getQualifiedName());
	}


	/**
	 * Get a MARTE Stereotype in a model according to its name in the profile
	 * @param model
	 * @param stereotypeString
	 * @return
	 * @throws ATLException 
	 */
	public static Stereotype marteGetStereotype(Element model, String stereotypeString) throws ATLException {
		// Unlike marteIsTypeOf, a missing stereotype is an error here.
		Stereotype retour = null;
		retour = model.getAppliedStereotype(stereotypeString);
		if (retour == null) {
			String message = "Stereotype not found : "+stereotypeString+" for element " +model;
			throw new ATLException(message);
		}
		return retour;
	}

	
	/**
	 * Get a MARTE Stereotype property according to a stereotype and its name in the profile
	 * @param stereotype
	 * @param propertyString
	 * @return
	 * @throws ATLException 
	 */
	public static Property marteGetProperty(Stereotype stereotype, String propertyString) throws ATLException {
		Property retour = null;
		Object propertyObject = null;
		Property property = null;

		Iterator properties = stereotype.getAllAttributes().iterator();

		while (properties.hasNext()) {
			propertyObject = properties.next();
			if (propertyObject instanceof Property) {
				property = (Property)propertyObject;
				// Matching is on exact name, and when names repeat, the last attribute in
				// getAllAttributes wins. An attribute with a null name throws NullPointerException
				// here.
				if (property.getName().equals(propertyString)) {
					retour = property;
				}
			}
		}
		if (retour == null) {
			String message = "Attribute stereotype not found : "+propertyString+"for stereotype "+stereotype.getName();
			throw new ATLException(message);
		}
		return retour;
	}



	/**
	 * Get a MARTE Object property value according to a model element, a stereotype and its name in the profile
	 * @param model
	 * @param stereotype
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static Object marteGetPropertyValue(Element model, Stereotype stereotype, Property property) throws ATLException {
		Object retour = null;
		Object propertyValueObject;
		
		// An element without the stereotype yields null and no exception.
		if (marteIsTypeOf(model, stereotype)) {
			propertyValueObject = model.getValue(stereotype, property.getName());
			
			// Raw property or generic value specification
			if (propertyValueObject instanceof Property) {
				retour = propertyValueObject;
			}
			
			// Taken into account for properties that have not been filled with value
			if (retour == null) {
				retour = marte.getPropertyValue(model,property,propertyValueObject);
			}
		}
		
		return retour;
	}



	/**
	 * Get a MARTE Object property value according to a model element, a stereotype and its name in the profile
	 * @param model
	 * @param stereotypeString
	 * @param propertyString
	 * @return
	 * @throws ATLException 
	 */
	public static Object marteGetPropertyValue(Element model, String stereotypeString, String propertyString) throws ATLException {
		Object retour = null;
		Stereotype stereotype;
		Property property;
		stereotype = marteGetStereotype(model,stereotypeString);
		property = marteGetProperty(stereotype, propertyString);
		retour = marteGetPropertyValue(model,stereotype,property);
		return retour;
	}



	/**
	 * Get a MARTE String property value according to a model element, a stereotype and its name in the profile
	 * @param model
	 * @param stereotype
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static String marteGetPropertyVSLValue(Element model, Stereotype stereotype, Property property) throws ATLException {
		String retour = null;
		Object vslObject;
		
		vslObject = marteGetPropertyValue(model, stereotype, property);
	
		// Raw property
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
	 * Get a MARTE String property value according to a model element, a stereotype and its name in the profile
	 * @param model
	 * @param stereotypeString
	 * @param propertyString
	 * @return
	 * @throws ATLException 
	 */
	public static String marteGetPropertyVSLValue(Element model, String stereotypeString, String propertyString) throws ATLException {
		String retour = null;
		Stereotype stereotype;
		Property property;
		stereotype = marteGetStereotype(model,stereotypeString);
		property = marteGetProperty(stereotype, propertyString);
		retour = marteGetPropertyVSLValue(model,stereotype,property);
		return retour;
	}


	/**********************************************************************
	MARTE NFPs datatypes management
	 *********************************************************************/

	/**
	 * Get the identified MARTE NFP datatype of an element by its property
	 * @param model
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static DataType marteGetDataType(Element model, Property property) throws ATLException {
		DataType retour = null;
		IModelFacade facade = marte.getFacade(model);
		retour = facade.typeof(property);
		return retour;
	}

	/**
	 * Get the structured value defined by a VSL expression associated to a property in an element
	 * @param model
	 * @param property
	 * @param vslExpression
	 * @return
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetValueSpecification(Element model, Property property, String vslExpression) throws ATLException {
		ValueSpecification retour = null;
		DataType propertyType;
		IModelFacade facade;
		
		facade = marte.getFacade(model);
		propertyType = marteGetDataType(model, property);

		try {
			// Parser failures of any kind are wrapped, and the original cause is dropped.
			retour = VSLFullParser.parse(vslExpression, propertyType, facade);
		} catch (Exception e) {
			throw new ATLException("Error in parsing vslExpression "+
					vslExpression);
		}
		return retour;
	}
	

	
	/**
	 * Get a ValueSpecification given a valueSpecification structure and a list of attributes names for recursive search 
	 * @param valueSpecification
	 * @param attribList
	 * @return
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetValueSpecification(ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException {
		ValueSpecification retour=null;
		Object tupleItemValueObject;
		TupleItemValue tupleItemValue;
		Object collectionItemValueObject;
		ValueSpecification collectionItemValue;
		
		
		//Tuple case
		if (valueSpecification instanceof TupleSpecification) {
			TupleSpecification tupleSpecification = (TupleSpecification)valueSpecification ;
			
			Iterator tupleItemValues = tupleSpecification.getTupleItem().iterator();
			while (tupleItemValues.hasNext()) {
				tupleItemValueObject = tupleItemValues.next();
				if (tupleItemValueObject instanceof TupleItemValue) {
					tupleItemValue=(TupleItemValue)tupleItemValueObject;
					Log.debugMessage(ATLTransform.PluginID,
							"TupleItem Name : "+
							tupleItemValue.getTupleItemName());				

					// current TupleItem is selected by attribList
					if (attribList.contains(tupleItemValue.getTupleItemName())) {
						retour = tupleItemValue.getItemValue();					
					}
				} else {
					String message = "Element is not a TupleItemValue";
					throw new ATLException(message);					
				}
			}
		}

		//Collection case
		if (valueSpecification instanceof CollectionSpecification) {
			CollectionSpecification collectionSpecification = (CollectionSpecification)valueSpecification ;
			
			Iterator collectionItemValues = collectionSpecification.getItemValue().iterator();
			while (collectionItemValues.hasNext()) {
				collectionItemValueObject = collectionItemValues.next();
				if (collectionItemValueObject instanceof ValueSpecification) {
					collectionItemValue=(ValueSpecification)collectionItemValueObject;
					
					// Each collection element is searched recursively, and the last element that
					// yields a match wins. The search is evaluated twice per hit, which matters
					// only for cost.
					if (marteGetValueSpecification(collectionItemValue,attribList)!=null) {
						retour = marteGetValueSpecification(collectionItemValue,attribList);
					}
				} else {
					String message = "Element is not a ValueSpecification";
					throw new ATLException(message);					
				}
			}
		}

		//Choice case
		if (valueSpecification instanceof ChoiceSpecification) {
			ChoiceSpecification choiceSpecification = (ChoiceSpecification)valueSpecification;
			
			// current ChoiceItem is selected by attribList
			if (attribList.contains(choiceSpecification.getChosenAlternative())) {
				retour = choiceSpecification.getValue();
			}
		}

		// Returns null when nothing matches, or when the node is not a tuple, collection or
		// choice. Callers treat null as "not found".
		return retour;
	}


	
	/**
	 * Get the time expr value defined by a VSL expression of a property in an element
	 * @param model
	 * @param stereotype
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetVSLExpr(Element model, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;

		String exprAttrib;
		String vslExpression;
		DataType dataType;
		Object exprAttribObject;
		ValueSpecification propertyValueSpecification;
		ArrayList<String> attribList;
		
		dataType = marteGetDataType(model, property);
		
		// The data type's NfpType stereotype names which field holds the expression.
		// marteGetStereotype throws if the data type lacks that stereotype.
		exprAttribObject = marteGetPropertyValue(dataType, 
										marte.getConstants().NfpType, 
										marte.getConstants().NfpType_exprAttrib);
		// If exprAttrib is not a named element, retour stays null and the exception below is
		// raised.
		if (exprAttribObject instanceof NamedElement) {
			exprAttrib =((NamedElement)exprAttribObject).getName();

			vslExpression = marteGetPropertyVSLValue(model,stereotype,property);
			propertyValueSpecification = marteGetValueSpecification(model,property,vslExpression);

			attribList = new ArrayList<String>();
			attribList.add(exprAttrib);
			retour = marteGetValueSpecification(propertyValueSpecification,attribList);
		}

		if (retour == null) {
			String message = "Information on expr has not been found for "+model;
			throw new ATLException(message);
		}

		return retour;
	}

	
	/*** 
	 * Get the name of the element referenced by an NfpType attribute of a dataType
	 * @param type
	 * @param attrib
	 * @return
	 * @throws ATLException 
	 */
	protected static String marteGetAttrib(DataType type, String attrib) throws ATLException {
		// Returns null, not an error, when the attribute value is not a named element.
		String retour = null;
		Object attribObject;
		
			attribObject = marteGetPropertyValue(type, 
					  							marte.getConstants().NfpType,
					  							attrib);
			if (attribObject instanceof NamedElement) {
				retour =((NamedElement)attribObject).getName();
			}	
			
		return retour;
	}
	
	
	/**
	 * Get the exprAttrib name associated to a dataType
	 * @param type
	 * @return
	 * @throws ATLException
	 */
	public static String marteGetExprAttrib(DataType type) throws ATLException{
		return marteGetAttrib(type, marte.getConstants().NfpType_exprAttrib);
	}
	
	/**
	 * Get the valueAttrib name associated to a dataType
	 * @param type
	 * @return
	 * @throws ATLException
	 */
	public static String marteGetValueAttrib(DataType type) throws ATLException{
		return marteGetAttrib(type, marte.getConstants().NfpType_valueAttrib);
	}
	
	/**
	 * Get the unitAttrib name associated to a dataType
	 * @param type
	 * @return
	 * @throws ATLException
	 */
	public static String marteGetUnitAttrib(DataType type) throws ATLException{
		return marteGetAttrib(type, marte.getConstants().NfpType_unitAttrib);
	}

	
	
	/**
	 * Get the value defined by a VSL expression of a property in an element
	 * @param model
	 * @param stereotype
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetVSLValue(Element model, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;

		String vslExpression;
		// The field name is fixed as "value" here, unlike marteGetVSLExpr and marteGetVSLUnit,
		// which read it from the NfpType.
		String valueAttrib = "value";
		
		ValueSpecification propertyValueSpecification;
		ArrayList<String> attribList;

		vslExpression = marteGetPropertyVSLValue(model,stereotype,property);
		propertyValueSpecification = marteGetValueSpecification(model,property,vslExpression);

		attribList = new ArrayList<String>();
		attribList.add(valueAttrib);
		retour = marteGetValueSpecification(propertyValueSpecification,attribList);

		if (retour == null) {
			String message = "Information on value has not been found for "+model;
			throw new ATLException(message);
		}

		return retour;
	}

	
	
	/**
	 * Get the unit extracted from the unitAttrib of a property with a VSL expression in an element
	 * @param model
	 * @param stereotype
	 * @param property
	 * @return
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetVSLUnit(Element model, Stereotype stereotype, Property property) throws ATLException {
		ValueSpecification retour = null;

		String unitAttrib;
		String vslExpression;
		DataType dataType;
		Object unitAttribObject;
		ValueSpecification propertyValueSpecification;
		ArrayList<String> attribList;
		
		dataType = marteGetDataType(model, property);
		
		unitAttribObject = marteGetPropertyValue(dataType, 
										marte.getConstants().NfpType, 
										marte.getConstants().NfpType_unitAttrib);
		if (unitAttribObject instanceof NamedElement) {
			unitAttrib =((NamedElement)unitAttribObject).getName();

			vslExpression = marteGetPropertyVSLValue(model,stereotype,property);
			propertyValueSpecification = marteGetValueSpecification(model,property,vslExpression);

			attribList = new ArrayList<String>();
			attribList.add(unitAttrib);
			retour = marteGetValueSpecification(propertyValueSpecification,attribList);
		}

		if (retour == null) {
			String message = "Information on unit has not been found for "+model;
			throw new ATLException(message);
		}

		return retour;
	}

	/**
	 * Get a VSL structured value given a list of attribute names
	 * @param model : any element which can be translated to ValueSpecification (Tuple, Literal,...)
	 * @param attribList : attribute/field names defined for this model
	 * @return the value associated to these attributes
	 * @throws ATLException 
	 */
	public static ValueSpecification marteGetVSL(Element model, ArrayList<String> attribList) throws ATLException {
		ValueSpecification retour = null;
		ValueSpecification valueSpecification;
		
		// A model that is not a ValueSpecification is reported as "not found" instead of raising a
		// type error.
		if (model instanceof ValueSpecification) {
			valueSpecification = (ValueSpecification)model;
			retour = marteGetValueSpecification(valueSpecification,attribList);
		}
			
		if (retour == null) {
			String message = "Information on none attributes of "+attribList.toString()+
							" has been found for "+model;
			throw new ATLException(message);
		}
		
		return retour;
	}

	
	
	/**
	 * Get the unitKind associated to a property of an element
	 * @param model
	 * @param property
	 * NB : Not type Safe code, Attention
	 * @return
	 * @throws ATLException
	 */
	
	public static Enumeration marteGetUnitKind(Element model,Property property) throws ATLException {
		DataType type;
		Enumeration retour = null;
		Object unitAttribObject;
		Property unit;
		Property unitProperty;
		Object propertyObject;
		Iterator properties;
		Type unitKind;
		
		type = marteGetDataType(model, property);

		unitAttribObject = marteGetPropertyValue(type, 
									  marte.getConstants().NfpType,
									  marte.getConstants().NfpType_unitAttrib);
		
		// The unit attribute value must be a Property. The type of the same-named attribute of the
		// data type gives the unit enumeration.
		if (unitAttribObject instanceof Property) {
			unit =(Property)unitAttribObject;
			properties = type.getAllAttributes().iterator();
			
			while (properties.hasNext()) {
				propertyObject = properties.next();
				if (propertyObject instanceof Property) {
					unitProperty = (Property)propertyObject;
					if (unitProperty.getName().equals(unit.getName())) {
						unitKind = unitProperty.getType();
						if (unitKind instanceof Enumeration) {
							retour =(Enumeration)unitKind;
						}
					}
				}
			}

		}
		if (retour == null) {
			String message = "Error in getting the "+type.getName()+" unitAttrib Enumeration";
			throw new ATLException(message);
		}		
		return retour;
	}


	
	
	/**
	 * Get the unitKind enumeration associated to a dataType
	 * @param dataType
	 * @return
	 * @throws ATLException
	 */
	public static Enumeration marteGetUnitKind(DataType dataType) throws ATLException {
		Enumeration retour = null;
		Object unitAttribObject;
		Property unit;
		Property unitProperty;
		Object propertyObject;
		Iterator properties;
		Type unitKind;
		
		unitAttribObject = marteGetPropertyValue(dataType, 
									  marte.getConstants().NfpType,
									  marte.getConstants().NfpType_unitAttrib);
		
		if (unitAttribObject instanceof Property) {
			unit =(Property)unitAttribObject;
			properties =dataType.getAllAttributes().iterator();
			
			while (properties.hasNext()) {
				propertyObject = properties.next();
				if (propertyObject instanceof Property) {
					unitProperty = (Property)propertyObject;
					if (unitProperty.getName().equals(unit.getName())) {
						unitKind = unitProperty.getType();
						if (unitKind instanceof Enumeration) {
							retour =(Enumeration)unitKind;
						}
					}
				}
			}

		}
		if (retour == null) {
			String message = "Error in getting the "+dataType.getName()+" unitAttrib Enumeration";
			throw new ATLException(message);
		}		
		return retour;
	}


	
	/**
	 * Get the enumeration literal which correspond to the unit in the given unitKind enumeration
	 * @param unitType
	 * @param unitString
	 * NB : Enumeration Type Safe code, Attention
	 * @return
	 * @throws ATLException
	 */
	public static EnumerationLiteral marteGetUnit(Enumeration unitType,String unitString) throws ATLException {
		EnumerationLiteral retour = null;
		EnumerationLiteral enumerationLiteral;
		Object enumerationLiteralObject;
		Iterator enumerationLiterals;
		
		enumerationLiterals = unitType.getOwnedLiterals().iterator();
		
		while (enumerationLiterals.hasNext()) {
			enumerationLiteralObject = enumerationLiterals.next();
			if (enumerationLiteralObject instanceof EnumerationLiteral) {
				enumerationLiteral = (EnumerationLiteral)enumerationLiteralObject;
					
				// The reference comparison also matches a literal whose name is null when
				// unitString is null. Otherwise, names are compared by value.
				if (enumerationLiteral.getName() == unitString
						|| (unitString != null && unitString.equals(enumerationLiteral.getName()))) {
					// When names repeat, the last matching literal wins.
					retour = enumerationLiteral;	
				}
			}
		}
		if (retour == null) {
			String message = "Error in getting the "+unitString+
			" EnumerationLiteral of "+unitType.getName();
			// The exception is created but never thrown, so callers receive null when no literal
			// matches.
			new ATLException(message);
		}		
		return retour;
	}
	

	
	
	/********************************************************************
	 * Boolean management
	 ********************************************************************/
	/**
	 * Check is the valueSpecification holds a boolean expression)
	 * @param valueSpecification
	 * @return
	 */
	public static boolean marteHasBooleanValue(ValueSpecification valueSpecification, ArrayList<String> attribList) {
		boolean retour=true;
		
		try {
			// Any exception counts as "no value", including NullPointerException and
			// NumberFormatException, not just ATLException.
			marteGetBooleanValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		return retour;
	}


	/**
	 * Get the boolean value of a valueSpecification
	 * @param valueSpecification
	 * @param attribList
	 * @return
	 * @throws ATLException
	 */
	
	public static boolean marteGetBooleanValue(ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException{
		boolean treated=false;
		boolean retour=false;
		boolean condition;
		boolean min;
		boolean max;
		int intValue;
		

		//LiteralSpecification case
		if (valueSpecification instanceof LiteralSpecification) {
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			//LiteralString Case (Considered as binary, true or false)
			if (literalSpecification instanceof LiteralString){
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;

				// Only the exact lowercase text "true" gives true. "TRUE", "1" or any other text
				// give false without an error.
				if ("true".equals(literalString.getValue())) {
					retour=true;
				} else {
					retour=false;
				}
			}
			
			//Literal Boolean Case
			if (literalSpecification instanceof LiteralBoolean){
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				
				retour = literalBoolean.booleanValue();
			}
			
			//LiteralDate Case
			if (literalSpecification instanceof LiteralDateTime){
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate vslDate = literalDateTime.getValue();
				// A date is false only when every field is zero. Any non-zero field makes it true.
				if (vslDate.centisec.intValue()==0 && vslDate.sec.intValue()==0 && vslDate.min.intValue()==0
					&& vslDate.hour.intValue()==0 && vslDate.dayOfMonth.intValue()==0 && vslDate.month.intValue()==0 &&
					vslDate.year.intValue()==0) {
					retour = false;
				} else {
					retour = true;
				}
			}
			
			//LiteralNull Case
			if (literalSpecification instanceof LiteralNull){
				treated = true;
				retour = false;
			}
			
			//LiteralDefault Case
			if (literalSpecification instanceof LiteralDefault){
				treated = true;
				retour = false;
			}
			
			//LiteralInteger Case
			if (literalSpecification instanceof LiteralInteger){
				intValue = marteGetIntegerValue(valueSpecification, attribList);
				treated = true;
				
				if (intValue==0) {
					 retour=false;
				} else {
					retour = true;
				}
			}

			//LiteralUnlimitedNatural Case
			if (literalSpecification instanceof LiteralUnlimitedNatural){
				intValue = marteGetIntegerValue(valueSpecification, attribList);			
				treated = true;
				
				if (intValue==0) {
					retour=false;
					} else {
						retour = true;
					}
			}

			//LiteralReal Case
			if (literalSpecification instanceof LiteralReal){
				// A real is truncated to int before the zero test, so 0.4 reads as false.
				intValue = marteGetIntegerValue(valueSpecification, attribList);			
				treated = true;
				
				if (intValue==0) {
					retour=false;
					} else {
						retour = true;
					}
			}

		}

		//EnumerationSpecification case : binary type case (true,false,rate, burst)
		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification)valueSpecification ;
			// An enumeration value is read through its name expression, with the result returned
			// directly.
			return marteGetBooleanValue(enumerationSpecification.getNameExpression(),attribList);
			}

		//ConditionalExpression Case
		if (valueSpecification instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)valueSpecification;
			condition = marteGetBooleanValue(conditionalExpression.getConditionExpr(),attribList);
			if (condition) {
				treated = true;
				retour = marteGetBooleanValue (conditionalExpression.getIfTrueExpr(),attribList);
			} else {
				treated = true;
				retour = marteGetBooleanValue(conditionalExpression.getIfFalseExpr(),attribList);
			}
		} 

		//LiteralInterval Case
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			
			min = marteGetBooleanValue(intervalSpecification.getMin(),attribList);
			// Both bounds are always evaluated, so an error in either bound is raised even when
			// the other is false.
			max = marteGetBooleanValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// An interval is true only when both of its bounds are true.
			retour = min && max;
		}
		
			
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification,attribList);
			}
		}

		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification,attribList);
			}
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetBooleanValue(newValueSpecification,attribList);	
			}
		}
		
		//Time Expr Case
		if (valueSpecification instanceof TimeExpression) {
			TimeExpression timeExpression = (TimeExpression)valueSpecification;
			if (timeExpression.getExpr()!=null) {
				treated = true;
				retour = marteGetBooleanValue(timeExpression.getExpr(),attribList);
			}
		}

		
		// The treated flag separates an unsupported node from a legitimate false or zero result. A
		// tuple, collection or choice whose selection finds nothing also ends up here.
		if (! treated) {
			String message = "Error in interpreting a value specification " +
					"as a boolean expression : "+valueSpecification.toString();
			throw new ATLException(message);
		}		
		
		return retour;
	}

	
	
	

	/********************************************************************
	 * Integer management
	 ********************************************************************/
	/**
	 * Check is the valueSpecification holds an integer expression)
	 * @param valueSpecification
	 * @return
	 */
	public static boolean marteHasIntegerValue(ValueSpecification valueSpecification, ArrayList<String> attribList) {
		boolean retour=true;
		
		try {
			marteGetIntegerValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		return retour;
	}


	
	/**
	 * Get an integer value out of a value specification
	 * @param valueSpecification
	 * @param attribList
	 * @return
	 * @throws ATLException
	 */
	public static int marteGetIntegerValue(ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException{
		boolean treated=false;
		int retour=0;
		int min;
		int max;
		boolean condition;

		//LiteralSpecification case
		if (valueSpecification instanceof LiteralSpecification) {
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			//LiteralString Case
			if (literalSpecification instanceof LiteralString){
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;
				
				// Integer parsing fails with NumberFormatException on non-numeric or decimal text
				// such as "2.5". That exception is not an ATLException, but the marteHas...
				// wrappers still catch it.
				retour = new Integer(literalString.getValue()).intValue();
			}
			
			//LiteralBoolean Case
			if (literalSpecification instanceof LiteralBoolean){
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				
				retour = literalBoolean.integerValue();
			}
			
			//LiteralDate Case
			if (literalSpecification instanceof LiteralDateTime){
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate vslDate = literalDateTime.getValue();
				// Date is flattened to centiseconds on a fixed calendar of 12 months of 30 days,
				// so it is a rough ordering key, not an exact duration. Example: 0 years, 0
				// months, 1 day, 0 h 0 min 1 s 5 cs gives ((1*24*60*60)+1)*100+5 = 8640105. The
				// product is computed in long; a date past the int range, which any year of one or
				// more is, raises ArithmeticException.
				retour = Math.toIntExact((((((vslDate.year.longValue() * 12 + vslDate.month.intValue()) * 30 + vslDate.dayOfMonth.intValue()) * 24  + vslDate.hour.intValue()) * 60 + vslDate.min.intValue()) * 60 + vslDate.sec.intValue()) * 100 + vslDate.centisec.intValue());
			}
			
			//LiteralNull Case
			if (literalSpecification instanceof LiteralNull){
				treated = true;
				retour = 0;
			}
			//LiteralDefault Case
			if (literalSpecification instanceof LiteralDefault){
				treated = true;
				retour = 0;
			}
			
			//LiteralInteger Case
			if (literalSpecification instanceof LiteralInteger){
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				treated = true;
				
				retour = literalInteger.getValue();
			}

			//LiteralUnlimitedNatural Case
			if (literalSpecification instanceof LiteralUnlimitedNatural){
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				treated = true;
				
				// Returned directly, so the unbounded marker value of an unlimited natural is
				// passed through unchanged to callers.
				return literalUnlimitedNatural.getValue();
			}

			//LiteralReal Case
			if (literalSpecification instanceof LiteralReal){
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				treated = true;
				
				// A real is truncated toward zero, not rounded: 2.9 gives 2, -2.9 gives -2. The
				// early return skips the shared tail below.
				return new Double(literalReal.getValue()).intValue();
			}

		}
			
		//EnumerationSpecification case : binary type case (false, true, rate, burst)
		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification)valueSpecification ;
			return marteGetIntegerValue(enumerationSpecification.getNameExpression(),attribList);
			}

		//Variable Case NB : same unit than source ValueSpecification
		if (valueSpecification instanceof Variable) {
			Variable variable = (Variable)valueSpecification;
			if (variable.getInitExpression()!=null) {
				treated = true;
				retour = marteGetIntegerValue(variable.getInitExpression(), attribList);
			} else {
				treated = true;
				// A variable without an initial expression reads as -1, which cannot be told apart
				// from a real value of -1.
				retour = -1;
			}
		}
		
		//ConditionalExpression Case
		if (valueSpecification instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)valueSpecification;
			condition = marteGetBooleanValue(conditionalExpression.getConditionExpr(),attribList);
			if (condition) {
				treated = true;
				retour = marteGetIntegerValue (conditionalExpression.getIfTrueExpr(),attribList);
			} else {
				treated = true;
				retour = marteGetIntegerValue(conditionalExpression.getIfFalseExpr(),attribList);
			}
		} 

		//LiteralInterval Case (mean value)
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			
			min = marteGetIntegerValue(intervalSpecification.getMin(),attribList);
			max = marteGetIntegerValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// Interval maps to its midpoint using integer division, which truncates toward zero:
			// [1,4] gives 2, [-3,0] gives -1. max + min can overflow before the division.
			retour = (max + min)/2;
		}
		
			
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification,attribList);
			}
		}

		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification,attribList);	
			}
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetIntegerValue(newValueSpecification,attribList);
			}
		}
		
		//Time Expr Case
		if (valueSpecification instanceof TimeExpression) {
			TimeExpression timeExpression = (TimeExpression)valueSpecification;
			if (timeExpression.getExpr()!=null) {
				treated = true;
				retour = marteGetIntegerValue(timeExpression.getExpr(),attribList);
			}
		}
		
		
		// Same treated rule as in the boolean reader. A value of 0 comes back only from a handled
		// case.
		if (! treated) {
			String message = "Error in interpreting a value specification as an integer expression" ;
			throw new ATLException(message);
		}		
		
		return retour;
	}
			
	
	
	/**
	 * Converts an Integer Value from unitFrom to unitTo of a unitKind Enumeration
	 * @param unitKind : an enumeration of all possible unit
	 * @param value : a value to convert
	 * @param unitFrom : the unit value belongs to (LiteralEnumerationFrom) of the unit Enumeration
	 * @param unitTo : the expected unit for the value (LiteralEnumerationTo) of the unit Enumeration
	 * @return the value converted to unitTo
	 * @throws ATLException 
	 */
	public static int marteConvertIntegerValue(Enumeration unitKind, int value, EnumerationLiteral unitFrom, EnumerationLiteral unitTo) throws ATLException {
		int retour=0;
		Object convFactorObject;
		Object offsetFactorObject;
		Object baseUnitObject;
		String convFactor;
		String offsetFactor;
		int tmpValue;
		EnumerationLiteral baseUnit;

		if (unitFrom == null || unitTo == null) {
			String message = "No unit defined for conversion for "+unitKind.getName();
			throw new ATLException(message);
		} else {
		
			// Recursion stops here once the chain of base units reaches unitTo. Equality is that
			// of the literal objects, not their names.
			if (unitFrom.equals(unitTo)) {
				return value;
			} else {
			
				// if unit belongs to MARTE StandardLibrary :
				if (marteIsTypeOf(unitFrom, marte.getConstants().Unit)) {
					baseUnitObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_baseUnit);
					convFactorObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_convFactor);
					offsetFactorObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_offsetFactor);
					
					if (baseUnitObject instanceof EnumerationLiteral) {
						baseUnit=(EnumerationLiteral)baseUnitObject;
						tmpValue = value;
						
						// don't mask the case where convFactor and offsetFactor are not defined
						// for inconsistent models
						if (offsetFactorObject!=null && offsetFactorObject instanceof String) {
							offsetFactor = (String)offsetFactorObject;
							// Factor and offset strings may be decimal; each step truncates the
							// result toward zero, as the integer reader does for a real.
							tmpValue+=new Double(offsetFactor);
						}
						
						if (convFactorObject!=null && convFactorObject instanceof String) {
							convFactor = (String)convFactorObject;
							tmpValue*=new Double(convFactor);
						}
						
						// Conversion goes through each unit's baseUnit, one step at a time, until
						// unitTo is reached. A cycle in the baseUnit links recurses without end.
						return marteConvertIntegerValue(unitKind, tmpValue, baseUnit,unitTo);
					}
				}
				// unitFrom has no base unit : the way down to unitTo is that of the double version,
				// truncated toward zero
				retour = (int)marteConvertDoubleValue(unitKind, value, unitFrom, unitTo);
			}
		}
		return retour;
	}


	
	
	/**
	 * Conversion according to unit names 
	 * @param unitKind
	 * @param value
	 * @param unitFromString
	 * @param unitToString
	 * @return
	 * @throws ATLException
	 */
	public static int marteConvertIntegerValue(Enumeration unitKind, int value, String unitFromString, String unitToString) throws ATLException {
		int retour; 
		EnumerationLiteral unitFrom;
		EnumerationLiteral unitTo;
		
		// "DEFAULT" on either side skips conversion and returns the value as given. The
		// constant-first equals also tolerates null names.
		if (LITERAL_DEFAULT.equals(unitFromString) || LITERAL_DEFAULT.equals(unitToString)) {
			retour = value;
		} else {
			// A name missing from unitKind gives a null literal, and the overload below then
			// raises "No unit defined".
			unitFrom = marteGetUnit(unitKind, unitFromString);
			unitTo = marteGetUnit(unitKind, unitToString);
			retour = marteConvertIntegerValue (unitKind, value, unitFrom, unitTo);
		}
		return retour;
	}
	


	/**
	 * Check if we can convert a valueSpecification into the unitTo of unitKind Enumeration 
	 * @param valueSpecification
	 * @param unitKind
	 * @param unitTo
	 * @return
	 */
	public static boolean marteCanConvertVSLIntegerValue(ValueSpecification valueSpecification, Enumeration unitKind,String unitTo) {
		boolean retour = true;
		
		try {
			// Runs the full conversion and discards its result.
			marteConvertVSLIntegerValue(valueSpecification, unitKind, unitTo);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		return retour;
	}
	

	/**
	 * Integer VSL conversion for a valueSpecification using the "value" and "unit" attribute names.
	 * @param valueSpecification
	 * @param unitKind
	 * @param unitTo
	 * @return
	 * @throws ATLException
	 */
	public static int marteConvertVSLIntegerValue(ValueSpecification valueSpecification, Enumeration unitKind, String unitTo) throws ATLException {
		int retour=0;
		
		String unit;
		int value;
		
		ArrayList<String> valueAttribList;
		ArrayList<String> unitAttribList;
		
		Log.verboseMessage(ATLTransform.PluginID,"marteConvertVSLIntValue");
		
		valueAttribList = new ArrayList<String>();
		valueAttribList.add("value");
		// The value and unit are read separately with fixed field names. A tuple without "unit"
		// makes marteGetStringValue throw.
		value = marteGetIntegerValue(valueSpecification, valueAttribList);
		
		unitAttribList = new ArrayList<String>();
		unitAttribList.add("unit");
		unit = marteGetStringValue(valueSpecification, unitAttribList);
		
		Log.debugMessage(ATLTransform.PluginID,"Value : "+value+" "+unit);
		
		retour = marteConvertIntegerValue(unitKind, value, unit, unitTo);
		
		return retour;
	}

	
	/**
	 * 	Integer VSL conversion for a valueSpecification using the value and unit attributes of the given NfpType.
	 * @param valueSpecification
	 * @param nfpType
	 * @param unitTo
	 * @return
	 * @throws ATLException
	 */
	public static int marteConvertVSLIntegerValue(ValueSpecification valueSpecification, DataType nfpType, String unitTo) throws ATLException {
		int retour=0;
		Enumeration unitKind;
		
		String unit;
		int value;
		
		ArrayList<String> valueAttribList;
		ArrayList<String> unitAttribList;
		
		Log.verboseMessage(ATLTransform.PluginID,"marteConvertVSLIntValue");
		
		valueAttribList = new ArrayList<String>();
		// The field names come from the NfpType attributes. If they are missing, the list holds
		// null and nothing matches.
		valueAttribList.add(marteGetValueAttrib(nfpType));
		value = marteGetIntegerValue(valueSpecification, valueAttribList);
		
		unitAttribList = new ArrayList<String>();
		unitAttribList.add(marteGetUnitAttrib(nfpType));
		unit = marteGetStringValue(valueSpecification, unitAttribList);
		
		Log.debugMessage(ATLTransform.PluginID,"Value : "+value+" "+unit);
		
		unitKind = marteGetUnitKind(nfpType);
		retour = marteConvertIntegerValue(unitKind, value, unit, unitTo);
		
		return retour;
	}


	

	/********************************************************************
	 * Double management
	 ********************************************************************/
	/**
	 * Check is the valueSpecification holds a double expression)
	 * @param valueSpecification
	 * @return
	 */
	public static boolean marteHasDoubleValue(ValueSpecification valueSpecification, ArrayList<String> attribList) {
		boolean retour=true;
		
		try {
			marteGetDoubleValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		return retour;
	}


	
	
	/**
	 * Get a double value out of a value specification
	 * @param valueSpecification
	 * @param attribList
	 * @return
	 * @throws ATLException
	 */
	public static double marteGetDoubleValue(ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException{
		boolean treated=false;
		double retour=0.0;
		double min;
		double max;
		boolean condition;

		//LiteralSpecification case
		if (valueSpecification instanceof LiteralSpecification) {
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			//LiteralString Case
			if (literalSpecification instanceof LiteralString){
				LiteralString literalString = (LiteralString)literalSpecification;
				treated = true;
				
				// Any text Double accepts is allowed here, including "NaN" and "Infinity".
				retour = new Double(literalString.getValue()).doubleValue();
			}
			
			//LiteralBoolean Case
			if (literalSpecification instanceof LiteralBoolean){
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				treated = true;
				
				// Uses the UML integer view of the boolean.
				retour = literalBoolean.integerValue();
			}
			
			//LiteralDate Case
			if (literalSpecification instanceof LiteralDateTime){
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				treated = true;
				VSLDate vslDate = literalDateTime.getValue();
				// Same 12 x 30-day centisecond formula as the integer reader, evaluated in double.
				retour = (((((vslDate.year.doubleValue() * 12 + vslDate.month.intValue()) * 30 + vslDate.dayOfMonth.intValue()) * 24  + vslDate.hour.intValue()) * 60 + vslDate.min.intValue()) * 60 + vslDate.sec.intValue()) * 100 + vslDate.centisec.intValue();
			}
			
			//LiteralNull Case
			if (literalSpecification instanceof LiteralNull){
				treated = true;
				retour = 0.0;
			}

			//LiteralDefault Case
			if (literalSpecification instanceof LiteralDefault){
				treated = true;
				retour = 0.0;
			}

			//LiteralInteger Case
			if (literalSpecification instanceof LiteralInteger){
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				treated = true;
				
				// An early return, like the other numeric literals below. The ones above fall
				// through to the shared checks.
				return literalInteger.getValue();
			}
			
			//LiteralUnlimitedNatural Case
			if (literalSpecification instanceof LiteralUnlimitedNatural){
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				treated = true;
				return literalUnlimitedNatural.getValue();
			}
			
			//LiteralReal Case
			if (literalSpecification instanceof LiteralReal){
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				treated = true;
				return literalReal.getValue();
			}
		}
			
		//EnumerationSpecification case : binary type case (false, true, rate, burst)
		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification)valueSpecification ;
			return marteGetDoubleValue(enumerationSpecification.getNameExpression(),attribList);
			}

		//ConditionalExpression Case
		if (valueSpecification instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)valueSpecification;
			condition = marteGetBooleanValue(conditionalExpression.getConditionExpr(),attribList);
			if (condition) {
				treated = true;
				retour = marteGetDoubleValue (conditionalExpression.getIfTrueExpr(),attribList);
			} else {
				treated = true;
				retour = marteGetDoubleValue(conditionalExpression.getIfFalseExpr(),attribList);
			}
		} 

		//LiteralInterval Case (mean value)
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			
			min = marteGetDoubleValue(intervalSpecification.getMin(),attribList);
			max = marteGetDoubleValue(intervalSpecification.getMax(),attribList);
			treated = true;
			// Interval maps to its exact midpoint: [1,4] gives 2.5.
			retour = (max + min)/2;
		}
		
			
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification,attribList);
			}
		}

		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification,attribList);	
			}
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				treated = true;
				retour = marteGetDoubleValue(newValueSpecification,attribList);
			}
		}
		
		//Time Expr Case
		if (valueSpecification instanceof TimeExpression) {
			TimeExpression timeExpression = (TimeExpression)valueSpecification;
			if (timeExpression.getExpr()!=null) {
				treated = true;
				retour = marteGetDoubleValue(timeExpression.getExpr(),attribList);
			}	
		}
		
		if (! treated) {
			String message = "Error in interpreting a value specification as a double expression" ;
			throw new ATLException(message);
		}		
		
		return retour;
	}
			
	
	
	/**
	 * Converts an Double Value from unitFrom to unitTo of a unitKind Enumeration
	 * @param unitKind : an enumeration of all possible unit
	 * @param value : a value to convert
	 * @param unitFrom : the unit value belongs to (LiteralEnumerationFrom) of the unit Enumeration
	 * @param unitTo : the expected unit for the value (LiteralEnumerationTo) of the unit Enumeration
	 * @return the value converted to unitTo
	 * @throws ATLException 
	 */
	public static double marteConvertDoubleValue(Enumeration unitKind, double value, EnumerationLiteral unitFrom, EnumerationLiteral unitTo) throws ATLException {
		double retour=0.0;
		Object convFactorObject;
		Object offsetFactorObject;
		Object baseUnitObject;
		String convFactor;
		String offsetFactor;
		double tmpValue;
		EnumerationLiteral baseUnit;

		if (unitFrom == null || unitTo == null) {
			String message = "No unit defined for conversion for "+unitKind.getName();
			throw new ATLException(message);
		} else {
		
			if (unitFrom.equals(unitTo)) {
				return value;
			} else {
			
				// if unit belongs to MARTE StandardLibrary :
				if (marteIsTypeOf(unitFrom, marte.getConstants().Unit)) {
					baseUnitObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_baseUnit);
					convFactorObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_convFactor);
					offsetFactorObject = marteGetPropertyValue(unitFrom, marte.getConstants().Unit, 
														marte.getConstants().Unit_offsetFactor);
					
					if (baseUnitObject instanceof EnumerationLiteral) {
						baseUnit=(EnumerationLiteral)baseUnitObject;
						tmpValue = value;
						
						// don't mask the case where convFactor and offsetFactor are not defined
						// for inconsistent models
						if (offsetFactorObject!=null && offsetFactorObject instanceof String) {
							offsetFactor = (String)offsetFactorObject;
							// The offset is added before the factor is applied, as in the integer
							// version. Here decimal factors such as "0.001" are accepted.
							tmpValue+=new Double(offsetFactor);
						}
						
						if (convFactorObject!=null && convFactorObject instanceof String) {
							convFactor = (String)convFactorObject;
							tmpValue*=new Double(convFactor);
						}
						
						// Same base-unit chain walk as the integer version.
						return marteConvertDoubleValue(unitKind, tmpValue, baseUnit,unitTo);
					}
				}
				// unitFrom has no base unit : convert into the base unit of unitTo, then undo the
				// factor and offset of unitTo
				baseUnitObject = marteIsTypeOf(unitTo, marte.getConstants().Unit) ? marteGetPropertyValue(unitTo, marte.getConstants().Unit, 
													marte.getConstants().Unit_baseUnit) : null;
				if (!(baseUnitObject instanceof EnumerationLiteral)) {
					throw new ATLException("No conversion from "+unitFrom.getName()+" to "+unitTo.getName()+" for "+unitKind.getName());
				}
				retour = marteConvertDoubleValue(unitKind, value, unitFrom, (EnumerationLiteral)baseUnitObject);
				convFactorObject = marteGetPropertyValue(unitTo, marte.getConstants().Unit, 
													marte.getConstants().Unit_convFactor);
				offsetFactorObject = marteGetPropertyValue(unitTo, marte.getConstants().Unit, 
													marte.getConstants().Unit_offsetFactor);
				if (convFactorObject instanceof String) {
					retour/=new Double((String)convFactorObject);
				}
				if (offsetFactorObject instanceof String) {
					retour-=new Double((String)offsetFactorObject);
				}
			}
		}
		return retour;
	}


	

	
	
	/**
	 * Conversion according to unit names 
	 * @param unitKind
	 * @param value
	 * @param unitFromString
	 * @param unitToString
	 * @return
	 * @throws ATLException
	 */
	public static double marteConvertDoubleValue(Enumeration unitKind, double value, String unitFromString, String unitToString) throws ATLException {
		double retour; 
		EnumerationLiteral unitFrom;
		EnumerationLiteral unitTo;
		
		// Unlike the integer overload, this throws NullPointerException if unitFromString is null.
		// That happens when the unit attribute is absent, but marteGetStringValue throws before
		// that can occur.
		if (unitFromString.equals(LITERAL_DEFAULT) || unitToString.equals(LITERAL_DEFAULT)) {
			retour = value;
		} else {
			unitFrom = marteGetUnit(unitKind, unitFromString);
			unitTo = marteGetUnit(unitKind, unitToString);
			retour = marteConvertDoubleValue (unitKind, value, unitFrom, unitTo);
		}
		return retour;
	}
	

	/**
	 * Check if conversion of a valueSpecification into unitTo is possible with the unitKind Enumeration
	 * @param valueSpecification
	 * @param unitKind
	 * @param unitTo
	 * @return
	 */
	public static boolean marteCanConvertVSLDoubleValue(ValueSpecification valueSpecification, Enumeration unitKind, String unitTo) {
		boolean retour = true;
		
		try {
			marteConvertVSLDoubleValue(valueSpecification, unitKind, unitTo);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		
		return retour;
	}
	

	/**
	 * 	Double VSL conversion for a valueSpecification using the "value" and "unit" attribute names.
	 * @param valueSpecification
	 * @param unitKind
	 * @param unitTo
	 * @return
	 * @throws ATLException
	 */
	public static double marteConvertVSLDoubleValue(ValueSpecification valueSpecification, Enumeration unitKind, String unitTo) throws ATLException {
		double retour=0.0;
		
		String unit;
		double value;
		
		ArrayList<String> valueAttribList;
		ArrayList<String> unitAttribList;
		
		Log.verboseMessage(ATLTransform.PluginID,"marteConvertVSLDoubleValue");
		
		valueAttribList = new ArrayList<String>();
		valueAttribList.add("value");
		value = marteGetDoubleValue(valueSpecification, valueAttribList);
		
		unitAttribList = new ArrayList<String>();
		unitAttribList.add("unit");
		unit = marteGetStringValue(valueSpecification, unitAttribList);
		
		Log.debugMessage(ATLTransform.PluginID,"Value : "+value+" "+unit);
		
		retour = marteConvertDoubleValue(unitKind, value, unit, unitTo);
		
		return retour;
	}

	
	/**
	 * Check if conversion of a valueSpecification into unitTo is possible with a NfpType description structured
	 * @param valueSpecification
	 * @param nfpType
	 * @param unitTo
	 * @return
	 */
	public static boolean marteCanConvertVSLDoubleValue(ValueSpecification valueSpecification, DataType nfpType, String unitTo) {
		boolean retour = true;
		
		try {
			marteConvertVSLDoubleValue(valueSpecification, nfpType, unitTo);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		
		return retour;
	}
	

	
	/**
	 * 	Double VSL conversion for a valueSpecification using the value and unit attributes of the given NfpType.
	 * @param valueSpecification
	 * @param nfpType
	 * @param unitTo
	 * @return
	 * @throws ATLException
	 */
	public static double marteConvertVSLDoubleValue(ValueSpecification valueSpecification, DataType nfpType, String unitTo) throws ATLException {
		double retour=0.0;
		Enumeration unitKind;
		
		String unit;
		double value;
		
		ArrayList<String> valueAttribList;
		ArrayList<String> unitAttribList;
		
		Log.verboseMessage(ATLTransform.PluginID,"marteConvertVSLDoubleValue");
		
		valueAttribList = new ArrayList<String>();
		valueAttribList.add(marteGetValueAttrib(nfpType));
		value = marteGetDoubleValue(valueSpecification, valueAttribList);
		
		unitAttribList = new ArrayList<String>();
		unitAttribList.add(marteGetUnitAttrib(nfpType));
		unit = marteGetStringValue(valueSpecification, unitAttribList);
		
		Log.debugMessage(ATLTransform.PluginID,"Value : "+value+" "+unit);
		
		unitKind = marteGetUnitKind(nfpType);
		retour = marteConvertDoubleValue(unitKind, value, unit, unitTo);
		
		return retour;
	}

	
	/******************************
	 * String Management 
	 */
	
	/**
	 * Check is the valueSpecification holds a String expression)
	 * @param valueSpecification
	 * @return
	 */
	public static boolean marteHasStringValue(ValueSpecification valueSpecification, ArrayList<String> attribList) {
		boolean retour=true;
		
		try {
			marteGetStringValue(valueSpecification, attribList);
			retour = true;
		} catch (Exception e) {
			retour = false;
		}
		return retour;
	}


	
	
	/**
	 * Get the String value of a valueSpecification
	 * @param valueSpecification
	 * @param attribList
	 * @return
	 * @throws ATLException
	 */
	public static String marteGetStringValue(ValueSpecification valueSpecification, ArrayList<String> attribList) throws ATLException {
		String retour = null;
		boolean condition;

		//LiteralSpecification case
		if (valueSpecification instanceof LiteralSpecification) {
			LiteralSpecification literalSpecification = (LiteralSpecification)valueSpecification;
			
			//LiteralString Case
			if (literalSpecification instanceof LiteralString){
				LiteralString literalString = (LiteralString)literalSpecification;
				retour = literalString.getValue();			
			}
			
			//LiteralBoolean Case
			if (literalSpecification instanceof LiteralBoolean){
				LiteralBoolean literalBoolean = (LiteralBoolean)literalSpecification;
				retour = new Boolean(literalBoolean.booleanValue()).toString();
			}
			
			//LiteralDate Case
			if (literalSpecification instanceof LiteralDateTime){
				LiteralDateTime literalDateTime = (LiteralDateTime)literalSpecification;
				retour = literalDateTime.getValue().toString();
			}
			
			//LiteralNull Case
			if (literalSpecification instanceof LiteralNull){
				retour = LITERAL_NULL;
			}

			//LiteralDefault Case
			if (literalSpecification instanceof LiteralDefault){
				retour = LITERAL_DEFAULT;
			}

			//LiteralInteger Case
			if (literalSpecification instanceof LiteralInteger){
				LiteralInteger literalInteger = (LiteralInteger)literalSpecification;
				retour = new Integer(literalInteger.integerValue()).toString();
			}
			
			//LiteralUnlimitedNatural Case
			if (literalSpecification instanceof LiteralUnlimitedNatural){
				LiteralUnlimitedNatural literalUnlimitedNatural = (LiteralUnlimitedNatural)literalSpecification;
				retour = new Integer(literalUnlimitedNatural.getValue()).toString();
			}
			
			//LiteralReal Case
			if (literalSpecification instanceof LiteralReal){
				LiteralReal literalReal = (LiteralReal)literalSpecification;
				retour = new Double(literalReal.getValue()).toString();
			}
			
		}
			
		//EnumerationSpecification case : binary type case (false, true, rate, burst)
		if (valueSpecification instanceof EnumerationSpecification) {
			EnumerationSpecification enumerationSpecification = (EnumerationSpecification)valueSpecification ;
			// Unlike the numeric readers, this uses the enumeration's own name and not its name
			// expression.
			retour = enumerationSpecification.getName();
		}

		//ConditionalExpression Case
		if (valueSpecification instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)valueSpecification;
			condition = marteGetBooleanValue(conditionalExpression.getConditionExpr(),attribList);
			if (condition) {
				retour = marteGetStringValue (conditionalExpression.getIfTrueExpr(),attribList);
			} else {
				retour = marteGetStringValue(conditionalExpression.getIfFalseExpr(),attribList);
			}
		} 

		//LiteralInterval Case (written in interval notation)
		if (valueSpecification instanceof IntervalSpecification) {
			IntervalSpecification intervalSpecification = (IntervalSpecification)valueSpecification;
			retour = "";
			// Open bounds use the reversed-bracket notation. Example: lower open, upper closed,
			// bounds 1 and 5 give "]1,5]".
			if (intervalSpecification.isIsLowerOpen()) {
			     retour+="]";	
			 } else {
			     retour+="[";	
			 }
			 retour+=marteGetStringValue(intervalSpecification.getMin(),attribList);
			 retour+=",";
			 retour+=marteGetStringValue(intervalSpecification.getMax(),attribList);
				if (intervalSpecification.isIsUpperOpen()) {
				     retour+="[";	
				 } else {
				     retour+="]";	
				 }
		}
		
			
		if (valueSpecification instanceof TupleSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				retour = marteGetStringValue(newValueSpecification,attribList);
			}
		}

		if (valueSpecification instanceof CollectionSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				retour = marteGetStringValue(newValueSpecification,attribList);	
			}
		}
		
		if (valueSpecification instanceof ChoiceSpecification) {
			ValueSpecification newValueSpecification = marteGetValueSpecification(valueSpecification, attribList);
			if (newValueSpecification!=null) {
				retour = marteGetStringValue(newValueSpecification,attribList);					}
		}
		
		//Time Expr Case
		if (valueSpecification instanceof TimeExpression) {
			TimeExpression timeExpression = (TimeExpression)valueSpecification;
			if (timeExpression.getExpr()!=null) {
				retour = marteGetStringValue(timeExpression.getExpr(),attribList);
			}	
		}

		
		// No treated flag is kept here, because null itself marks the unhandled case. Every
		// handled literal yields a non-null string, with "NULL" and "DEFAULT" for the null and
		// default literals.
		if (retour == null) {
			String message = "Error in interpreting a value specification as a String expression" ;
			throw new ATLException(message);
		}		
		
		return retour;
	}

} //MARTEFacilities
