package com.galtador.atl.example;

import com.galtador.atl.ExtendedATLTransform;
import com.galtador.atl.exception.ATLException;
import com.galtador.atl.marte.MARTEFacilities;
import com.galtador.atl.marte.MARTEProfileImplementation;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.atl.engine.repositories.emf4atl.ASMEMFModelElement;
import org.atl.engine.vm.ClassNativeOperation;
import org.atl.engine.vm.StackFrame;
import org.atl.engine.vm.nativelib.ASMBoolean;
import org.atl.engine.vm.nativelib.ASMInteger;
import org.atl.engine.vm.nativelib.ASMOclAny;
import org.atl.engine.vm.nativelib.ASMOclType;
import org.atl.engine.vm.nativelib.ASMReal;
import org.atl.engine.vm.nativelib.ASMString;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Example program. It starts the Eclipse platform in-process, then, with every building block
 * enabled, loads a UML model, prints the VSL values of its MARTE stereotypes read through the MARTE
 * ATL operations, imports an XML file as a model, runs a transformation with two XML parameters,
 * and exports the UML model as XMI and the XML model as XML.<br>
 * Arguments: the UML model file, beside which lie data.xml and Example.asm, and the output folder.
 */
public class Example extends ExtendedATLTransform {

	public static final String STEREOTYPE = "MARTE::Example::TimedStep";

	protected Example(URL transformation) throws IOException, ATLException {
		// Each building block is one bit of the mask, set by shifting 1 by its index. UML, MARTE
		// and XML are needed by transform below; XMLPARAMETERS is needed by its setXMLParameter
		// calls.
		super(transformation, (1 << LOG) | (1 << UML) | (1 << MARTE) | (1 << XML) | (1 << PROBLEM) | (1 << XMLPARAMETERS));
	}

	/**
	 * Starts the Eclipse platform in-process: every class-path entry with an OSGi manifest is a
	 * bundle; the service component runtime starts first, then every bundle that is not a fragment
	 * @param instanceArea the folder of the workspace
	 * @return the framework
	 * @throws BundleException
	 */
	public static Framework startPlatform(String instanceArea) throws BundleException {
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.instance.area", instanceArea);
		// Atomos makes every class-path entry with an OSGi manifest a bundle of this framework;
		// the instance area is the workspace folder given.
		Framework retour = Atomos.newAtomos().newFramework(config);
		retour.start();
		Bundle[] bundles = retour.getBundleContext().getBundles();
		for (Bundle bundle : bundles) {
			// The service component runtime is started on its own first, so it is running before
			// any other bundle starts.
			if ("org.apache.felix.scr".equals(bundle.getSymbolicName()))
				bundle.start();
		}
		// Calling start again on the already active runtime has no effect, so this loop need not
		// skip it.
		for (Bundle bundle : bundles) {
			// Fragments are left out because OSGi refuses to start a fragment and throws
			// BundleException.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
				bundle.start();
		}
		return retour;
	}

	/**
	 * Calls an ATL operation registered on model elements, as the ATL VM does
	 * @param operation
	 * @param element self
	 * @param arguments the String arguments
	 * @return the result
	 * @throws Exception
	 */
	public static ASMOclAny call(String operation, EObject element, String... arguments) throws Exception {
		// Slot 0 holds self and the String arguments follow, so two arguments give an array of
		// three values.
		ASMOclAny[] values = new ASMOclAny[arguments.length + 1];
		values[0] = new ASMEMFModelElement(element);
		for (int i = 0; i < arguments.length; i++) {
			values[i + 1] = new ASMString(arguments[i]);
		}
		// Looks the operation up on the model-element type, the type the VM dispatches on for
		// self; native operations are ClassNativeOperation.
		ClassNativeOperation op = (ClassNativeOperation) ASMOclType.getVMOperations().get(ASMEMFModelElement.myType).get(operation);
		return op.exec(new StackFrame(), values);
	}

	/**
	 * Runs the example on a UML model file, writing into the output folder
	 * @param model
	 * @param output
	 * @throws Exception
	 */
	protected void transform(File model, File output) throws Exception {
		addUMLInputModel("IN", model.getPath());
		for (Iterator<EObject> it = getResourceModel("IN").getAllContents(); it.hasNext();) {
			EObject element = it.next();
			// The cast to Element holds because every NamedElement is an Element; elements without
			// the stereotype are skipped.
			if (element instanceof NamedElement && MARTEFacilities.marteIsTypeOf((Element) element, STEREOTYPE)) {
				// execTime is read twice: as the raw integer in its own unit, and converted into
				// seconds.
				System.out.println(((NamedElement) element).getName() + ": execTime "
						+ ((ASMInteger) call("marteGetVSLIntegerValue", element, STEREOTYPE, "execTime")).getSymbol() + " in its unit, "
						+ ((ASMReal) call("marteConvertVSLDoubleValue", element, STEREOTYPE, "execTime", "s")).getSymbol() + " s; greatest hostDemand "
						+ ((ASMReal) call("marteGetMaximumVSLDoubleValue", element, STEREOTYPE, "hostDemand", "s")).getSymbol() + " s; priority "
						+ ((ASMInteger) call("marteGetVSLIntegerValue", element, STEREOTYPE, "priority")).getSymbol() + "; atomic "
						+ ((ASMBoolean) call("marteGetVSLBooleanValue", element, STEREOTYPE, "isAtomic")).getSymbol() + "; label "
						+ ((ASMString) call("marteGetVSLString", element, STEREOTYPE, "label")).getSymbol());
			}
		}
		// data.xml is looked for beside the model file, not in the working folder.
		importXMLAsModel("DATA", new File(model.getParentFile(), "data.xml").getPath());
		// Both XML parameters must be set before run, so the transformation sees them.
		setXMLParameter("unit", "s");
		setXMLParameter("model", "IN");
		run();
		File xmi = new File(output, "model.xmi");
		File xml = new File(output, "data.xml");
		exportModel("IN", xmi.getPath());
		exportModelAsXML("DATA", xml.getPath());
		// File.length gives 0 for a file that was not written.
		System.out.println("Wrote " + xmi + " (" + xmi.length() + " bytes) and " + xml + " (" + xml.length() + " bytes)");
	}

	public static void main(String[] args) throws Exception {
		// Each run gets a new temporary workspace.
		Framework framework = startPlatform(Files.createTempDirectory("workspace").toString());
		try {
			// Both arguments are required. With fewer, the indexing throws after the platform has
			// started, and finally still stops it.
			File model = new File(args[0]);
			File output = new File(args[1]);
			output.mkdirs();
			// Set before the Example is built, since its constructor enables MARTE.
			marteImplementation = new MARTEProfileImplementation();
			new Example(new File(model.getParentFile(), "Example.asm").toURI().toURL()).transform(model, output);
		} finally {
			// Stops the platform even when loading or the transformation throws.
			framework.stop();
		}
	}
}
