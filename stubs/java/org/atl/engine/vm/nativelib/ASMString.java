/*
 * Stand-in for the ATL engine (not served by any registry): an ATL String value.
 */
package org.atl.engine.vm.nativelib;

public class ASMString extends ASMOclAny {

	public static ASMOclType myType = new ASMOclType("String");

	private String symbol;

	public ASMString(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
