/*
 * Tests ATLTransform and ExtendedATLTransform against a one-class Ecore metamodel and a one-object
 * model, both held as XMI strings. The tests load metamodels and models from streams, paths, URLs,
 * workspace files and a registered nsURI, and export them to streams, files, strings and workspace
 * files. They also rename and remove models, run with libraries and parameters, register static
 * Java methods as ATL VM operations, and check the log and UML building blocks. The static methods
 * in the middle of the class are candidates for that registration, each but two breaking one rule
 * of the accepted shape.
 */
package com.galtador.atl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.atl.ATLTransform.NotLoadedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.atl.engine.vm.ClassNativeOperation;
import org.atl.engine.vm.Operation;
import org.atl.engine.vm.StackFrame;
import org.atl.engine.vm.nativelib.ASMInteger;
import org.atl.engine.vm.nativelib.ASMOclAny;
import org.atl.engine.vm.nativelib.ASMOclType;
import org.atl.engine.vm.nativelib.ASMString;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ATLTransformTest {

	static final String PETS = "<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\""
			+ " name=\"pets\" nsURI=\"http://test/pets\" nsPrefix=\"pets\"><eClassifiers xsi:type=\"ecore:EClass\" name=\"Pet\">"
			+ "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"name\""
			+ " eType=\"ecore:EDataType http://www.eclipse.org/emf/2002/Ecore#//EString\"/></eClassifiers></ecore:EPackage>";
	/**
	 * One Pet named Rex in the pets namespace, so it loads against any of the metamodel copies
	 * made from PETS.
	 */
	static final String REX = "<pets:Pet xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:pets=\"http://test/pets\" name=\"Rex\"/>";

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	/**
	 * The temporary file is left in place after the test.
	 */
	static File temp(String contents) throws Exception {
		File retour = File.createTempFile("atl", ".xmi");
		Files.writeString(retour.toPath(), contents);
		return retour;
	}

	/**
	 * Reads name reflectively through the EClass, so it works whichever copy of the metamodel the
	 * model was loaded against.
	 */
	static String name(ATLTransform t, String model) {
		EObject pet = t.getResourceModel(model).getContents().get(0);
		return (String) pet.eGet(pet.eClass().getEStructuralFeature("name"));
	}

	@Test
	void loadsMetamodelsAndModelsInEveryForm() throws Exception {
		ATLTransform t = new ATLTransform(TestHost.ASM) {
		};
		t.addMetamodel("J1S", stream(PETS));
		t.addMetamodelByURI("J1U", "http://test/pets");
		t.addMetamodel("J1F", temp(PETS).getPath());
		t.addMetamodel("J1L", temp(PETS).toURI().toURL());
		t.addMetamodel("J1I", TestHost.file("pets.ecore", PETS));
		t.addInputModel("J1s", "J1S", stream(REX));
		t.addInputModel("J1f", "J1U", temp(REX).getPath());
		t.addInputModel("J1l", "J1F", temp(REX).toURI().toURL());
		t.addInputModel("J1i", "J1I", TestHost.file("rex.xmi", REX));
		// Each of the four input forms must yield the same pet.
		for (String model : new String[] { "J1s", "J1f", "J1l", "J1i" })
			assertEquals("Rex", name(t, model));
		t.createModel("J1new", "J1S", true);
		assertTrue(t.getResourceModel("J1new").getContents().isEmpty());
		// 10 is 5 metamodels, 4 input models and the created one, so models holds metamodels and
		// models alike under their names.
		assertEquals(10, t.models.size());
		// An nsURI that no loaded metamodel declares is refused.
		assertThrows(IllegalArgumentException.class, () -> t.addMetamodelByURI("J1X", "http://test/none"));
	}

	@Test
	void exportsRenamesAndRemovesModels() throws Exception {
		ATLTransform t = new ATLTransform(TestHost.ASM) {
		};
		t.addMetamodel("J2MM", stream(PETS));
		t.addInputModel("J2", "J2MM", stream(REX));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.exportModel("J2", out);
		assertTrue(out.toString().contains("name=\"Rex\""));
		File file = File.createTempFile("atl", ".xmi");
		t.exportModel("J2", file.getPath());
		assertEquals(out.toString(), Files.readString(file.toPath()));
		assertEquals(out.toString(), t.exportModelToString("J2"));
		IFile ifile = TestHost.file("export.xmi", null);
		t.exportModel("J2", ifile);
		// Exporting twice to the same workspace file checks that an existing file is overwritten.
		t.exportModel("J2", ifile);
		assertEquals(out.toString(), new String(ifile.getContents().readAllBytes()));
		EObject pet = t.getResourceModel("J2").getContents().get(0);
		// A non-ASCII name, compared below as bytes rather than strings, so any encoding
		// difference between the stream and the workspace file shows.
		pet.eSet(pet.eClass().getEStructuralFeature("name"), "R\u00e9x");
		out.reset();
		t.exportModel("J2", out);
		t.exportModel("J2", ifile);
		assertArrayEquals(out.toByteArray(), ifile.getContents().readAllBytes());
		assertThrows(IllegalArgumentException.class, () -> t.exportModel("J2none", out));

		// Renaming moves the entry in models: the old name no longer resolves and the content
		// follows the new name.
		t.renameModel("J2", "J2renamed");
		assertNull(t.getResourceModel("J2"));
		assertEquals("R\u00e9x", name(t, "J2renamed"));
		assertTrue(t.models.containsKey("J2renamed") && !t.models.containsKey("J2"));
		t.removeModel("J2renamed");
		assertNull(t.getResourceModel("J2renamed"));
		t.createModel("J2new", "J2MM");
		// Removes every model, including the one just created.
		t.removeAllModels();
		assertTrue(t.models.isEmpty());
		assertNull(t.getResourceModel("J2new"));
	}

	@Test
	void runsWithLibrariesModelsAndParameters() throws Exception {
		ATLTransform t = new ATLTransform(TestHost.ASM) {
		};
		t.addLibrary("UML2", ATLTransform.class.getResource("/libraries/UML2.asm"));
		t.setParameters(Map.of("mode", "fast"));
		// Runs with no argument and then with another ASM document; the parameters set before stay
		// readable afterwards.
		t.run();
		t.run(ATLTransform.class.getResource("/libraries/MARTE.asm"));
		assertEquals("fast", t.getParameters().get("mode"));

		URL notASM = temp(REX).toURI().toURL();
		// A file that is not ASM fails with a message naming its URL.
		Exception e = assertThrows(IllegalArgumentException.class, () -> t.run(notASM));
		assertEquals("Not an ASM document: " + notASM, e.getMessage());
		// getResource gives null for a missing resource; the failure shows only at run, with a
		// message ending in the library name.
		t.addLibrary("MISSING", ATLTransform.class.getResource("/libraries/MISSING.asm"));
		e = assertThrows(IllegalArgumentException.class, () -> t.run());
		assertTrue(e.getMessage().endsWith("MISSING"));
		t.removeLibrary("MISSING");
		// After removal the run succeeds again, so libraries persist between runs.
		t.run();
		// A null transformation is accepted by the constructor and fails only at run.
		assertThrows(NullPointerException.class, () -> new ATLTransform(null) {
		}.run());
	}

	/**
	 * The accepted shape: public static, a StackFrame first, an ASM self, an ASM return; 3 gives
	 * 6.
	 */
	public static ASMOclAny twice(StackFrame frame, ASMInteger self) {
		return new ASMInteger(2 * self.getSymbol());
	}

	/**
	 * The extra StackFrame parameter is accepted, since StackFrame is itself an ASMOclAny, as
	 * oneParameter returning frame shows.
	 */
	public static ASMOclAny accepted(StackFrame frame, ASMString self, StackFrame other) {
		return self;
	}

	/**
	 * Refused: not public.
	 */
	static ASMOclAny notPublic(StackFrame frame, ASMOclAny self) {
		return self;
	}

	/**
	 * Refused: not static.
	 */
	public ASMOclAny notStatic(StackFrame frame, ASMOclAny self) {
		return self;
	}

	/**
	 * Refused: only the frame, no self.
	 */
	public static ASMOclAny oneParameter(StackFrame frame) {
		return frame;
	}

	/**
	 * Refused: the frame is not first.
	 */
	public static ASMOclAny frameSecond(ASMOclAny self, StackFrame frame) {
		return self;
	}

	/**
	 * Refused: self is not an ASM type.
	 */
	public static ASMOclAny notASMParameter(StackFrame frame, String self) {
		return frame;
	}

	/**
	 * Refused: the return type is not an ASM type.
	 */
	public static String notASMReturn(StackFrame frame, ASMOclAny self) {
		return null;
	}

	@Test
	void registersStaticMethodsAsOperations() throws Exception {
		// Without a type, the operation is registered on the type of self, ASMString here.
		ATLTransform.addCustomOperationToVM(ATLTransformTest.class, "accepted");
		Operation accepted = ASMOclType.getVMOperations().get(ASMString.myType).get("accepted");
		assertEquals("accepted", accepted.getName());
		ASMOclType integer = new ASMOclType("Integer");
		ATLTransform.addCustomOperationToVM(integer, ATLTransformTest.class, "twice");
		ClassNativeOperation twice = (ClassNativeOperation) ASMOclType.getVMOperations().get(integer).get("twice");
		assertEquals(6, ((ASMInteger) twice.exec(new StackFrame(), new ASMInteger(3))).getSymbol());
		// An existing Operation registered on another type is stored as the same object.
		ATLTransform.addCustomOperationToVM(integer, accepted);
		assertSame(accepted, ASMOclType.getVMOperations().get(integer).get("accepted"));

		// A missing method and a non-static one both fail with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ATLTransform.addCustomOperationToVM(ATLTransformTest.class, "none"));
		assertThrows(IllegalArgumentException.class, () -> ATLTransform.addCustomOperationToVM(integer, ATLTransformTest.class, "notStatic"));
	}

	@Test
	void findsOnlyCompliantMethods() {
		assertNotNull(ATLTransform.findATLCompliantMethod(ATLTransformTest.class, "accepted"));
		for (String refused : new String[] { "notPublic", "notStatic", "oneParameter", "frameSecond", "notASMParameter",
				"notASMReturn", "none" })
			assertNull(ATLTransform.findATLCompliantMethod(ATLTransformTest.class, refused), refused);
	}

	@Test
	void logOperationsWriteAtTheirLevel() throws Exception {
		// Only the LOG bit is set, which registers the five message operations on ASMOclAny.
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM, 1 << ExtendedATLTransform.LOG);
		assertTrue(t.is_enabled_LOG());
		List<LogRecord> log = TestHost.captureLog();
		String[] operations = { "debugMessage", "verboseMessage", "demoMessage", "warningMessage", "errorMessage" };
		Level[] levels = { Level.FINE, Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE };
		ASMString self = new ASMString("self");
		for (int i = 0; i < operations.length; i++) {
			ClassNativeOperation op = (ClassNativeOperation) ASMOclType.getVMOperations().get(ASMOclAny.myType).get(operations[i]);
			// Each operation returns self unchanged and adds exactly one record, so record i
			// matches operation i in level and text.
			assertSame(self, op.exec(new StackFrame(), self, new ASMString("message " + i)));
			assertEquals(levels[i], log.get(i).getLevel());
			assertEquals("message " + i, log.get(i).getMessage());
		}
	}

	@Test
	void umlModelsLoadCreateAndExport() throws Exception {
		// Only the LOG and UML bits are set; the other blocks must report themselves off.
		ExtendedATLTransform t = new ExtendedATLTransform(TestHost.ASM, (1 << ExtendedATLTransform.LOG) | (1 << ExtendedATLTransform.UML));
		assertTrue(t.is_enabled_LOG() && t.is_enabled_UML());
		assertFalse(t.is_enabled_XML() || t.is_enabled_PROBLEM() || t.is_enabled_MARTE());
		URL steps = TestHost.class.getResource("/steps.uml");
		String text = new String(steps.openStream().readAllBytes());
		t.addUMLInputModel("J6", new File(steps.toURI()).getPath());
		t.addUMLInputModel("J6u", steps);
		t.addUMLInputModel("J6s", steps.openStream());
		t.addUMLInputModel("J6i", TestHost.file("steps.uml", text));
		t.createUMLModel("J6new");
		assertEquals(3, TestHost.loadSteps(t, "J6l").getOwnedTypes().stream().filter(c -> c instanceof org.eclipse.uml2.uml.Class).count());
		File file = File.createTempFile("uml", ".xmi");
		t.exportModel("J6i", file.getPath());
		String exported = Files.readString(file.toPath());
		// In the exported XMI, each class keeps an xmi:id equal to its name.
		for (String c : new String[] { "A", "B", "C" })
			assertTrue(exported.contains("xmi:id=\"" + c + "\" name=\"" + c + "\""), c);
		IFile ifile = TestHost.file("new.uml", null);
		t.exportModel("J6new", ifile);
		assertTrue(new String(ifile.getContents().readAllBytes()).contains("xmi:XMI"));

		// With no bits set, UML operations throw NotLoadedException instead of loading.
		ExtendedATLTransform off = new ExtendedATLTransform(TestHost.ASM);
		assertThrows(NotLoadedException.class, () -> off.addUMLInputModel("J6off", steps));
		assertThrows(NotLoadedException.class, () -> off.createUMLModel("J6off"));
	}
}
