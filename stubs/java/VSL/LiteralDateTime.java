/*
 * Stand-in for the VSL metamodel (not served by any registry): a date-time literal.
 */
package VSL;

import com.galtador.marte.vsl.VSLDate;

import org.eclipse.uml2.uml.internal.impl.LiteralSpecificationImpl;

public class LiteralDateTime extends LiteralSpecificationImpl {

	private VSLDate value;

	public LiteralDateTime(VSLDate value) {
		this.value = value;
	}

	public VSLDate getValue() {
		return value;
	}
}
