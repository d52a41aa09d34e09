/*
 * Stand-in for the VSL metamodel (not served by any registry): a time expression around an expression.
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class TimeExpression extends ValueSpecificationImpl {

	private ValueSpecification expr;

	public TimeExpression(ValueSpecification expr) {
		this.expr = expr;
	}

	public ValueSpecification getExpr() {
		return expr;
	}
}
