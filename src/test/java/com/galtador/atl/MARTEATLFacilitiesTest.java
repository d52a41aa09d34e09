/*
 * Checks the MARTE operations as an ATL transformation calls them. The one-time setup shows that a
 * transform asking for MARTE through its flag bit fails until the static marteImplementation is
 * set. It then loads steps.uml and finds the members A, B and C that every test reads. Each test
 * calls an operation by name through Example.call, passing the stereotype and attribute names, and
 * the three helpers cast the returned native value to the expected Java type.
 */
package com.galtador.atl;

import static com.galtador.atl.example.Example.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.atl.exception.ATLException;
import com.galtador.atl.marte.MARTEATLFacilities;
import com.galtador.atl.marte.MARTEProfileImplementation;

import java.lang.reflect.Method;
import java.util.Map;

import org.atl.engine.repositories.emf4atl.ASMEMFModelElement;
import org.atl.engine.vm.Operation;
import org.atl.engine.vm.nativelib.ASMBoolean;
import org.atl.engine.vm.nativelib.ASMInteger;
import org.atl.engine.vm.nativelib.ASMOclType;
import org.atl.engine.vm.nativelib.ASMReal;
import org.atl.engine.vm.nativelib.ASMString;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MARTEATLFacilitiesTest {

	static final String STEP = TestHost.STEP;
	/**
	 * Filled once by load and only read by the tests.
	 */
	static Element a, b, c;

	@BeforeAll
	static void load() throws Exception {
		TestHost.start();
		// The field is static and shared by every test class in the JVM, so clearing it here makes
		// the next constructor meet the missing-implementation error.
		ExtendedATLTransform.marteImplementation = null;
		assertEquals("The MARTE implementation has not been precised", assertThrows(ATLException.class,
				() -> new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.MARTE)).getMessage());
		ExtendedATLTransform.marteImplementation = new MARTEProfileImplementation();
		// Shifting 1 by the MARTE constant gives a flag mask with only that bit set.
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.MARTE);
		assertTrue(t.is_enabled_MARTE());
		Model steps = TestHost.loadSteps(t, "J8");
		a = TestHost.element(steps, "A");
		b = TestHost.element(steps, "B");
		c = TestHost.element(steps, "C");
	}

	/**
	 * The cast picks the expected result type; an operation that returns another native type fails
	 * here with a ClassCastException.
	 */
	static boolean bool(String operation, Element element, String... arguments) throws Exception {
		return ((ASMBoolean) call(operation, element, arguments)).getSymbol();
	}

	static int integer(String operation, Element element, String... arguments) throws Exception {
		return ((ASMInteger) call(operation, element, arguments)).getSymbol();
	}

	static double real(String operation, Element element, String... arguments) throws Exception {
		return ((ASMReal) call(operation, element, arguments)).getSymbol();
	}

	@Test
	void marteOperationsReadVSLValuesAsATLCallsThem() throws Exception {
		// Enabling MARTE after construction reaches the same state that the flag bit gives in
		// load.
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM);
		t.enableMARTE(new MARTEProfileImplementation());
		assertTrue(t.is_enabled_MARTE() && t.libs.get("MARTE").getPath().endsWith("/libraries/MARTE.asm"));
		Map<String, Operation> operations = ASMOclType.getVMOperations().get(ASMEMFModelElement.myType);
		int count = 0;
		// getDeclaredMethods also returns non-public methods, so only the "marte" name prefix
		// selects what is counted, and each selected method must be both ATL-compliant and a
		// registered VM operation.
		for (Method method : MARTEATLFacilities.class.getDeclaredMethods()) {
			if (method.getName().startsWith("marte")) {
				assertNotNull(ATLTransform.findATLCompliantMethod(MARTEATLFacilities.class, method.getName()), method.getName());
				assertTrue(operations.containsKey(method.getName()), method.getName());
				count++;
			}
		}
		// Adding or removing a marte method changes this count.
		assertEquals(22, count);
		assertEquals(2, integer("marteGetVSLIntegerValue", a, STEP, "execTime"));
		// A's execTime reads as 2 and its unit is h, so converting to s gives 2 × 3600 = 7200.
		assertEquals(7200, integer("marteConvertVSLIntegerValue", a, STEP, "execTime", "s"));
		// A's hostDemand holds 5 ms and 1 s; the larger one, 1 s, comes back as 1.0.
		assertEquals(1.0, real("marteGetMaximumVSLDoubleValue", a, STEP, "hostDemand", "s"));
		assertFalse(bool("marteHasVSLIntegerValue", a, STEP, "label"));
		assertEquals("text", ((ASMString) call("marteGetVSLString", a, STEP, "label")).getSymbol());
	}

	@Test
	void eachOperationGroupOnGoodAndRefusedInput() throws Exception {
		assertTrue(bool("marteHasVSLString", a, STEP, "priority"));
		assertFalse(bool("marteHasVSLString", a, STEP, "execTime"));
		assertTrue(bool("marteGetVSLBoolean", a, STEP, "isAtomic"));
		// B's execTime fails the plain boolean check yet passes marteHasVSLBooleanValue below.
		assertFalse(bool("marteHasVSLBoolean", b, STEP, "execTime"));
		assertFalse(bool("marteHasVSLBoolean", c, STEP, "isAtomic"));
		assertTrue(bool("marteGetVSLBooleanValue", b, STEP, "rep"));
		assertFalse(bool("marteHasVSLBooleanValue", b, STEP, "priority"));
		assertTrue(bool("marteHasVSLBooleanValue", b, STEP, "execTime"));

		assertEquals(2, integer("marteGetVSLInteger", a, STEP, "priority"));
		assertFalse(bool("marteHasVSLInteger", a, STEP, "label"));
		// B's execTime is 1500 ms, which is 1.5 s as a double, while the integer conversion below
		// yields 1.
		assertEquals(1500, integer("marteGetVSLIntegerValue", b, STEP, "execTime"));
		// B has no priority value, so the integer read throws instead of returning a default.
		assertThrows(ATLException.class, () -> call("marteGetVSLIntegerValue", b, STEP, "priority"));
		assertTrue(bool("marteCanConvertVSLIntegerValue", a, STEP, "execTime", "s"));
		assertEquals(1, integer("marteConvertVSLIntegerValue", b, STEP, "execTime", "s"));
		// An unknown unit makes the Can form return false instead of throwing.
		assertFalse(bool("marteCanConvertVSLIntegerValue", a, STEP, "execTime", "parsec"));
		assertEquals(7200, integer("marteGetMaximumVSLIntegerValue", a, STEP, "execTime", "s"));
		assertFalse(bool("marteHasMaximumVSLIntegerValue", b, STEP, "hostDemand", "s"));
		assertTrue(bool("marteHasMaximumVSLIntegerValue", a, STEP, "execTime", "min"));

		// A's priority is the interval [1,4]; read as a double it gives the midpoint (1 + 4) / 2 =
		// 2.5, and read as an integer it gives 2.
		assertEquals(2.5, real("marteGetVSLDouble", a, STEP, "priority"));
		assertFalse(bool("marteHasVSLDouble", a, STEP, "none"));
		assertEquals(1500.0, real("marteGetVSLDoubleValue", b, STEP, "execTime"));
		assertFalse(bool("marteHasVSLDoubleValue", a, STEP, "priority"));
		assertEquals(1.5, real("marteConvertVSLDoubleValue", b, STEP, "execTime", "s"));
		assertTrue(bool("marteCanConvertVSLDoubleValue", b, STEP, "execTime", "s"));
		assertFalse(bool("marteCanConvertVSLDoubleValue", b, STEP, "label", "s"));
		assertTrue(bool("marteHasMaximumVSLDoubleValue", a, STEP, "hostDemand", "ms"));
		// In ms the two demands are 5 and 1000, so the maximum is 1000.0.
		assertEquals(1000.0, real("marteGetMaximumVSLDoubleValue", a, STEP, "hostDemand", "ms"));
		assertFalse(bool("marteHasMaximumVSLDoubleValue", b, STEP, "hostDemand", "s"));
	}
}
