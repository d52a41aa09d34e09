/*
 * Stand-in for the VSL metamodel (not served by any registry): one named item of a tuple.
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;

public class TupleItemValue {

	private String tupleItemName;

	private ValueSpecification itemValue;

	public TupleItemValue(String tupleItemName, ValueSpecification itemValue) {
		this.tupleItemName = tupleItemName;
		this.itemValue = itemValue;
	}

	public String getTupleItemName() {
		return tupleItemName;
	}

	public ValueSpecification getItemValue() {
		return itemValue;
	}
}
