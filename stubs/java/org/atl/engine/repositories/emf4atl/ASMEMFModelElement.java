/*
 * Stand-in for the ATL engine (not served by any registry): an element of an EMF model as the ATL
 * virtual machine hands it to native operations.
 */
package org.atl.engine.repositories.emf4atl;

import org.atl.engine.vm.nativelib.ASMOclAny;
import org.atl.engine.vm.nativelib.ASMOclType;
import org.eclipse.emf.ecore.EObject;

public class ASMEMFModelElement extends ASMOclAny {

	public static ASMOclType myType = new ASMOclType("EMFModelElement");

	private EObject object;

	public ASMEMFModelElement(EObject object) {
		this.object = object;
	}

	public EObject getObject() {
		return object;
	}
}
