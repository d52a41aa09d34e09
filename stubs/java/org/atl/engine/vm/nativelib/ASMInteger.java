/*
 * Stand-in for the ATL engine (not served by any registry): an ATL Integer value.
 */
package org.atl.engine.vm.nativelib;

public class ASMInteger extends ASMOclAny {

	private int symbol;

	public ASMInteger(int symbol) {
		this.symbol = symbol;
	}

	public int getSymbol() {
		return symbol;
	}
}
