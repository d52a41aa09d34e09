/*
 * Stand-in for the VSL metamodel (not served by any registry): a choice, alternative(value).
 */
package VSL;

import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.internal.impl.ValueSpecificationImpl;

public class ChoiceSpecification extends ValueSpecificationImpl {

	private String chosenAlternative;

	private ValueSpecification value;

	public ChoiceSpecification(String chosenAlternative, ValueSpecification value) {
		this.chosenAlternative = chosenAlternative;
		this.value = value;
	}

	public String getChosenAlternative() {
		return chosenAlternative;
	}

	public ValueSpecification getValue() {
		return value;
	}
}
