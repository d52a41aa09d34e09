/*
 * Stand-in for the VSL metamodel (not served by any registry): a real number literal.
 */
package VSL;

import org.eclipse.uml2.uml.internal.impl.LiteralSpecificationImpl;

public class LiteralReal extends LiteralSpecificationImpl {

	private double value;

	public LiteralReal(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
