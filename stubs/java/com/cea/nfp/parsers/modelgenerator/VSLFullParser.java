/*
 * Stand-in for the VSL parser (not served by any registry): parses VSL value text into VSL and
 * UML value specifications. Literals: integer, "*", real, "text", true/false, null, "-" (default),
 * hh:mm:ss[:cc] and/or yyyy/mm/dd; an identifier (enumeration value); (a=v, ...) tuple;
 * {v, ...} collection; [a..b] interval, "]" or "[" marking an open bound; name(v) choice;
 * c ? a : b conditional; $x and $x = v variables.
 */
package com.cea.nfp.parsers.modelgenerator;

import com.galtador.marte.vsl.VSLDate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.LiteralUnlimitedNatural;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.ValueSpecification;

import VSL.ChoiceSpecification;
import VSL.CollectionSpecification;
import VSL.ConditionalExpression;
import VSL.EnumerationSpecification;
import VSL.IntervalSpecification;
import VSL.LiteralDateTime;
import VSL.LiteralDefault;
import VSL.LiteralReal;
import VSL.TupleItemValue;
import VSL.TupleSpecification;
import VSL.Variable;

public class VSLFullParser {

	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
	private static final Pattern DATE = Pattern.compile("(\\d{4})/(\\d{1,2})/(\\d{1,2})");
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_]\\w*");

	private String text;

	private int pos = 0;

	private VSLFullParser(String text) {
		this.text = text;
	}

	/**
	 * Parses VSL value text
	 * 
	 * @param text
	 * @param type the data type of the value, given to the result
	 * @param facade
	 * @return the value specification
	 * @throws IllegalArgumentException naming the text that is not VSL
	 */
	public static ValueSpecification parse(String text, DataType type, IModelFacade facade) {
		VSLFullParser parser = new VSLFullParser(text);
		ValueSpecification retour = parser.value();
		if (parser.peek() != 0)
			parser.fail();
		retour.setType(type);
		return retour;
	}

	private ValueSpecification value() {
		ValueSpecification retour = primary();
		if (peek() == '?') {
			pos++;
			ValueSpecification ifTrue = value();
			expect(":");
			retour = new ConditionalExpression(retour, ifTrue, value());
		}
		return retour;
	}

	private ValueSpecification primary() {
		char c = peek();
		if (c == '(') {
			pos++;
			TupleSpecification tuple = new TupleSpecification();
			do {
				String name = match(IDENTIFIER).group();
				expect("=");
				tuple.getTupleItem().add(new TupleItemValue(name, value()));
			} while (accept(","));
			expect(")");
			return tuple;
		}
		if (c == '{') {
			pos++;
			CollectionSpecification collection = new CollectionSpecification();
			if (!accept("}")) {
				do {
					collection.getItemValue().add(value());
				} while (accept(","));
				expect("}");
			}
			return collection;
		}
		if (c == '[' || c == ']') {
			pos++;
			ValueSpecification min = value();
			expect("..");
			ValueSpecification max = value();
			boolean upperOpen = accept("[");
			if (!upperOpen)
				expect("]");
			return new IntervalSpecification(min, max, c == ']', upperOpen);
		}
		if (c == '"') {
			int end = text.indexOf('"', pos + 1);
			if (end < 0)
				fail();
			LiteralString string = UMLFactory.eINSTANCE.createLiteralString();
			string.setValue(text.substring(pos + 1, end));
			pos = end + 1;
			return string;
		}
		if (c == '$') {
			pos++;
			String name = match(IDENTIFIER).group();
			return new Variable(name, accept("=") ? value() : null);
		}
		if (accept("*")) {
			LiteralUnlimitedNatural unlimited = UMLFactory.eINSTANCE.createLiteralUnlimitedNatural();
			unlimited.setValue(LiteralUnlimitedNatural.UNLIMITED);
			return unlimited;
		}
		if (Character.isDigit(c) || c == '-') {
			return number();
		}
		String name = match(IDENTIFIER).group();
		if (name.equals("true") || name.equals("false")) {
			LiteralBoolean literal = UMLFactory.eINSTANCE.createLiteralBoolean();
			literal.setValue(Boolean.parseBoolean(name));
			return literal;
		}
		if (name.equals("null"))
			return UMLFactory.eINSTANCE.createLiteralNull();
		if (accept("(")) {
			ValueSpecification chosen = value();
			expect(")");
			return new ChoiceSpecification(name, chosen);
		}
		return new EnumerationSpecification(name);
	}

	/**
	 * A date-time, a number, or the default literal "-"
	 */
	private ValueSpecification number() {
		VSLDate date = new VSLDate();
		Matcher time = lookingAt(TIME);
		if (time != null) {
			date.hour = Integer.valueOf(time.group(1));
			date.min = Integer.valueOf(time.group(2));
			date.sec = Integer.valueOf(time.group(3));
			date.centisec = time.group(4) == null ? 0 : Integer.valueOf(time.group(4));
		}
		Matcher day = lookingAt(DATE);
		if (day != null) {
			date.year = Integer.valueOf(day.group(1));
			date.month = Integer.valueOf(day.group(2));
			date.dayOfMonth = Integer.valueOf(day.group(3));
		}
		if (time != null || day != null)
			return new LiteralDateTime(date);
		Matcher number = lookingAt(NUMBER);
		if (number == null) {
			pos++;
			return new LiteralDefault();
		}
		if (number.group(1) == null && number.group(2) == null) {
			LiteralInteger integer = UMLFactory.eINSTANCE.createLiteralInteger();
			integer.setValue(Integer.parseInt(number.group()));
			return integer;
		}
		return new LiteralReal(Double.parseDouble(number.group()));
	}

	/**
	 * Skips blanks and returns the next character, 0 at the end of the text
	 */
	private char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private boolean accept(String token) {
		peek();
		if (text.startsWith(token, pos)) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token))
			fail();
	}

	private Matcher lookingAt(Pattern pattern) {
		peek();
		Matcher retour = pattern.matcher(text).region(pos, text.length());
		if (!retour.lookingAt())
			return null;
		pos = retour.end();
		return retour;
	}

	private Matcher match(Pattern pattern) {
		Matcher retour = lookingAt(pattern);
		if (retour == null)
			fail();
		return retour;
	}

	private void fail() {
		throw new IllegalArgumentException("Not a VSL value at " + pos + ": " + text);
	}
}
