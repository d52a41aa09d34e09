/*
 * Stand-in for the ATL engine (not served by any registry): a model known to the ATL virtual
 * machine, under its name.
 */
package org.atl.engine.vm.nativelib;

public abstract class ASMModel extends ASMOclAny {

	private String name;

	protected ASMModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
