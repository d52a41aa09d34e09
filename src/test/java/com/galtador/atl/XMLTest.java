package com.galtador.atl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.atl.ATLTransform.NotLoadedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.atl.engine.repositories.emf4atl.ASMEMFModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class XMLTest {

	static final String XML = "<a x=\"1\"><b>h\u00e9</b><b y=\"2\"/></a>";

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * A transformation that keeps the text of the parameters model when run removes it
	 */
	static class Parameters extends ExtendedATLTransform {
		List<String> removed = new ArrayList<String>();

		Parameters() throws Exception {
			super(TestHost.ASM, 1 << XMLPARAMETERS);
		}

		protected void removeModel(String name) {
			if (name.equals(XMLPARAMETERS_MODEL_NAME)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					exportModelAsXML(name, out);
				} catch (NotLoadedException e) {
					throw new IllegalStateException(e);
				}
				removed.add(out.toString());
			}
			super.removeModel(name);
		}
	}

	@Test
	void importsAndExportsXMLInEveryForm() throws Exception {
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.XML);
		t.importXMLAsModelFromString("J9", XML);
		assertTrue(t.exportModelAsXMLToString("J9").endsWith(XML));
		File file = File.createTempFile("atl", ".xml");
		Files.writeString(file.toPath(), XML);
		t.importXMLAsModel("J9f", file.getPath());
		t.importXMLAsModel("J9s", new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		t.importXMLAsModel("J9i", TestHost.file("in.xml", XML));
		t.exportModelAsXML("J9f", file.getPath());
		assertTrue(Files.readString(file.toPath()).endsWith(XML));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.exportModelAsXML("J9s", out);
		assertTrue(out.toString(StandardCharsets.UTF_8).endsWith(XML));
		IFile ifile = TestHost.file("out.xml", null);
		t.exportModelAsXML("J9i", ifile);
		assertTrue(new String(ifile.getContents().readAllBytes(), StandardCharsets.UTF_8).endsWith(XML));

		int resources = ASMEMFModel.getResourceSet().getResources().size();
		ExtendedATLTransform second = new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.XML);
		assertTrue(second.is_enabled_XML());
		assertEquals(resources, ASMEMFModel.getResourceSet().getResources().size());
		second.importXMLAsModelFromString("J9second", XML);
		assertTrue(second.exportModelAsXMLToString("J9second").endsWith(XML));

		ExtendedATLTransform off = new ExtendedATLTransform(TestHost.ASM);
		assertThrows(NotLoadedException.class, () -> off.importXMLAsModelFromString("J9off", XML));
		assertThrows(NotLoadedException.class, () -> off.exportModelAsXMLToString("J9"));
	}

	@Test
	void createsProblemModels() throws Exception {
		ExtendedATLTransform off = new ExtendedATLTransform(TestHost.ASM);
		assertThrows(NotLoadedException.class, () -> off.createProblemModel("J10off"));
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.PROBLEM);
		t.createProblemModel("J10");
		EClass problemClass = (EClass) ASMEMFModel.getResourceSet().getPackageRegistry()
				.getEPackage(ExtendedATLTransform.PROBLEMMM_URI).getEClassifier("Problem");
		EObject problem = EcoreUtil.create(problemClass);
		problem.eSet(problemClass.getEStructuralFeature("description"), "no deadline");
		t.getResourceModel("J10").getContents().add(problem);
		String exported = t.exportModelToString("J10");
		assertTrue(exported.contains("Problem") && exported.contains("description=\"no deadline\""), exported);
	}

	@Test
	void runBuildsAndRemovesTheParametersModel() throws Exception {
		Parameters t = new Parameters();
		t.setXMLParameter("in", "a<b");
		t.addXMLParameter("mode", "slow");
		t.setXMLParameter("mode", "fast");
		t.run();
		String parameters = t.removed.get(0);
		assertTrue(parameters.contains("<param name=\"in\" value=\"a&lt;b\"/>"), parameters);
		assertTrue(parameters.contains("<param name=\"mode\" value=\"fast\"/>"), parameters);
		assertFalse(t.models.containsKey(ExtendedATLTransform.XMLPARAMETERS_MODEL_NAME));
		assertNull(t.getResourceModel(ExtendedATLTransform.XMLPARAMETERS_MODEL_NAME));

		t.clearXMLParameters();
		t.addXMLParameter("k&\"", "<v>");
		t.run(TestHost.ASM);
		assertTrue(t.removed.get(1).contains("<param name=\"k&amp;&quot;\" value=\"&lt;v&gt;\"/>"), t.removed.get(1));
		assertTrue(t.hasXMLParameter("k&\"") && t.removeXMLParameter("k&\"").equals("<v>"));

		List<LogRecord> log = TestHost.captureLog();
		t.addXMLParameter("bad", "\u0001");
		t.run();
		assertTrue(log.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getMessage().equals("Error while building XML Parameters")));
		assertNull(t.getResourceModel(ExtendedATLTransform.XMLPARAMETERS_MODEL_NAME));
	}
}
