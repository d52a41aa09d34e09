/*
 * Stand-in for the VSL metamodel (not served by any registry): a conditional expression, condition ? ifTrue : ifFalse.
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class ConditionalExpression extends ValueSpecificationImpl {

	private ValueSpecification conditionExpr;

	private ValueSpecification ifTrueExpr;

	private ValueSpecification ifFalseExpr;

	public ConditionalExpression(ValueSpecification conditionExpr, ValueSpecification ifTrueExpr, ValueSpecification ifFalseExpr) {
		this.conditionExpr = conditionExpr;
		this.ifTrueExpr = ifTrueExpr;
		this.ifFalseExpr = ifFalseExpr;
	}

	public ValueSpecification getConditionExpr() {
		return conditionExpr;
	}

	public ValueSpecification getIfTrueExpr() {
		return ifTrueExpr;
	}

	public ValueSpecification getIfFalseExpr() {
		return ifFalseExpr;
	}
}
