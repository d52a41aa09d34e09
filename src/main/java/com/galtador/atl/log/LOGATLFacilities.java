package com.galtador.atl.log;

import com.galtador.atl.ATLTransform;
import com.galtador.java.log.Log;

import org.atl.engine.vm.StackFrame;
import org.atl.engine.vm.nativelib.ASMOclAny;
import org.atl.engine.vm.nativelib.ASMString;

/**
 * ATL operations on any value, writing a message through Log at their level and returning the
 * value itself.
 */
public class LOGATLFacilities {

	/**
	 * Writes a debug message
	 * @param frame
	 * @param self
	 * @param message
	 * @return self
	 */
	public static ASMOclAny debugMessage(StackFrame frame, ASMOclAny self, ASMString message) {
		// Returns self unchanged, so the message can be put inside an ATL expression without
		// changing its value.
		Log.debugMessage(ATLTransform.PluginID, message.getSymbol());
		return self;
	}

	/**
	 * Writes a verbose message
	 * @param frame
	 * @param self
	 * @param message
	 * @return self
	 */
	public static ASMOclAny verboseMessage(StackFrame frame, ASMOclAny self, ASMString message) {
		Log.verboseMessage(ATLTransform.PluginID, message.getSymbol());
		return self;
	}

	/**
	 * Writes a demo message
	 * @param frame
	 * @param self
	 * @param message
	 * @return self
	 */
	public static ASMOclAny demoMessage(StackFrame frame, ASMOclAny self, ASMString message) {
		Log.demoMessage(ATLTransform.PluginID, message.getSymbol());
		return self;
	}

	/**
	 * Writes a warning message
	 * @param frame
	 * @param self
	 * @param message
	 * @return self
	 */
	public static ASMOclAny warningMessage(StackFrame frame, ASMOclAny self, ASMString message) {
		Log.warningMessage(ATLTransform.PluginID, message.getSymbol());
		return self;
	}

	/**
	 * Writes an error message
	 * @param frame
	 * @param self
	 * @param message
	 * @return self
	 */
	public static ASMOclAny errorMessage(StackFrame frame, ASMOclAny self, ASMString message) {
		// No exception is passed, so only the message is logged at SEVERE.
		Log.errorMessage(ATLTransform.PluginID, message.getSymbol(), null);
		return self;
	}
}
