/*
 * Stand-in for the ATL engine (not served by any registry): an ATL Boolean value.
 */
package org.atl.engine.vm.nativelib;

public class ASMBoolean extends ASMOclAny {

	private boolean symbol;

	public ASMBoolean(boolean symbol) {
		this.symbol = symbol;
	}

	public boolean getSymbol() {
		return symbol;
	}
}
