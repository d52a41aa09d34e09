/*
 * Stand-in for the ATL engine (not served by any registry): an ATL Real value.
 */
package org.atl.engine.vm.nativelib;

public class ASMReal extends ASMOclAny {

	private double symbol;

	public ASMReal(double symbol) {
		this.symbol = symbol;
	}

	public double getSymbol() {
		return symbol;
	}
}
