/*
 * Stand-in for the ATL engine (not served by any registry): the frame of the ATL virtual machine
 * in which a native operation runs, handed to it as its first argument.
 */
package org.atl.engine.vm;

import org.atl.engine.vm.nativelib.ASMOclAny;

public class StackFrame extends ASMOclAny {
}
