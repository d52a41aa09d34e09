/*
 * Stand-in for the VSL metamodel (not served by any registry): a collection, {value, ...}.
 */
package VSL;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class CollectionSpecification extends ValueSpecificationImpl {

	private List<ValueSpecification> itemValue = new ArrayList<ValueSpecification>();

	public List<ValueSpecification> getItemValue() {
		return itemValue;
	}
}
