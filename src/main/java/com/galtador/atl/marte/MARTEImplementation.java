package com.galtador.atl.marte;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;

/**
 * A MARTE implementation: what MARTEFacilities needs of a given MARTE profile, its names loaded
 * by Load.
 */
public abstract class MARTEImplementation implements IATLConstantsLoader {

	/**
	 * Names of the profile, filled by Load
	 */
	protected ATLConstants constants = new ATLConstants();

	/**
	 * Returns the names of the profile
	 * @return constants
	 */
	public ATLConstants getConstants() {
		// Returns the held object itself. Its fields stay null until Load runs, and every caller
		// holding it sees what Load writes later.
		return constants;
	}

	/**
	 * Returns the facade giving the VSL parser the types of the model of an element
	 * @param element
	 * @return facade
	 */
	public abstract IModelFacade getFacade(Element element);

	/**
	 * Turns the raw value of a stereotype attribute into what MARTEFacilities reads
	 * @param element
	 * @param property the stereotype attribute
	 * @param value the raw value, null for an attribute never set
	 * @return the value
	 */
	public abstract Object getPropertyValue(Element element, Property property, Object value);

	/**
	 * Returns the path of the MARTE ATL library among the resources
	 * @return path
	 */
	public abstract String getLibraryPath();
}
