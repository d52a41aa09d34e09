/*
 * Stand-in for the ATL engine (not served by any registry): the root kind of the values that the
 * ATL virtual machine hands to native operations.
 */
package org.atl.engine.vm.nativelib;

public class ASMOclAny {

	/**
	 * The ATL type of this kind of value
	 */
	public static ASMOclType myType = new ASMOclType("OclAny");
}
