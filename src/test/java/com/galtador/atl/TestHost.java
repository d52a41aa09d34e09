package com.galtador.atl;

import com.galtador.atl.example.Example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;

/**
 * The host of the tests: the Eclipse platform, started once per JVM as the example starts it;
 * the test model, files of a workspace project, and the log.
 */
public class TestHost {

	/**
	 * This is the qualified name of the stereotype the test model applies, and the MARTE tests
	 * pass it to every lookup.
	 */
	public static final String STEP = "MARTE::Example::TimedStep";

	/** A transformation that is an ASM document */
	public static final URL ASM = TestHost.class.getResource("/libraries/LOG.asm");

	private static boolean started = false;

	/**
	 * Synchronized together with the flag, so the platform starts only once per JVM however many
	 * test classes call this.
	 */
	public static synchronized void start() throws Exception {
		if (!started) {
			Example.startPlatform(new File("target/workspace").getAbsolutePath());
			started = true;
		}
	}

	/**
	 * Loads steps.uml through addUMLInputModel under the given name
	 * @return the model
	 */
	public static Model loadSteps(ExtendedATLTransform transform, String name) throws Exception {
		transform.addUMLInputModel(name, TestHost.class.getResource("/steps.uml"));
		// The first root of the loaded resource is taken as the Model, so any other content would
		// fail the cast.
		return (Model) transform.getResourceModel(name).getContents().get(0);
	}

	public static Element element(Model model, String name) {
		return model.getOwnedMember(name);
	}

	/**
	 * Returns a file of the workspace project "tests", created with the given contents unless null
	 */
	public static IFile file(String name, String contents) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tests");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile retour = project.getFile(name);
		// An existing file is deleted first, so each call starts fresh. With null contents the
		// file stays absent for an export to create.
		if (retour.exists())
			retour.delete(true, null);
		if (contents != null)
			retour.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		return retour;
	}

	/**
	 * Records from now on every message of the plug-in's logger
	 */
	public static List<LogRecord> captureLog() {
		List<LogRecord> retour = new ArrayList<LogRecord>();
		Logger logger = Logger.getLogger(ATLTransform.PluginID);
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				retour.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return retour;
	}
}
