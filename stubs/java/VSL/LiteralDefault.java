/*
 * Stand-in for the VSL metamodel (not served by any registry): the default literal, written "-".
 */
package VSL;

import org.eclipse.uml2.uml.internal.impl.LiteralSpecificationImpl;

public class LiteralDefault extends LiteralSpecificationImpl {
}
