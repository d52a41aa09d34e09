/*
 * Stand-in for the ATL engine (not served by any registry): an operation of the ATL virtual
 * machine carried out by a static Java method.
 */
package org.atl.engine.vm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.atl.engine.vm.nativelib.ASMOclAny;

public class ClassNativeOperation extends Operation {

	private Method method;

	public ClassNativeOperation(Method method) {
		super(method.getName());
		this.method = method;
	}

	/**
	 * Calls the method as the VM does: the frame first, then self and the arguments
	 * 
	 * @param frame
	 * @param arguments self and the arguments
	 * @return the result of the operation
	 * @throws Exception the exception raised by the method
	 */
	public ASMOclAny exec(StackFrame frame, ASMOclAny... arguments) throws Exception {
		Object[] parameters = new Object[arguments.length + 1];
		parameters[0] = frame;
		System.arraycopy(arguments, 0, parameters, 1, arguments.length);
		try {
			return (ASMOclAny) method.invoke(null, parameters);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
