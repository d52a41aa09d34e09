/*
 * Stand-in for the VSL parser's model facade (not served by any registry): gives the data type of
 * a property.
 */
package com.cea.nfp.parsers.modelgenerator;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Property;

public interface IModelFacade {

	DataType typeof(Property property);
}
