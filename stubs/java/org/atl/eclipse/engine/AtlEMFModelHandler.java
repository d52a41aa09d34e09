/*
 * Stand-in for the ATL engine (not served by any registry): the EMF model handler. Models and
 * metamodels are XMI resources of the shared resource set, named by their URI; a metamodel read
 * from a stream registers its packages by nsURI, and "uri:" + nsURI finds a registered package.
 * The handler makes the Problem metamodel available.
 */
package org.atl.eclipse.engine;

import java.io.IOException;
import java.io.InputStream;

import org.atl.engine.repositories.emf4atl.ASMEMFModel;
import org.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class AtlEMFModelHandler {

	public static final String PROBLEM_URI = "http://www.eclipse.org/gmt/2005/Problem";

	private static AtlEMFModelHandler defaultHandler = null;

	/**
	 * The metametamodel: Ecore
	 */
	private ASMEMFModel mof;

	private AtlEMFModelHandler() {
		mof = new ASMEMFModel(EcorePackage.eINSTANCE.eResource());
		EPackage problem = createProblemPackage();
		ASMEMFModel.getResourceSet().getPackageRegistry().put(problem.getNsURI(), problem);
	}

	/**
	 * Returns the handler of the given repository; only "EMF" has one
	 * 
	 * @param repository
	 * @return the handler, or null
	 */
	public static AtlEMFModelHandler getDefault(String repository) {
		if (!"EMF".equals(repository))
			return null;
		if (defaultHandler == null)
			defaultHandler = new AtlEMFModelHandler();
		return defaultHandler;
	}

	/**
	 * Returns the metametamodel, the metamodel of metamodels
	 * 
	 * @return mof
	 */
	public ASMModel getMof() {
		return mof;
	}

	/**
	 * Creates an empty model
	 * 
	 * @param name
	 * @param metamodel
	 * @return the model
	 */
	public ASMModel newModel(String name, ASMModel metamodel) {
		// The metamodel argument is ignored here, whereas the ATL handler ties the new model to
		// its metamodel.
		return new ASMEMFModel(createResource(name));
	}

	/**
	 * Loads a model from a stream; the packages of a metamodel are registered by their nsURI
	 * 
	 * @param name
	 * @param metamodel
	 * @param inputstream
	 * @return the model
	 */
	public ASMModel loadModel(String name, ASMModel metamodel, InputStream inputstream) {
		Resource res = createResource(name);
		try {
			res.load(inputstream, null);
		} catch (IOException e) {
			throw new RuntimeException("Error in loading the model " + name, e);
		}
		if (metamodel == mof) {
			for (EObject o : res.getContents()) {
				if (o instanceof EPackage) {
					EPackage p = (EPackage) o;
					ASMEMFModel.getResourceSet().getPackageRegistry().put(p.getNsURI(), p);
				}
			}
		}
		return new ASMEMFModel(res);
	}

	/**
	 * Loads a metamodel already registered under the nsURI that follows "uri:"
	 * 
	 * @param name
	 * @param metamodel
	 * @param uri
	 * @return the metamodel, held by the resource of its name
	 */
	public ASMModel loadModel(String name, ASMModel metamodel, String uri) {
		String nsURI = uri.substring("uri:".length());
		if (ASMEMFModel.getResourceSet().getPackageRegistry().getEPackage(nsURI) == null)
			throw new IllegalArgumentException("No metamodel registered for " + uri);
		Resource res = ASMEMFModel.getResourceSet().getResource(URI.createURI(name), false);
		if (res == null)
			res = createResource(name);
		return new ASMEMFModel(res);
	}

	private Resource createResource(String name) {
		Resource res = new XMIResourceImpl(URI.createURI(name));
		ASMEMFModel.getResourceSet().getResources().add(res);
		return res;
	}

	/**
	 * Builds the Problem metamodel: Problem (severity, location, description)
	 */
	private static EPackage createProblemPackage() {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		EPackage p = f.createEPackage();
		p.setName("Problem");
		p.setNsPrefix("Problem");
		p.setNsURI(PROBLEM_URI);
		EEnum severity = f.createEEnum();
		severity.setName("Severity");
		String[] literals = { "error", "warning", "critical" };
		for (int i = 0; i < literals.length; i++) {
			EEnumLiteral literal = f.createEEnumLiteral();
			literal.setName(literals[i]);
			literal.setValue(i);
			severity.getELiterals().add(literal);
		}
		EClass problem = f.createEClass();
		problem.setName("Problem");
		addAttribute(problem, "severity", severity);
		addAttribute(problem, "location", EcorePackage.Literals.ESTRING);
		addAttribute(problem, "description", EcorePackage.Literals.ESTRING);
		p.getEClassifiers().add(severity);
		p.getEClassifiers().add(problem);
		return p;
	}

	private static void addAttribute(EClass owner, String name, EDataType type) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		owner.getEStructuralFeatures().add(a);
	}
}
