/*
 * Stand-in for the ATL engine's XML extractor (not served by any registry): writes the Root of a
 * model of the XML metamodel, with its Element, Attribute and Text children, as XML text through
 * the JDK's serializer.
 */
package org.atl.engine.extractors.xml;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.atl.engine.repositories.emf4atl.ASMEMFModel;
import org.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.emf.ecore.EObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLExtractor {

	/**
	 * Extracts a model as XML text into a stream
	 * 
	 * @param source
	 * @param target
	 * @param params
	 */
	public void extract(ASMModel source, OutputStream target, Map params) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			for (EObject root : ((ASMEMFModel) source).getExtent().getContents()) {
				if ("Root".equals(root.eClass().getName()))
					document.appendChild(createElement(document, root));
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(target));
		} catch (Exception e) {
			throw new RuntimeException("Error in writing XML", e);
		}
	}

	private Element createElement(Document document, EObject node) {
		Element retour = document.createElement(get(node, "name"));
		for (EObject child : (List<EObject>) node.eGet(node.eClass().getEStructuralFeature("children"))) {
			String kind = child.eClass().getName();
			if (kind.equals("Attribute")) {
				retour.setAttribute(get(child, "name"), get(child, "value"));
			} else if (kind.equals("Text")) {
				retour.appendChild(document.createTextNode(get(child, "value")));
			} else {
				retour.appendChild(createElement(document, child));
			}
		}
		return retour;
	}

	private String get(EObject node, String feature) {
		return (String) node.eGet(node.eClass().getEStructuralFeature(feature));
	}
}
