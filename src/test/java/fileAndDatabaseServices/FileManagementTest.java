/*
 * Tests three parts of FileManagement. The first merges the user's protected part and import
 * section from an old file into newly generated text. The second checks that saving keeps an
 * existing file only when asked. The third records the files a generation writes, so that a file
 * recorded last time but not written again moves to an unused folder. The recording test needs the
 * call order start, pause, restart, stop, and reads the list file that stop writes.
 */
package fileAndDatabaseServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.Model;
import model.NameStructure;

class FileManagementTest {

	// the markers of selbeRex.JavaTypesGenerator, new and old spelling
	private static final String Begin = "/* Start of protected part that is not overridden by persistence generator */";
	private static final String End = "/* End of protected part that is not overridden by persistence generator */";
	private static final Vector<String> Begins = new Vector<String>(List.of(Begin, "/*Start of protected part that is not overridden by persistence generator*/"));
	private static final Vector<String> Ends = new Vector<String>(List.of(End, "/*End of protected part that is not overridden by persistence generator*/"));

	@Test
	void theUsersPartsOfTheOldTextReplaceTheGeneratedOnes() {
		// The old text uses the second spelling of the markers. The merge still moves the user's
		// part between the first-spelling markers of the generated text.
		String old = "package model;\nimport mine.*;\n/* Additional import section end */\nclass A {\n"
				+ Begins.get(1) + "\n  int mine;\n" + Ends.get(1) + "\n  void removed() {}\n}";
		String generated = "package model;\n/* Additional import section end */\nclass A {\n" + Begin + End + "\n  void added() {}\n}";
		assertEquals("\n  int mine;\n", FileManagement.getPart(old, Begins, Ends));
		// Only the protected part is carried over: the old removed() method is gone and the
		// generated added() stays.
		assertEquals("package model;\n/* Additional import section end */\nclass A {\n" + Begin + "\n  int mine;\n" + End
				+ "\n  void added() {}\n}", FileManagement.replace(old, generated, Begins, Ends));
		// replaceFromStartTo swaps everything before the marker for the given text, which brings
		// back the user's import line.
		assertEquals("package model;\nimport mine.*;\n/* Additional import section end */\nclass A {\n" + Begin + End + "\n  void added() {}\n}",
				FileManagement.replaceFromStartTo(generated, new Vector<String>(List.of("/* Additional import section end */")),
						"package model;\nimport mine.*;\n"));
		// an old text without a protected part leaves the generated text as it is
		assertEquals("", FileManagement.getPart("class A {}", Begins, Ends));
		assertEquals(generated, FileManagement.replace("class A {}", generated, Begins, Ends));
	}

	@Test
	void saveFileKeepsAnExistingFileOnlyWhenAsked(@TempDir File dir) throws Exception {
		File file = new File(dir, "new/folder/Main.java");
		// The first save creates the missing folders. The second, with true, leaves the existing
		// file unchanged.
		FileManagement.saveFile(file, "generated", true);
		FileManagement.saveFile(file, "generated again", true);
		assertEquals("generated", FileManagement.openFile(file));
		FileManagement.saveFile(file, "overwritten", false);
		assertEquals("overwritten", FileManagement.openFile(file));
	}

	@Test
	void aFileTheLastGenerationWroteAndThisOneDidNotGoesToUnused(@TempDir File dir) throws Exception {
		// The model file's folder and the model name Kinds decide where the list of generated
		// files and the unused folder lie.
		FileManagement.setTheModelFile(new File(dir, "Kinds.goja"));
		Model model = new Model();
		model.setName(new NameStructure("Kinds"));
		File source = FileManagement.getJavaSource();
		File kept = new File(source, "model/Kept.java");
		File dropped = new File(source, "model/Dropped.java");
		File whilePaused = new File(source, "model/Paused.java");
		File users = new File(source, "model/Users.java");
		File gwt = new File(FileManagement.getGWTSharedDirectory(model.getName()), "Shared.java");

		FileManagement.startRecording();
		FileManagement.saveFile(kept, "", false);
		FileManagement.saveFile(dropped, "", false);
		FileManagement.saveFile(gwt, "", false);
		// Saves made while paused are not recorded, so Paused.java never enters the list and is
		// never moved.
		FileManagement.pauseRecording();
		FileManagement.saveFile(whilePaused, "", false);
		FileManagement.restartRecording();
		// With true, stop writes the recorded paths, relative to their roots, in sorted order. The
		// expected list has the GWT file's path first, then Dropped, then Kept.
		FileManagement.stopRecording(model, true);
		// Users.java is written around FileManagement, so no generation records it.
		Files.writeString(users.toPath(), "");
		File list = new File(dir, "Kinds/generatedFiles.txt");
		assertEquals(List.of("de/fhdw/Kinds/shared/Shared.java", "model/Dropped.java", "model/Kept.java"),
				List.of(FileManagement.openFile(list).split("\n")));

		FileManagement.startRecording();
		FileManagement.saveFile(kept, "", false);
		// This second generation writes only Kept and passes false, so it runs without GWT.
		FileManagement.stopRecording(model, false);
		assertFalse(dropped.exists());
		// Dropped was recorded last time but not written now, so it moves below unused and keeps
		// its relative path.
		assertTrue(new File(dir, "Kinds/unused/model/Dropped.java").exists());
		// what this generation wrote, what no generation recorded, and without GWT the GWT files stay
		assertTrue(kept.exists() && whilePaused.exists() && users.exists() && gwt.exists());
		// The GWT entry carries over into the new list because this generation left the GWT files
		// alone.
		assertEquals(List.of("de/fhdw/Kinds/shared/Shared.java", "model/Kept.java"), List.of(FileManagement.openFile(list).split("\n")));
	}
}
