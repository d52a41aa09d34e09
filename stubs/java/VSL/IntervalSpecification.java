/*
 * Stand-in for the VSL metamodel (not served by any registry): an interval, each bound closed or open.
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class IntervalSpecification extends ValueSpecificationImpl {

	private ValueSpecification min;

	private ValueSpecification max;

	private boolean isLowerOpen;

	private boolean isUpperOpen;

	public IntervalSpecification(ValueSpecification min, ValueSpecification max, boolean isLowerOpen, boolean isUpperOpen) {
		this.min = min;
		this.max = max;
		this.isLowerOpen = isLowerOpen;
		this.isUpperOpen = isUpperOpen;
	}

	public ValueSpecification getMin() {
		return min;
	}

	public ValueSpecification getMax() {
		return max;
	}

	public boolean isIsLowerOpen() {
		return isLowerOpen;
	}

	public boolean isIsUpperOpen() {
		return isUpperOpen;
	}
}
