/*
 * Stand-in for the ATL engine (not served by any registry): the launcher. The ATL virtual machine
 * is not rebuilt: launch reads the transformation and each library as ASM documents, fails naming
 * one that is missing or is not one, and executes nothing.
 */
package org.atl.eclipse.engine;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AtlLauncher {

	private static AtlLauncher defaultLauncher = null;

	public static AtlLauncher getDefault() {
		if (defaultLauncher == null)
			defaultLauncher = new AtlLauncher();
		return defaultLauncher;
	}

	/**
	 * Launches a transformation with its libraries, models and parameters
	 * 
	 * @param transformation
	 * @param libraries URLs by name
	 * @param models models by name
	 * @param parameters
	 */
	public void launch(URL transformation, Map libraries, Map models, Map parameters) {
		// Models and parameters go unused here, whereas the ATL launcher binds them into the run.
		readASM(String.valueOf(transformation), transformation);
		for (Object entry : libraries.entrySet()) {
			Map.Entry library = (Map.Entry) entry;
			readASM((String) library.getKey(), (URL) library.getValue());
		}
	}

	/**
	 * Reads an ASM document, whose root element is "asm"
	 * 
	 * @param name
	 * @param url
	 */
	private void readASM(String name, URL url) {
		String root = null;
		if (url != null) {
			try (InputStream in = url.openStream()) {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getTagName();
			} catch (Exception e) {
				throw new IllegalArgumentException("Error in reading the ASM document " + name, e);
			}
		}
		if (!"asm".equals(root))
			throw new IllegalArgumentException("Not an ASM document: " + name);
	}
}
