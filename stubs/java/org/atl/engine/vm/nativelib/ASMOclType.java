/*
 * Stand-in for the ATL engine (not served by any registry): an ATL type, and the VM operation
 * table, one map of operations by name for each type.
 */
package org.atl.engine.vm.nativelib;

import java.util.HashMap;
import java.util.Map;

import org.atl.engine.vm.Operation;

public class ASMOclType extends ASMOclAny {

	/**
	 * Operations of the VM by type; created on first use, since the types held by the value
	 * classes are made while this class may still be initialising
	 */
	private static Map<ASMOclType, Map<String, Operation>> vmOperations;

	private String name;

	/**
	 * Constructs a type with an empty operation map
	 * 
	 * @param name
	 */
	public ASMOclType(String name) {
		this.name = name;
		getVMOperations().put(this, new HashMap<String, Operation>());
	}

	/**
	 * Returns the VM operation table
	 * 
	 * @return operations by type
	 */
	public static Map<ASMOclType, Map<String, Operation>> getVMOperations() {
		if (vmOperations == null)
			vmOperations = new HashMap<ASMOclType, Map<String, Operation>>();
		return vmOperations;
	}

	public String toString() {
		return name;
	}
}
