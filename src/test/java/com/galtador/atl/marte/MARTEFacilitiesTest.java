/*
 * Exercises the static MARTEFacilities helpers directly, outside any ATL run. Setup loads a
 * MARTEProfileImplementation, hands it to init and loads steps.uml under "J7". From member A it
 * then takes the TimedStep stereotype, that stereotype's execTime attribute and the attribute's
 * data type, all shared by the tests. The helpers vsl and parse turn VSL text into a
 * ValueSpecification: vsl uses an element's stored attribute text, and parse reads literal text
 * against A's execTime. The readers take that value plus a list of attribute names.
 */
package com.galtador.atl.marte;

import static com.galtador.atl.marte.MARTEFacilities.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VSL.TimeExpression;

import com.galtador.atl.ExtendedATLTransform;
import com.galtador.atl.TestHost;
import com.galtador.atl.exception.ATLException;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.ValueSpecification;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MARTEFacilitiesTest {

	static Model steps;
	static Element a, b, c;
	static Stereotype step;
	static Property execTime;
	static DataType duration;

	@BeforeAll
	static void load() throws Exception {
		TestHost.start();
		MARTEImplementation marte = new MARTEProfileImplementation();
		marte.Load();
		// The implementation is loaded and given to init before any marte call in this class.
		init(marte);
		steps = TestHost.loadSteps(new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.UML) {
		}, "J7");
		a = TestHost.element(steps, "A");
		b = TestHost.element(steps, "B");
		c = TestHost.element(steps, "C");
		step = marteGetStereotype(a, TestHost.STEP);
		execTime = marteGetProperty(step, "execTime");
		duration = marteGetDataType(a, execTime);
	}

	/**
	 * Reads the element's stored text for the attribute, then parses it against that attribute of
	 * the TimedStep stereotype.
	 */
	static ValueSpecification vsl(Element element, String attribute) throws ATLException {
		return marteGetValueSpecification(element, marteGetProperty(step, attribute), marteGetPropertyVSLValue(element, TestHost.STEP, attribute));
	}

	/**
	 * Every text is parsed against A and execTime, so all the table rows are read under one type.
	 */
	static ValueSpecification parse(String text) throws ATLException {
		return marteGetValueSpecification(a, execTime, text);
	}

	/**
	 * An empty list reads a value as a whole; a name such as "value" selects that member of a
	 * tuple, a collection item or a choice.
	 */
	static ArrayList<String> attributes(String... names) {
		return new ArrayList<String>(Arrays.asList(names));
	}

	@Test
	void readsAndConvertsTheVSLValuesOfStereotypeAttributes() throws Exception {
		assertEquals(2, marteGetIntegerValue(marteGetVSLValue(a, step, execTime), attributes()));
		// A's execTime is 2 h, which gives 7200 s; B's is 1500 ms, which gives 1.5 s.
		assertEquals(7200, marteConvertVSLIntegerValue(vsl(a, "execTime"), duration, "s"));
		assertEquals(1.5, marteConvertVSLDoubleValue(vsl(b, "execTime"), duration, "s"));
		ValueSpecification interval = vsl(a, "priority");
		assertEquals(2, marteGetIntegerValue(interval, attributes()));
		assertEquals(2.5, marteGetDoubleValue(interval, attributes()));
		// The interval [1,4] reads as its midpoint 2.5 as a double and as 2 as an integer, and it
		// keeps its text form.
		assertEquals("[1,4]", marteGetStringValue(interval, attributes()));
		assertEquals(3, marteGetIntegerValue(vsl(a, "isAtomic"), attributes()));
		assertThrows(ATLException.class, () -> marteGetVSLValue(b, step, marteGetProperty(step, "priority")));

		assertEquals("(value=1)", marteGetPropertyVSLValue(b, TestHost.STEP, "rep"));
		assertEquals("{(value=5, unit=ms), (value=1, unit=s)}", marteGetPropertyVSLValue(a, TestHost.STEP, "hostDemand"));
		// The message is compared exactly, so any change to its wording breaks this test.
		assertEquals("Error in getting a VSL value", assertThrows(ATLException.class, () -> marteGetPropertyVSLValue(b, TestHost.STEP, "label")).getMessage());
		assertTrue(marteIsTypeOf(a, TestHost.STEP) && !marteIsTypeOf(c, step));
		assertEquals("Stereotype not found : " + TestHost.STEP + " for element " + c,
				assertThrows(ATLException.class, () -> marteGetStereotype(c, TestHost.STEP)).getMessage());
		assertEquals("Attribute stereotype not found : nonefor stereotype TimedStep",
				assertThrows(ATLException.class, () -> marteGetProperty(step, "none")).getMessage());
		assertEquals("Error in parsing vslExpression (value=", assertThrows(ATLException.class, () -> parse("(value=")).getMessage());
	}

	/**
	 * In the table, "*" reads as -1, while "null" and "-" read as 0 with the string forms NULL and
	 * DEFAULT. The one-year time reads as 3110400000.0, which is above Integer.MAX_VALUE, and the
	 * integer reader refuses it. Every reader refuses the last three rows when no attribute is
	 * named.
	 */
	@Test
	void eachReaderOverEachVSLKind() throws Exception {
		// VSL text, then what it reads as boolean, integer, double and String; null where the reader refuses it
		Object[][] rows = { { "\"12\"", false, 12, 12.0, "12" }, { "true", true, null, null, "true" }, { "5", true, 5, 5.0, "5" },
				{ "*", true, -1, -1.0, "-1" }, { "2.5", true, 2, 2.5, "2.5" }, { "null", false, 0, 0.0, "NULL" },
				{ "-", false, 0, 0.0, "DEFAULT" }, { "01:00:00 0000/00/01", true, 9000000, 9000000.0, "01:00:00:00 0000/00/01" },
				{ "00:00:00 0001/00/00", true, null, 3110400000.0, "00:00:00:00 0001/00/00" },
				{ "burst", false, null, null, "burst" }, { "$x = 6", null, 6, null, null }, { "$x", null, -1, null, null },
				{ "false ? 3 : 0", false, 0, 0.0, "0" }, { "]1..5]", true, 3, 3.0, "]1,5]" }, { "[1..2[", true, 1, 1.5, "[1,2[" },
				{ "(value=7)", null, null, null, null }, { "{7}", null, null, null, null }, { "rate(4)", null, null, null, null } };
		for (Object[] row : rows) {
			ValueSpecification value = parse((String) row[0]);
			assertRead(row, value, attributes());
		}
		// Wrapped in a TimeExpression, the parsed 5 reads as a plain 5, while an empty wrapper is
		// refused by all four readers.
		assertRead(new Object[] { "time 5", true, 5, 5.0, "5" }, new TimeExpression(parse("5")), attributes());
		assertRead(new Object[] { "time", null, null, null, null }, new TimeExpression(null), attributes());
		assertRead(new Object[] { "tuple", true, 7, 7.0, "7" }, parse("(value=7, unit=s)"), attributes("value"));
		assertEquals("s", marteGetStringValue(parse("(value=7, unit=s)"), attributes("unit")));
		// The collection reads 9 even though its first item's value is 1.
		assertRead(new Object[] { "collection", true, 9, 9.0, "9" }, parse("{(value=1), (unit=s), (value=9)}"), attributes("value"));
		// A choice is read through its alternative name, here rate.
		assertRead(new Object[] { "choice", true, 4, 4.0, "4" }, parse("rate(4)"), attributes("rate"));

		// With no attribute named, each reader throws its own message; only the boolean message
		// carries text after the colon, so it is matched by prefix.
		ValueSpecification tuple = parse("(value=7)");
		assertEquals("Error in interpreting a value specification as an integer expression",
				assertThrows(ATLException.class, () -> marteGetIntegerValue(tuple, attributes())).getMessage());
		assertEquals("Error in interpreting a value specification as a double expression",
				assertThrows(ATLException.class, () -> marteGetDoubleValue(tuple, attributes())).getMessage());
		assertEquals("Error in interpreting a value specification as a String expression",
				assertThrows(ATLException.class, () -> marteGetStringValue(tuple, attributes())).getMessage());
		assertTrue(assertThrows(ATLException.class, () -> marteGetBooleanValue(tuple, attributes())).getMessage()
				.startsWith("Error in interpreting a value specification as a boolean expression : "));
	}

	/**
	 * Each row holds the text, then the expected boolean, integer, double and String readings.
	 * Each Has check must agree with whether the matching entry is null, each Get runs only for
	 * non-null entries, and the text labels any failure.
	 */
	static void assertRead(Object[] row, ValueSpecification value, ArrayList<String> attributes) throws ATLException {
		String text = (String) row[0];
		assertEquals(row[1] != null, marteHasBooleanValue(value, attributes), text);
		assertEquals(row[2] != null, marteHasIntegerValue(value, attributes), text);
		assertEquals(row[3] != null, marteHasDoubleValue(value, attributes), text);
		assertEquals(row[4] != null, marteHasStringValue(value, attributes), text);
		if (row[1] != null)
			assertEquals(row[1], marteGetBooleanValue(value, attributes), text);
		if (row[2] != null)
			assertEquals(row[2], marteGetIntegerValue(value, attributes), text);
		if (row[3] != null)
			assertEquals(row[3], marteGetDoubleValue(value, attributes), text);
		if (row[4] != null)
			assertEquals(row[4], marteGetStringValue(value, attributes), text);
	}

	@Test
	void convertsAlongTheBaseUnitChain() throws Exception {
		assertEquals("value", marteGetValueAttrib(duration));
		assertEquals("unit", marteGetUnitAttrib(duration));
		assertEquals("expr", marteGetExprAttrib(duration));
		Enumeration time = marteGetUnitKind(duration);
		// The unit kind is the same Enumeration whether it is reached from the data type or from
		// the element and property.
		assertSame(time, marteGetUnitKind(a, execTime));
		assertEquals("TimeUnitKind", time.getName());
		assertEquals("h", marteGetStringValue(marteGetVSLUnit(a, step, execTime), attributes()));
		assertEquals("h", marteGetStringValue(marteGetVSL(vsl(a, "execTime"), attributes("unit")), attributes()));
		assertThrows(ATLException.class, () -> marteGetVSL(c, attributes("unit")));
		assertThrows(ATLException.class, () -> marteGetVSLExpr(a, step, execTime));

		assertEquals(7200.0, marteConvertDoubleValue(time, 2, "h", "s"));
		// 1500 us is 0.0015 s; the tolerance absorbs floating-point rounding.
		assertEquals(1.5e-3, marteConvertDoubleValue(time, 1500, "us", "s"), 1e-12);
		assertEquals(1.5, marteConvertVSLDoubleValue(vsl(b, "execTime"), time, "s"));
		assertTrue(marteCanConvertVSLIntegerValue(vsl(a, "execTime"), time, "s"));
		assertEquals(1, marteConvertVSLIntegerValue(vsl(b, "execTime"), time, "s"));
		// 5 s gives 5000 ms, and 2 min gives 2 × 60 × 1000 = 120000 ms.
		assertEquals(5000, marteConvertIntegerValue(time, 5, "s", "ms"));
		assertEquals(120000.0, marteConvertDoubleValue(time, 2, "min", "ms"));
		assertTrue(marteCanConvertVSLDoubleValue(vsl(b, "execTime"), duration, "s"));
		// DEFAULT on either side leaves the value unchanged.
		assertEquals(7, marteConvertIntegerValue(time, 7, "DEFAULT", "s"));
		assertEquals(7.0, marteConvertDoubleValue(time, 7, "s", "DEFAULT"));
		assertEquals("No unit defined for conversion for TimeUnitKind",
				assertThrows(ATLException.class, () -> marteConvertIntegerValue(time, 1, "parsec", "s")).getMessage());
		// An unknown unit throws whether it is the source or the target.
		assertThrows(ATLException.class, () -> marteConvertDoubleValue(time, 1, "s", "parsec"));

		Enumeration temperature = (Enumeration) steps.getOwnedType("TemperatureUnitKind");
		// Celsius converts with an offset: 10 + 273 = 283 K, and 10 − 273 = −263 Cel going back;
		// 250 mK is 0.25 K.
		assertEquals(283, marteConvertIntegerValue(temperature, 10, "Cel", "K"));
		assertEquals(283.0, marteConvertDoubleValue(temperature, 10, "Cel", "K"));
		assertEquals(0.25, marteConvertDoubleValue(temperature, 250, "mK", "K"));
		assertEquals(-263, marteConvertIntegerValue(temperature, 10, "K", "Cel"));
		// Units of two different kinds cannot convert; the message names both units and the kind
		// given as the first argument.
		assertEquals("No conversion from s to K for TimeUnitKind", assertThrows(ATLException.class,
				() -> marteConvertDoubleValue(time, 1, marteGetUnit(time, "s"), marteGetUnit(temperature, "K"))).getMessage());
	}
}
