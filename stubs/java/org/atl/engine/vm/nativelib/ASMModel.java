/*
 * Stand-in for the ATL engine (not served by any registry): a model known to the ATL virtual
 * machine.
 */
package org.atl.engine.vm.nativelib;

public abstract class ASMModel extends ASMOclAny {
}
