/*
 * Stand-in for the ATL engine's XML injector (not served by any registry): reads XML text with
 * the JDK's parser into a model of the XML metamodel (nsURI "XML"): the document element becomes
 * the Root, and elements, attributes and non-blank text its Element, Attribute and Text children.
 */
package org.atl.engine.injectors.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.atl.engine.repositories.emf4atl.ASMEMFModel;
import org.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLInjector {

	private EPackage xml;

	/**
	 * Injects the XML text of a stream into a model
	 * 
	 * @param target
	 * @param source
	 * @param params
	 * @throws IOException when the text is not well-formed XML
	 */
	public void inject(ASMModel target, InputStream source, Map params) throws IOException {
		xml = ASMEMFModel.getResourceSet().getPackageRegistry().getEPackage("XML");
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Error in reading XML", e);
		}
		((ASMEMFModel) target).getExtent().getContents().add(createElement("Root", root));
	}

	private EObject createElement(String kind, Element element) {
		EObject retour = create(kind, element.getTagName(), null);
		List<EObject> children = (List<EObject>) retour.eGet(retour.eClass().getEStructuralFeature("children"));
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			children.add(create("Attribute", attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add(createElement("Element", (Element) node));
			} else if (node.getNodeType() == Node.TEXT_NODE && !node.getNodeValue().isBlank()) {
				children.add(create("Text", "#text", node.getNodeValue()));
			}
		}
		return retour;
	}

	private EObject create(String kind, String name, String value) {
		EObject retour = EcoreUtil.create((EClass) xml.getEClassifier(kind));
		retour.eSet(retour.eClass().getEStructuralFeature("name"), name);
		retour.eSet(retour.eClass().getEStructuralFeature("value"), value);
		return retour;
	}
}
