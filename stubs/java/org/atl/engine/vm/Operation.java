/*
 * Stand-in for the ATL engine (not served by any registry): an operation of the ATL virtual
 * machine, registered under its name.
 */
package org.atl.engine.vm;

public abstract class Operation {

	private String name;

	protected Operation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
