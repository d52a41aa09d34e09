/*
 * Stand-in for the VSL metamodel (not served by any registry): an enumeration value, by its name.
 */
package VSL;

import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.internal.impl.StringExpressionImpl;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class EnumerationSpecification extends ValueSpecificationImpl {

	private NameLiteral nameExpression;

	public EnumerationSpecification(String name) {
		setName(name);
		nameExpression = new NameLiteral(name);
	}

	public NameLiteral getNameExpression() {
		return nameExpression;
	}

	/**
	 * The name of the value, a string expression that reads as a string literal
	 */
	public static class NameLiteral extends StringExpressionImpl implements LiteralString {

		private String value;

		public NameLiteral(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void unsetValue() {
			value = null;
		}

		public boolean isSetValue() {
			return value != null;
		}
	}
}
