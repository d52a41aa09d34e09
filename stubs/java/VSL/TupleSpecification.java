/*
 * Stand-in for the VSL metamodel (not served by any registry): a tuple, (name=value, ...).
 */
package VSL;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class TupleSpecification extends ValueSpecificationImpl {

	private List<TupleItemValue> tupleItem = new ArrayList<TupleItemValue>();

	public List<TupleItemValue> getTupleItem() {
		return tupleItem;
	}
}
