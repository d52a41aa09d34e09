package com.galtador.atl;

import com.galtador.java.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.atl.eclipse.engine.AtlEMFModelHandler;
import org.atl.eclipse.engine.AtlLauncher;
import org.atl.engine.repositories.emf4atl.ASMEMFModel;
import org.atl.engine.vm.ClassNativeOperation;
import org.atl.engine.vm.Operation;
import org.atl.engine.vm.StackFrame;
import org.atl.engine.vm.nativelib.ASMModel;
import org.atl.engine.vm.nativelib.ASMOclAny;
import org.atl.engine.vm.nativelib.ASMOclType;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * This class allows to build easily simple java programs to run ATL
 * transformations.<br>
 * This abstract class provides wrapping methods around the classes of ATL
 * dealing with Model Management.<br>
 * Example :<br>
 * <br>
 * addInputModel("IN", "petrinet", "input.xmi");<br>
 * <br>
 * addCustomOperationToVM(Operations.class, "isRandomlyColored");<br>
 * <br>
 * run(PetriNet2PetriNet.class.getResource("Petrinet2Petrinet.asm"));<br>
 * exportModel("OUT", "../result.xmi");<br>
 */
public abstract class ATLTransform {

	/**
	 * This static attribute stands for the Plugin Id,
	 */
	public static String PluginID = "com.galtador.atl";

	/**
	 * Represents an exception
	 */
	public class ATLTransformException extends Exception {
		/**
		 * Inner, non-static exception classes, so each instance is tied to an enclosing
		 * ATLTransform.
		 */
		private static final long serialVersionUID = 1L;

		public ATLTransformException(final String details) {

			super(details);
		}

	}

	/**
	 * Represents an exception related to not loaded elements
	 */
	public class NotLoadedException extends ATLTransformException {
		private static final long serialVersionUID = 1L;

		public NotLoadedException(final String details) {
			super(details);
		}

	}

	/**
	 * Represents an exception related to undefined elements
	 */
	public class UndefinedException extends ATLTransformException {
		private static final long serialVersionUID = 1L;

		public UndefinedException(final String details) {
			super(details);
		}

	}

	/**
	 * EMF Model handler
	 */
	protected AtlEMFModelHandler emfamh = null;

	/**
	 * Parameters for the transformation
	 */
	protected Map params = Collections.EMPTY_MAP;

	/**
	 * Libraries used in the ATL transformation
	 */
	protected Map<String, URL> libs = new HashMap<String, URL>();

	/**
	 * Models used in the ATL transformation
	 */
	protected Map<String, ASMModel> models = new HashMap<String, ASMModel>();

	/**
	 * The URL of the ATL file
	 */
	protected URL atl_transformation;

	/**
	 * Constructs a new ATLTransform
	 * 
	 * @param transformation
	 */
	protected ATLTransform(final URL transformation) {
		atl_transformation = transformation;
	}

	/**
	 * Adds a library to the ATL transformation
	 * 
	 * @param name
	 * @param library
	 */
	protected void addLibrary(final String name, final URL library) {
		libs.put(name, library);
	}

	/**
	 * Remove a library
	 * 
	 * @param name
	 * @return removed URL
	 */
	protected URL removeLibrary(final String name) {
		return libs.remove(name);
	}

	/**
	 * Removes all libraries
	 */
	protected void removeAllLibraries() {
		libs.clear();
	}

	/**
	 * Get the parameter map for the ATL transformation
	 * 
	 * @return params
	 */
	protected Map getParameters() {
		return params;
	}

	/**
	 * Set the parameter map for the ATL transformation
	 * 
	 * @param params
	 */
	protected void setParameters(final Map params) {
		this.params = params;
	}

	/**
	 * Initialize the Model Handler
	 */
	protected void initEMF() {
		// The handler is fetched lazily once and reused by every later load or creation.
		if (emfamh == null) {
			emfamh = (AtlEMFModelHandler) AtlEMFModelHandler.getDefault("EMF");
		}
	}

	/**
	 * Loads a new model with a given name, metamodel and input stream
	 * 
	 * @param name
	 * @param metamodel
	 * @param inputstream
	 * @return an ATL model
	 */
	protected ASMModel loadModel(final String name,
			final ASMModel metamodel, final InputStream inputstream) {
		initEMF();
		return emfamh.loadModel(name, metamodel, inputstream);
	}

	/**
	 * Loads a new model with a given name, metamodel and URI
	 * 
	 * @param name
	 * @param metamodel
	 * @param uri
	 * @return an ATL model
	 */
	protected ASMModel loadModel(final String name, final ASMModel metamodel,
			final String uri) {
		initEMF();
		return emfamh.loadModel(name, metamodel, uri);
	}

	/**
	 * Loads a metamodel with a given name and URI
	 * 
	 * @param name
	 * @param uri
	 * @throws IOException
	 */
	protected void addMetamodelByURI(final String name, final String uri)
			throws IOException {
		initEMF();
		// The "uri:" prefix tells the handler to resolve the metamodel from an already registered
		// namespace URI instead of reading a file.
		ASMModel m = loadModel(name, emfamh.getMof(), "uri:" + uri);
		models.put(name, m);
	}

	/**
	 * Loads a input model with a given name and URL
	 * 
	 * @param name
	 * @param metamodel
	 * @param file
	 * @throws IOException
	 */
	protected void addInputModel(final String name, final String metamodel,
			final URL file) throws IOException {
		// The metamodel must have been added under this name beforehand; otherwise the model is
		// loaded against a null metamodel.
		ASMModel m = loadModel(name, models.get(metamodel), file.openStream());
		models.put(name, m);
	}

	/**
	 * Loads a metamodel with a given name and URL
	 * 
	 * @param name
	 * @param file
	 * @throws IOException
	 */
	protected void addMetamodel(final String name, final URL file)
			throws IOException {
		initEMF();
		ASMModel m = loadModel(name, emfamh.getMof(), file.openStream());
		models.put(name, m);
	}

	/**
	 * Loads a input model with a given name and string
	 * 
	 * @param name
	 * @param metamodel
	 * @param file
	 * @throws IOException
	 */
	protected void addInputModel(final String name, final String metamodel,
			final String file) throws IOException {
		// The stream opened here is handed to the loader and is not closed in this method.
		ASMModel m = loadModel(name, models.get(metamodel),
				new FileInputStream(file));
		models.put(name, m);
	}

	/**
	 * Loads a metamodel with a given name and string
	 * 
	 * @param name
	 * @param file
	 * @throws IOException
	 */
	protected void addMetamodel(final String name, final String file)
			throws IOException {
		initEMF();
		ASMModel m = loadModel(name, emfamh.getMof(), new FileInputStream(file));
		models.put(name, m);
	}

	/**
	 * Loads an input model with a given name, metamodel and file
	 * 
	 * @param name
	 * @param metamodel
	 * @param file
	 * @throws IOException
	 * @throws CoreException
	 */
	protected void addInputModel(final String name, final String metamodel,
			final IFile file) throws IOException, CoreException {
		ASMModel m = loadModel(name, models.get(metamodel), file.getContents());
		models.put(name, m);
	}

	/**
	 * Loads a metamodel with a given name and file
	 * 
	 * @param name
	 * @param file
	 * @throws IOException
	 * @throws CoreException
	 */
	protected void addMetamodel(final String name, final IFile file)
			throws IOException, CoreException {
		initEMF();
		ASMModel m = loadModel(name, emfamh.getMof(), file.getContents());
		models.put(name, m);
	}

	/**
	 * Loads an input model with a given name, metamodel and input stream
	 * 
	 * @param name
	 * @param metamodel
	 * @param inputstream
	 * @throws IOException
	 */
	protected void addInputModel(final String name, final String metamodel,
			final InputStream inputstream) throws IOException {
		ASMModel m = loadModel(name, models.get(metamodel), inputstream);
		models.put(name, m);
	}

	/**
	 * Loads a metamodel with a given name and input stream
	 * 
	 * @param name
	 * @param inputstream
	 */
	protected void addMetamodel(final String name, final InputStream inputstream)
			throws IOException {
		initEMF();
		ASMModel m = loadModel(name, emfamh.getMof(), inputstream);
		models.put(name, m);
	}

	/**
	 * Creates a new model
	 * 
	 * @param name
	 * @param metamodel
	 * @param interModelReference
	 */
	protected void createModel(final String name, final String metamodel,
			final boolean interModelReference) {
		initEMF();
		// If the metamodel name has not been loaded yet, models.get returns null and that null is
		// passed to the handler as the metamodel.
		ASMModel outmodel = emfamh.newModel(name, models.get(metamodel));
		if (interModelReference) {
			if (outmodel instanceof ASMEMFModel) {
				ASMEMFModel outEMFModel = (ASMEMFModel) outmodel;
				// Disabling the same-model check lets elements of this model reference elements
				// held in other models.
				outEMFModel.setCheckSameModel(false);
			}
		}
		models.put(name, outmodel);
	}

	/**
	 * Creates a new model
	 */
	protected void createModel(final String name, final String metamodel) {
		createModel(name, metamodel, false);
	}

	/**
	 * Returns the resource model
	 * 
	 * @param name
	 * @return res
	 */
	protected Resource getResourceModel(final String name) {
		ResourceSet resourceSet = ASMEMFModel.getResourceSet();
		return resourceSet.getResource(URI.createURI(name), false);
	}

	/**
	 * Renames the model
	 * 
	 * @param old_name
	 * @param new_name
	 */
	protected void renameModel(final String old_name, final String new_name) {
		Resource res = getResourceModel(old_name);
		res.setURI(URI.createURI(new_name));
		// The resource is renamed first so the resource set and the models map keep agreeing on
		// the name; an unknown old name makes getResourceModel return null and fails before the
		// map is touched.
		models.put(new_name, models.remove(old_name));
	}

	/**
	 * Removes the model
	 * 
	 * @param name
	 */
	protected void removeModel(final String name) {
		// The map entry is removed before the resource lookup, so for a name with no loaded
		// resource the entry is gone even though unload then fails on null.
		models.remove(name);
		ResourceSet resourceSet = ASMEMFModel.getResourceSet();
		Resource res = resourceSet.getResource(URI.createURI(name), false);
		res.unload();
		resourceSet.getResources().remove(res);
	}

	/**
	 * Removes all models
	 */
	protected void removeAllModels() {
		// Iterates over a copy of the keys because removeModel modifies the models map during the
		// loop.
		for (final String n : new ArrayList<String>(models.keySet())) {
			removeModel(n);
		}
	}

	/**
	 * Exports the model to a given outputstream
	 * 
	 * @param name
	 * @param outputstream
	 * @throws IOException
	 */
	protected void exportModel(final String name,
			final OutputStream outputstream) throws IOException {
		Resource res = getResourceModel(name);
		// Only XMI resources can be exported; a missing resource (null) or another resource kind
		// ends in IllegalArgumentException carrying the model name.
		if (res instanceof XMIResourceImpl) {
			res.save(outputstream, null);
			// Flushes so that buffered wrappers pass on everything written; closing the stream
			// stays the caller's duty.
			outputstream.flush();
			return;
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Exports the model to a file
	 * 
	 * @param name
	 * @param file
	 * @throws CoreException
	 * @throws IOException
	 */
	protected void exportModel(final String name, final IFile file) throws CoreException, IOException {
		String smodel = exportModelToString(name);
		exportStringToIFile(smodel, file);
	}

	/**
	 * Exports the model to a file at the given path
	 * 
	 * @param name
	 * @param file
	 * @throws IOException
	 */
	protected void exportModel(final String name, final String file)
			throws IOException {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			exportModel(name, fos);
		}
	}

	/**
	 * Exports the model to a string
	 * 
	 * @param name
	 * @return string
	 * @throws IOException
	 */
	protected String exportModelToString(final String name) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		exportModel(name, baos);
		baos.close();
		// Bytes are decoded as UTF-8, the encoding in which the model is saved, and
		// exportStringToIFile encodes them back the same way.
		return baos.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Exports the string to a file, creating it if it does not exist
	 * 
	 * @param s
	 * @param file
	 * @throws CoreException
	 */
	protected void exportStringToIFile(final String s, final IFile file)
			throws CoreException {
		if (file.exists()) {
			// The force flag is true, so the write goes ahead even when the workspace resource is
			// out of sync with the file system; history is not kept.
			file.setContents(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)), true, false, new NullProgressMonitor());
		} else {
			file.create(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)), true, new NullProgressMonitor());
		}
	}

	/**
	 * Runs the ATL transformation
	 * 
	 * @throws NullPointerException
	 */
	protected void run() {
		// A transformation URL is required here, whereas run(URL) uses its argument and ignores
		// the stored one.
		if (null == atl_transformation)
			throw new NullPointerException();
		// Libraries, models and parameters are passed by reference, so output models created
		// beforehand are filled in place and can be exported afterwards.
		AtlLauncher.getDefault().launch(atl_transformation, libs, models,
				params);
	}

	/**
	 * Runs the specific URL transformation
	 * 
	 * @param transformation
	 */
	protected void run(final URL transformation) {
		AtlLauncher.getDefault().launch(transformation, libs, models, params);
	}

	/**
	 * Tests if a specific Class is the kind of a targetClass
	 * 
	 * @param cl
	 * @param targetClass
	 * @return true or false
	 */
	private static boolean isKindOf(final Class cl, final Class targetClass) {
		// Walks the superclass chain only; interfaces are not considered, so a type matching only
		// through an interface is not a kind of the target.
		if (cl == targetClass)
			return true;
		if (cl.getSuperclass() != null)
			return isKindOf(cl.getSuperclass(), targetClass);
		return false;
	}

	/**
	 * Finds a public static method of the given class usable as an ATL native
	 * operation: at least two parameters, all of ASMOclAny kind, the first
	 * being a StackFrame, and an ASMOclAny return type
	 * 
	 * @param cl
	 * @param name
	 * @return the method, or null if none matches
	 */
	protected static Method findATLCompliantMethod(final Class cl, final String name) {
		// Only methods declared directly on the class are searched, not inherited ones; if several
		// overloads share the name, the first compliant one in reflection order is returned.
		Method[] methods = cl.getDeclaredMethods();

		for (Method method : methods) {
			if (method.getName().equals(name)) {
				int mods = method.getModifiers();
				if (Modifier.isPublic(mods) && Modifier.isStatic(mods)) {
					Class[] parameters = method.getParameterTypes();
					// A native operation needs the StackFrame plus at least the receiver ("self"),
					// hence the minimum of two parameters.
					if (parameters.length >= 2) {
						boolean paramsareasmoclany = true;
						for (Class parameter : parameters) {
							// Every parameter, including the StackFrame, must descend from
							// ASMOclAny; one non-matching parameter rejects the method.
							paramsareasmoclany &= isKindOf(parameter, ASMOclAny.class);
						}
						if (paramsareasmoclany) {
							if (parameters[0].equals(StackFrame.class)
									&& isKindOf(method.getReturnType(), ASMOclAny.class)) {
								return method;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Adds a static method of a class as an operation of the ATL VM, on the
	 * type given by the "myType" field of its second parameter
	 * 
	 * @param cl
	 * @param name
	 */
	public static void addCustomOperationToVM(final Class cl, final String name) {
		Method method = findATLCompliantMethod(cl, name);
		if (method != null) {
			Operation op = new ClassNativeOperation(method);
			Class[] parameters = method.getParameterTypes();
			try {
				// The ATL type comes from the public "myType" field of the second parameter's
				// class, read statically; any failure here is logged rather than thrown, so the
				// operation is silently not registered.
				Field field = parameters[1].getField("myType");
				addCustomOperationToVM((ASMOclType) field.get(parameters[1]), op);
			} catch (Exception e) {
				Log.errorMessage(PluginID, "Error in adding an operation to the ATL VM", e);
			}
		} else {
			// Unlike a reflection failure during registration, a method that is absent or does not
			// meet the native-operation signature is reported to the caller.
			throw new IllegalArgumentException(cl.getSimpleName() + "." + name);
		}
	}

	/**
	 * Adds a static method of a class as an operation of the ATL VM on the
	 * given context type
	 * 
	 * @param context
	 * @param cl
	 * @param name
	 */
	protected static void addCustomOperationToVM(final ASMOclType context, final Class cl,
			final String name) {
		Method method = findATLCompliantMethod(cl, name);
		if (method != null) {
			addCustomOperationToVM(context, new ClassNativeOperation(method));
		} else {
			throw new IllegalArgumentException(cl.getSimpleName() + "." + name);
		}
	}

	/**
	 * Registers an operation of the ATL VM on the given context type
	 * 
	 * @param context
	 * @param op
	 */
	@SuppressWarnings("unchecked")
	protected static void addCustomOperationToVM(final ASMOclType context, final Operation op) {
		// The VM operation table is keyed by type; each entry maps an operation name to its
		// Operation, so registering a second operation with the same name on the same context
		// replaces the first.
		Map<String, Operation> ops = (Map<String, Operation>)ASMOclType.getVMOperations().get(context);
		ops.put(op.getName(), op);
	}
}
