/*
 * Extends an ATL transformation with optional building blocks: log operations, the UML metamodel
 * and library, MARTE VSL operations, the XML metamodel with XML import and export, a PROBLEM
 * metamodel, and an XML parameters model. Each block is switched on by its enable method or by a
 * bit in the constructor flags. Enabled state is read back from the inherited libs and models
 * maps. The model helpers check their block first and throw NotLoadedException otherwise. With XML
 * parameters enabled, run builds a "parameters" model from the stored name/value pairs before the
 * base run and removes it afterwards.
 */
package com.galtador.atl;

import com.galtador.atl.exception.ATLException;
import com.galtador.atl.log.LOGATLFacilities;
import com.galtador.atl.marte.MARTEATLFacilities;
import com.galtador.atl.marte.MARTEFacilities;
import com.galtador.atl.marte.MARTEImplementation;
import com.galtador.java.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.atl.engine.extractors.xml.XMLExtractor;
import org.atl.engine.injectors.xml.XMLInjector;
import org.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ExtendedATLTransform extends ATLTransform {

	// To enable or disable building blocks of ATL (bit positions in the constructor flags)
	public static final int LOG = 0;				 // Enable LOG facilities
	/**
	 * Each value is a bit position, not a mask: flags (1 << LOG) | (1 << XML) = 1 | 8 = 9 enable
	 * LOG and XML only.
	 */
	public static final int UML = 1; 		 // Enable UML facilities
	public static final int MARTE = 2;		 // Enable MARTE facilities
	public static final int XML = 3;			 // Enable XML metamodel & export/import facilities
	public static final int PROBLEM = 4;		 // Enable PROBLEM metamodel
	public static final int XMLPARAMETERS = 5;// Enable XML Parameters facilities

	/* LOG facilities */
	protected static final String LOG_LIBRARY_NAME = "LOG";
	protected static final String LOG_LIBRARY_PATH = "/libraries/LOG.asm";

	/* UML metamodel & facilities */
	public static final String UML2MM_NAME = "UML";
	public static final String UML2MM_URI = "http://www.eclipse.org/uml2/2.0.0/UML";
	protected static final String UML2_LIBRARY_NAME = "UML2";
	protected static final String UML2_LIBRARY_PATH = "/libraries/UML2.asm";

	/* MARTE facilities */
	protected static MARTEImplementation marteImplementation = null;
	protected static final String MARTE_LIBRARY_NAME = "MARTE";

	/* XML metamodel and facilities */
	public static final String XMLMM_NAME = "XML";
	public static final String XMLMM_BUNDLE = "org.eclipse.am3.core";
	public static final String XMLMM_PATH = "/resources/XML/XML.ecore";

	/* PROBLEM metamodel and facilities*/
	public static final String PROBLEMMM_NAME = "PROBLEM";
	public static final String PROBLEMMM_URI = "http://www.eclipse.org/gmt/2005/Problem";

	/* XML Parameters Facilities */
	public static final String XMLPARAMETERS_MODEL_NAME = "parameters";
	public static final String XMLPARAMETERS_LIBRARY_NAME = "XMLPARAMETERS";
	public static final String XMLPARAMETERS_LIBRARY_PATH = "/libraries/XMLPARAMETERS.asm";
	/**
	 * Pairs turned into the parameters model by buildXMLParameters; being a HashMap, the param
	 * elements come out in hash iteration order, not insertion order.
	 */
	protected Map<String, String> xmlparameters = new HashMap<String, String>();


	/**
	 * Enables nothing; blocks can be enabled afterwards through the public enable methods.
	 */
	protected ExtendedATLTransform(URL transformation) {
		super(transformation);
	}

	/**
	 * Blocks are enabled in bit order; an exception from one enable call leaves the later bits
	 * unprocessed, and MARTE and XMLPARAMETERS pull in UML and XML themselves.
	 */
	protected ExtendedATLTransform(URL transformation, int enable) throws IOException, ATLException {
		super(transformation);
		if ((enable & (1 << LOG)) != 0) { enableLOG(); }
		if ((enable & (1 << UML)) != 0) { enableUML(); }
		if ((enable & (1 << MARTE)) != 0) { enableMARTE(); }
		if ((enable & (1 << XML)) != 0) { enableXML(); }
		if ((enable & (1 << PROBLEM)) != 0) { enablePROBLEM(); }
		if ((enable & (1 << XMLPARAMETERS)) != 0) { enableXMLParameters(); }		
	}

	
	/* LOG */
	public boolean is_enabled_LOG() {
		// Only the library registration is checked, not the custom operations.
		return libs.containsKey(LOG_LIBRARY_NAME);
	}
	
	/**
	 * The library is added only when absent, while the five log operations are registered on every
	 * call so transformations can call them by these names.
	 */
	public void enableLOG() {
		Log.verboseMessage(PluginID, "Enabling LOG facilities");
		if (!libs.containsKey(LOG_LIBRARY_NAME))
			addLibrary(LOG_LIBRARY_NAME, ExtendedATLTransform.class.getResource(LOG_LIBRARY_PATH));
		addCustomOperationToVM(LOGATLFacilities.class, "debugMessage");
		addCustomOperationToVM(LOGATLFacilities.class, "verboseMessage");
		addCustomOperationToVM(LOGATLFacilities.class, "demoMessage");
		addCustomOperationToVM(LOGATLFacilities.class, "warningMessage");
		addCustomOperationToVM(LOGATLFacilities.class, "errorMessage");
	}
	
	/* UML Metamodel & Facilities */
	public boolean is_enabled_UML() {
		// Both the metamodel and the library must be registered for UML to count as enabled.
		return models.containsKey(UML2MM_NAME) && libs.containsKey(UML2_LIBRARY_NAME);
	}
	/**
	 * Each part is added only when missing, so a repeated call does not add either again.
	 */
	public void enableUML() throws IOException {
		if (!models.containsKey(UML2MM_NAME))
			addMetamodelByURI(UML2MM_NAME, UML2MM_URI);
		if (!libs.containsKey(UML2_LIBRARY_NAME))
			addLibrary(UML2_LIBRARY_NAME, ExtendedATLTransform.class.getResource(UML2_LIBRARY_PATH));
	}
	/**
	 * The four overloads differ only in the source type and reject the call before loading
	 * anything when UML is not enabled.
	 */
	protected void addUMLInputModel(String aName, String aFile) throws IOException, NotLoadedException {
		if (!is_enabled_UML()) throw new NotLoadedException(UML2MM_NAME);
		addInputModel(aName, UML2MM_NAME, aFile);	
	}
	protected void addUMLInputModel(String aName, IFile aFile) throws IOException, CoreException, NotLoadedException {
		if (!is_enabled_UML()) throw new NotLoadedException(UML2MM_NAME);
		addInputModel(aName, UML2MM_NAME, aFile);	
	}
	protected void addUMLInputModel(String aName, URL aFile) throws IOException, NotLoadedException {
		if (!is_enabled_UML()) throw new NotLoadedException(UML2MM_NAME);
		addInputModel(aName, UML2MM_NAME, aFile);
	}
	protected void addUMLInputModel(String aName, InputStream aIS) throws IOException, NotLoadedException {
		if (!is_enabled_UML()) throw new NotLoadedException(UML2MM_NAME);
		addInputModel(aName, UML2MM_NAME, aIS);
	}
	protected void createUMLModel(String aName) throws NotLoadedException {
		if (!is_enabled_UML()) throw new NotLoadedException(UML2MM_NAME);
		createModel(aName, UML2MM_NAME);
	}
	
	
	/* MARTE Facilities */
	public boolean is_enabled_MARTE() throws IOException {
		// MARTE counts as enabled only when UML does too, matching enableMARTE, which enables UML
		// first.
		return (is_enabled_UML() && libs.containsKey(MARTE_LIBRARY_NAME));
	}
	
	/**
	 * Relies on the static marteImplementation shared by all instances; while it is null this
	 * throws ATLException instead of enabling anything.
	 */
	public void enableMARTE() throws IOException, ATLException {
		if (marteImplementation==null) {
			String msg =  "The MARTE implementation has not been precised";
			throw new ATLException(msg);
		}
		enableMARTE(marteImplementation);
	}
	
	public void enableMARTE(MARTEImplementation anImplementation) throws IOException, ATLException {
		Log.verboseMessage(PluginID, "Enabling MARTE facilities");

		enableUML();

		// Runs on every call, even when the MARTE library is already registered.
		MARTEFacilities.init(anImplementation);
		
		if (!libs.containsKey(MARTE_LIBRARY_NAME))
			anImplementation.Load();
		// The check is repeated after Load, so addLibrary runs only if the library is still
		// absent; the library resource path comes from the implementation.
		if (!libs.containsKey(MARTE_LIBRARY_NAME))
			addLibrary(MARTE_LIBRARY_NAME, ExtendedATLTransform.class.getResource( anImplementation.getLibraryPath()));
		// The operations come as has/get pairs for string, boolean, integer and double VSL values,
		// plus conversion and maximum queries for integers and doubles.
		Log.verboseMessage(PluginID, "Adding operation for manipulating VSL expressions to ATL VM");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLString");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLString");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLBoolean");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLBoolean");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLBooleanValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLBooleanValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLInteger");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLInteger");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteCanConvertVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteConvertVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasMaximumVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetMaximumVSLIntegerValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLDouble");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLDouble");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasVSLDoubleValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetVSLDoubleValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteCanConvertVSLDoubleValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteConvertVSLDoubleValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteHasMaximumVSLDoubleValue");
		addCustomOperationToVM(MARTEATLFacilities.class, "marteGetMaximumVSLDoubleValue");
	}
	
	/* XML Metamodel & Facilities */
	public boolean is_enabled_XML() {
		// Only the metamodel is checked; XML has no library.
		return models.containsKey(XMLMM_NAME);
	}
	public void enableXML() throws IOException {
		// When getResourceModel returns null the metamodel is loaded from the ecore file inside
		// the XMLMM_BUNDLE bundle; otherwise it is registered by URI, with the name passed as the
		// URI.
		if (getResourceModel(XMLMM_NAME)==null) {
			URL xmlMetamodelUrl = FileLocator.find(Platform.getBundle(XMLMM_BUNDLE), new Path(XMLMM_PATH), Collections.EMPTY_MAP);
			addMetamodel(XMLMM_NAME, xmlMetamodelUrl);
		} else {
			if (!models.containsKey(XMLMM_NAME))
				addMetamodelByURI(XMLMM_NAME, XMLMM_NAME);
		}
	}
	/**
	 * Returns the model as text decoded as UTF-8. An unknown name passes
	 * a null model to the extractor.
	 */
	protected String exportModelAsXMLToString(String aName) throws IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		
		initEMF();

		Map parameters = Collections.EMPTY_MAP;
		XMLExtractor extractor = new XMLExtractor();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ASMModel model = models.get(aName);
		extractor.extract(model, out, parameters);
		out.flush();
		// Closing a ByteArrayOutputStream has no effect, so toString still returns the written
		// bytes.
		out.close();
		return out.toString(StandardCharsets.UTF_8);
	}
	protected void exportModelAsXML(String aName, IFile aFile) throws CoreException, IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		// The whole export is built as a string in memory before being written to the workspace
		// file.
		exportStringToIFile(exportModelAsXMLToString(aName), aFile);
	}
	protected void exportModelAsXML(String aName, String aFile) throws IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		
		initEMF();

		Map parameters = Collections.EMPTY_MAP;
		XMLExtractor extractor = new XMLExtractor();
		// try-with-resources closes the file even when extraction throws; an existing file is
		// overwritten.
		try (OutputStream out = new FileOutputStream(aFile)) {
			extractor.extract(models.get(aName), out, parameters);
			out.flush();
		}
	}
	protected void exportModelAsXML(String aName, OutputStream aOS) throws NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);

		initEMF();

		Map parameters = Collections.EMPTY_MAP;
		XMLExtractor extractor = new XMLExtractor();
		// The caller owns aOS: it is neither flushed nor closed here.
		extractor.extract(models.get(aName), aOS, parameters);
	}
	protected void importXMLAsModelFromString(String aName, String aXML) throws IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		// The text is encoded as UTF-8, matching the encoding declared by buildXMLParameters.
		importXMLAsModel(aName, new ByteArrayInputStream(aXML.getBytes(StandardCharsets.UTF_8)));
	}
	protected void importXMLAsModel(String aName, IFile aFile) throws CoreException, IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		// The workspace stream is closed once injection ends or fails.
		try (InputStream in = aFile.getContents()) {
			importXMLAsModel(aName, in);
		}
	}
	protected void importXMLAsModel(String aName, String aFile) throws IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		try (InputStream in = new FileInputStream(aFile)) {
			importXMLAsModel(aName, in);
		}
	}
	protected void importXMLAsModel(String aName, InputStream aIS) throws IOException, NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		
		initEMF();

		Map parameters = Collections.EMPTY_MAP;
		XMLInjector injector = new XMLInjector();
		// The target model is created before injection so that models.get returns it for the
		// injector.
		createXMLModel(aName);
		injector.inject(models.get(aName), aIS, parameters);		
	}
	protected void createXMLModel(String aName) throws NotLoadedException {
		if (!is_enabled_XML()) throw new NotLoadedException(XMLMM_NAME);
		createModel(aName, XMLMM_NAME);
	}
	
	/* Problem metamodel */
	public boolean is_enabled_PROBLEM() {
		return models.containsKey(PROBLEMMM_NAME);
	}
	
	public void enablePROBLEM() throws IOException {
		// Unlike the other enable methods there is no presence check before adding the metamodel.
		addMetamodelByURI(PROBLEMMM_NAME, PROBLEMMM_URI);
	}
	
	protected void createProblemModel(String aName) throws NotLoadedException {
		if (!is_enabled_PROBLEM()) throw new NotLoadedException(PROBLEMMM_NAME);
		createModel(aName, PROBLEMMM_NAME);
	}

	
	/* XML Parameters Facilities */
	public boolean is_enabled_XMLParameters() {
		// Needs both the XML metamodel and the parameters library.
		return (is_enabled_XML() && libs.containsKey(XMLPARAMETERS_LIBRARY_NAME));
	}

	public void enableXMLParameters() throws IOException {
		// XML is enabled first because the parameters model is imported through the XML injector.
		enableXML();
		if (!libs.containsKey(XMLPARAMETERS_LIBRARY_NAME))
			addLibrary(XMLPARAMETERS_LIBRARY_NAME, ExtendedATLTransform.class.getResource(XMLPARAMETERS_LIBRARY_PATH));
	}

	protected void addXMLParameter(String aName, String aValue) {
		xmlparameters.put(aName, aValue);
	}
	protected void setXMLParameter(String aName, String aValue) {
		// The old entry is removed before the new one is put, leaving a single value under the
		// name.
		if (hasXMLParameter(aName))
			removeXMLParameter(aName);
		addXMLParameter(aName, aValue);
	}
	protected Boolean hasXMLParameter(String aName) {
		return xmlparameters.containsKey(aName);
	}
	protected String removeXMLParameter(String aName) {
		return xmlparameters.remove(aName);
	}
	protected void clearXMLParameters() {
		xmlparameters.clear();
	}
	// Escapes characters that are not allowed verbatim inside an XML attribute value
	private static String escapeXMLAttribute(String aValue) {
		// Ampersand is replaced first so the entities added afterwards are not escaped again: a<b
		// & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if (aValue == null) return null;
		return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	/**
	 * With pairs {n=5} the text is the UTF-8 declaration, then <parameters>, a line <param
	 * name="n" value="5"/>, and </parameters>; a null value ends up as value="null" through string
	 * concatenation.
	 */
	protected void buildXMLParameters() throws NotLoadedException, IOException {
		String xmlModel = "";
		xmlModel += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlModel += "<"+XMLPARAMETERS_MODEL_NAME+">\n";
		for(String name : xmlparameters.keySet())
			xmlModel += "  <param name=\""+escapeXMLAttribute(name)+"\" value=\""+escapeXMLAttribute(xmlparameters.get(name))+"\"/>"+"\n";
		xmlModel += "</"+XMLPARAMETERS_MODEL_NAME+">\n";
		Log.debugMessage(PluginID, "Parameters model : "+xmlModel);
		// A previous parameters model is removed so the import creates a fresh one from the
		// current pairs.
		if (models.containsKey(XMLPARAMETERS_MODEL_NAME))
			removeModel(XMLPARAMETERS_MODEL_NAME);
		importXMLAsModelFromString(XMLPARAMETERS_MODEL_NAME, xmlModel);
	}
	/**
	 * A failure while building the parameters is only logged and the base run still goes ahead;
	 * the parameters model is removed afterwards so the next run rebuilds it from the current
	 * pairs.
	 */
	protected void run() {
		if (is_enabled_XMLParameters()) {
			try {
				buildXMLParameters();
			} catch (Exception e) {
				Log.errorMessage(PluginID, "Error while building XML Parameters", e);
			}
		}
		super.run();
		if (is_enabled_XMLParameters()) {
			removeModel(XMLPARAMETERS_MODEL_NAME);
		}
	}
	/**
	 * Same build, run and remove sequence as run(), around the base run for the given URL.
	 */
	protected void run(URL aURL) {
		if (is_enabled_XMLParameters()) {
			try {
				buildXMLParameters();
			} catch (Exception e) {
				Log.errorMessage(PluginID, "Error while building XML Parameters", e);
			}
		}
		super.run(aURL);
		if (is_enabled_XMLParameters()) {
			removeModel(XMLPARAMETERS_MODEL_NAME);
		}
	}

}
