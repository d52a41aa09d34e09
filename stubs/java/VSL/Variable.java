/*
 * Stand-in for the VSL metamodel (not served by any registry): a variable, $name, with or without an initial expression.
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class Variable extends ValueSpecificationImpl {

	private ValueSpecification initExpression;

	public Variable(String name, ValueSpecification initExpression) {
		setName(name);
		this.initExpression = initExpression;
	}

	public ValueSpecification getInitExpression() {
		return initExpression;
	}
}
