package fileAndDatabaseServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import model.Field;
import model.Interface;
import model.Model;
import model.NameStructure;
import model.Part;
import model.Type;
import model.operation.Operation;
import selbeRex.GeneratorConstants;

/**
 * All files of a generation. The output of the model file Name.goja lies in the folder Name beside it:
 * src (Java sources), oracle/current and oracle/last (Oracle targets of this and the generation before),
 * goja (user's parts kept by a clip generation), unused (generated files no longer generated),
 * typeNumbers.txt and generatedFiles.txt (the Java files the last generation wrote).
 */
public class FileManagement {

	private static final Vector<String> FromStart = new Vector<String>(List.of(""));

	private static File theModelFile;
	private static Set<File> written = new HashSet<File>();
	private static boolean recording;

	public static File getTheModelFile() {
		return theModelFile;
	}

	public static void setTheModelFile(File modelFile) {
		theModelFile = modelFile;
	}

	public static String openModelFile() throws IOException {
		return openFile(theModelFile);
	}

	private static File getRoot() {
		String name = theModelFile.getName();
		String ext = GeneratorConstants.ModelExtension;
		return new File(theModelFile.getAbsoluteFile().getParentFile(),
				name.endsWith(ext) ? name.substring(0, name.length() - ext.length()) : name + "_generated");
	}

	// Java folders

	public static File getJavaSource() {
		return new File(getRoot(), GeneratorConstants.StandardJavaSourceDirectoryName);
	}

	private static File getPackage(Object packageName) {
		return new File(getJavaSource(), packageName.toString().replace('.', File.separatorChar));
	}

	public static File getPersistencePackage() {
		return getPackage(GeneratorConstants.PersistencePackageName);
	}

	public static File getModelPackage() {
		return getPackage(GeneratorConstants.ModelPackageName);
	}

	public static File getModelPackage(Part part) {
		return part == null ? getModelPackage() : getPackage(GeneratorConstants.ModelPackageName + "." + part.getName());
	}

	public static File getMetaPackage() {
		return getPackage(GeneratorConstants.CompleteMetaPackageName);
	}

	public static File getModelVisitorPackage() {
		return getPackage(GeneratorConstants.ModelVisitorPackageName);
	}

	public static File getViewPackage() {
		return getPackage(GeneratorConstants.ViewPackageName);
	}

	public static File getViewObjectsPackage() {
		return getPackage(GeneratorConstants.ViewPackageName + "." + GeneratorConstants.ViewObjectsPackageName);
	}

	public static File getViewVisitorPackage() {
		return getPackage(GeneratorConstants.ViewVisitorPackageName);
	}

	public static File getClientPackage() {
		return getPackage(GeneratorConstants.ViewClientPackageName);
	}

	public static File getServerPackage() {
		return getPackage(GeneratorConstants.ServerPackageName);
	}

	public static File getCommonConstantsPackage() {
		return getPackage(GeneratorConstants.CommonConstantsPackageName);
	}

	public static File getTestPackage() {
		return getPackage(GeneratorConstants.TestPackageName);
	}

	public static File getGWTClientViewPackage(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtViewViewPackageName(modelName));
	}

	public static File getGWTClientClientViewPackage(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtViewClientPackageName(modelName));
	}

	public static File getGWTClientViewObjectsPackage(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtViewObjectsPackageName(modelName));
	}

	public static File getGWTVisitorPackage(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtViewVisitorPackageName(modelName));
	}

	public static File getGWTSharedDirectory(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtSharedPackage(modelName));
	}

	public static File getGWTServerDirectory(NameStructure modelName) {
		return getPackage(GeneratorConstants.getGwtServerPackage(modelName));
	}

	public static void generateJavaDirectories(Model model) {
		for (File folder : new File[] { getPersistencePackage(), getModelPackage(), getMetaPackage(),
				getModelVisitorPackage(), getViewPackage(), getViewObjectsPackage(), getViewVisitorPackage(),
				getClientPackage(), getServerPackage(), getCommonConstantsPackage(), getTestPackage() }) {
			folder.mkdirs();
		}
	}

	// Oracle folders

	private static File getOracleDirectory() {
		return new File(getRoot(), "oracle");
	}

	public static File getCurrentOracleTarget() {
		return new File(getOracleDirectory(), "current");
	}

	public static File getLastOracleTarget() {
		return new File(getOracleDirectory(), "last");
	}

	/** The current target of the last generation becomes the last target, and a new current target is made. */
	public static void generateOracleDirectory(Model model) {
		File current = getCurrentOracleTarget();
		if (current.exists()) {
			deleteFolder(getLastOracleTarget());
			move(current, getLastOracleTarget());
		}
		current.mkdirs();
	}

	/** The file in which TypeNumbering keeps the numbers of the types from one generation to the next. */
	public static File getNumberFile() {
		return new File(getRoot(), "typeNumbers.txt");
	}

	public static void copyNumberFileToOracleTarget() throws IOException {
		if (getNumberFile().exists()) {
			saveFile(new File(getCurrentOracleTarget(), getNumberFile().getName()), openFile(getNumberFile()), false);
		}
	}

	public static File getTheOracleSchemaFileName() {
		return new File(getOracleDirectory(), getRoot().getName() + ".sql");
	}

	public static File getTheTableDeleteScript() {
		return new File(getOracleDirectory(), GeneratorConstants.DeleteScriptTablesOnlyName + ".sql");
	}

	// Reading and writing

	public static String openFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Reads a template from the class path (src/main/resources). */
	public static String openResourceFile(String name) throws IOException {
		InputStream in = FileManagement.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new FileNotFoundException("Template not found: " + name);
		}
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Saves contents in file; with keepExisting an existing file stays as the user left it. */
	public static void saveFile(File file, String contents, boolean keepExisting) {
		if (recording) {
			written.add(file.getAbsoluteFile());
		}
		if (!(keepExisting && file.exists())) {
			write(file, contents);
		}
	}

	private static void write(File file, String contents) {
		try {
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void move(File from, File to) {
		try {
			Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		folder.delete();
	}

	// Marked parts

	/** {begin mark, part start, part end, end of end mark} of the first marked part in text, or null. */
	private static int[] find(String text, Vector<String> begins, Vector<String> ends) {
		if (text == null) {
			return null;
		}
		for (String begin : begins) {
			int start = text.indexOf(begin);
			for (String end : ends) {
				int stop = start < 0 ? -1 : text.indexOf(end, start + begin.length());
				if (stop >= 0) {
					return new int[] { start, start + begin.length(), stop, stop + end.length() };
				}
			}
		}
		return null;
	}

	/** The text between the marks, "" if text has none. */
	public static String getPart(String text, Vector<String> begins, Vector<String> ends) {
		int[] found = find(text, begins, ends);
		return found == null ? "" : text.substring(found[1], found[2]);
	}

	/** The generated text with its marked part taken from old. */
	public static String replace(String old, String generated, Vector<String> begins, Vector<String> ends) {
		return replace(old, generated, begins, ends, false);
	}

	/** As replace, where with oldIsPart old is the part itself, without marks. */
	public static String replace(String old, String generated, Vector<String> begins, Vector<String> ends, boolean oldIsPart) {
		int[] part = oldIsPart ? new int[] { 0, 0, old.length() } : find(old, begins, ends);
		int[] target = find(generated, begins, ends);
		if (part == null || target == null) {
			return generated;
		}
		return generated.substring(0, target[1]) + old.substring(part[1], part[2]) + generated.substring(target[2]);
	}

	/** The generated text with all before its end mark replaced by start. */
	public static String replaceFromStartTo(String generated, Vector<String> ends, String start) {
		int[] target = find(generated, FromStart, ends);
		return target == null ? generated : start + generated.substring(target[2]);
	}

	/** Moves the part of an old file between starts and ends to the place before the end mark of the generated text. */
	public static String replaceMigrate(String old, String generated, Vector<String> starts, Vector<String> ends) {
		int[] part = find(old, starts, ends);
		int[] target = find(generated, FromStart, ends);
		if (part == null || target == null) {
			return generated;
		}
		return generated.substring(0, target[2]) + old.substring(part[1], part[2]) + generated.substring(target[2]);
	}

	// The user's parts kept in the goja folder by a clip generation

	private static File getGojaDirectory() {
		return new File(getRoot(), "goja");
	}

	private static File getGojaFile(String name) {
		return new File(getGojaDirectory(), name);
	}

	private static String tryOpen(String name) {
		File file = getGojaFile(name);
		try {
			return file.exists() ? openFile(file) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void savePart(String name, String text, Vector<String> begins, Vector<String> ends, boolean withMarks) {
		int[] found = find(text, begins, ends);
		if (found != null) {
			write(getGojaFile(name), text.substring(found[withMarks ? 0 : 1], found[withMarks ? 3 : 2]));
		}
	}

	private static String classKey(Type type, boolean forPersistence) {
		return (forPersistence ? "model." : "view.") + type.getName();
	}

	private static String fieldKey(Field field) {
		return field.getContainingType().getName() + "." + field.getName();
	}

	private static String methodKey(Type type, Operation operation) {
		return "method." + type.getName() + "." + operation.getKey(false, true).replaceAll("[^\\w.$-]", "_");
	}

	public static String tryOpenProtectedPart(model.Class clss, boolean forPersistence) {
		return tryOpen(classKey(clss, forPersistence) + ".protected");
	}

	public static void saveProtectedClassPart(model.Class clss, String old, Vector<String> begins, Vector<String> ends, boolean forPersistence) {
		savePart(classKey(clss, forPersistence) + ".protected", old, begins, ends, false);
	}

	/** The protected part of the class's package body, null if none is kept. */
	public static String tryOpenProtectedDataBasePart(model.Class clss) {
		String part = tryOpen("database." + clss.getName() + ".protected");
		return part.equals("") ? null : part;
	}

	public static void saveProtectedDatabaseClassPart(model.Class clss, String packageBody, Vector<String> begins, Vector<String> ends) {
		savePart("database." + clss.getName() + ".protected", packageBody, begins, ends, false);
	}

	/** The kept text from the start of the class's file up to its import end mark, "" if none. */
	public static String tryOpenImport(model.Class clss, boolean forPersistence) {
		return tryOpen(classKey(clss, forPersistence) + ".import");
	}

	public static String tryOpenImport(Interface interfce, boolean forPersistence) {
		return tryOpen(classKey(interfce, forPersistence) + ".import");
	}

	public static void saveImport(model.Class clss, String old, Vector<String> ends, boolean forPersistence) {
		savePart(classKey(clss, forPersistence) + ".import", old, FromStart, ends, false);
	}

	public static void saveImport(Interface interfce, String old, Vector<String> ends, boolean forPersistence) {
		savePart(classKey(interfce, forPersistence) + ".import", old, FromStart, ends, false);
	}

	public static String tryOpenWrapperImport(Field field) {
		return tryOpen("wrapper." + fieldKey(field) + ".import");
	}

	public static void saveWrapperImport(Field field, String wrapper, Vector<String> ends) {
		savePart("wrapper." + fieldKey(field) + ".import", wrapper, FromStart, ends, false);
	}

	public static String tryOpenWrapperProtected(Field field) {
		return tryOpen("wrapper." + fieldKey(field) + ".protected");
	}

	public static void saveWrapperProtected(Field field, String wrapper, Vector<String> begins, Vector<String> ends) {
		savePart("wrapper." + fieldKey(field) + ".protected", wrapper, begins, ends, false);
	}

	/** The kept sort method of the field with its marks, "" if none. */
	public static String tryOpenSorter(Field field) {
		return tryOpen("sorter." + fieldKey(field));
	}

	public static void trySaveSorter(String old, Field field) {
		savePart("sorter." + fieldKey(field), old, Operation.generateSortVectorMethodBeginMark(field),
				Operation.generateSortVectorMethodEndMark(field), true);
	}

	public static void saveGojaMethodFile(Type type, Operation operation, String method) {
		write(getGojaFile(methodKey(type, operation)), method);
	}

	/** The kept method of the operation in type, "" if none. */
	public static String tryOpenGojaMethod(Type type, Operation operation) {
		return tryOpen(methodKey(type, operation));
	}

	private static void saveType(String name) throws IOException {
		File file = new File(getModelPackage(), name + ".java");
		if (file.exists()) {
			write(getGojaFile(file.getName()), openFile(file));
		}
	}

	private static void trySubstitute(String name) throws IOException {
		File kept = getGojaFile(name + ".java");
		if (kept.exists()) {
			saveFile(new File(getModelPackage(), kept.getName()), openFile(kept), false);
		}
	}

	public static void saveToStringType() throws IOException {
		saveType(GeneratorConstants.ToStringVisitorName);
	}

	public static void saveGetIconInfoType() throws IOException {
		saveType(GeneratorConstants.GetIconInfoVisitorName);
	}

	public static void trySubstituteToStringFile() throws IOException {
		trySubstitute(GeneratorConstants.ToStringVisitorName);
	}

	public static void trySubstituteGetIconInfoFile() throws IOException {
		trySubstitute(GeneratorConstants.GetIconInfoVisitorName);
	}

	public static void cleanGojaDirectory() {
		deleteFolder(getGojaDirectory());
	}

	// Recording the Java files of one generation

	public static void startRecording() {
		written.clear();
		recording = true;
	}

	public static void pauseRecording() {
		recording = false;
	}

	public static void restartRecording() {
		recording = true;
	}

	/**
	 * Files that the last generation wrote and this one did not are moved from src to the folder unused
	 * (the GWT files of the model stay when this generation is without GWT). Other files are not touched.
	 */
	public static void stopRecording(Model model, boolean withGWT) throws IOException {
		recording = false;
		File source = getJavaSource();
		File list = new File(getRoot(), "generatedFiles.txt");
		File gwt = getGWTSharedDirectory(model.getName()).getParentFile();
		Set<String> generated = new TreeSet<String>();
		for (String name : list.exists() ? openFile(list).split("\n") : new String[0]) {
			File file = new File(source, name);
			if (name.isEmpty() || !file.exists()) {
				continue;
			}
			if (written.contains(file) || (!withGWT && file.toPath().startsWith(gwt.toPath()))) {
				generated.add(name);
			} else {
				move(file, new File(new File(getRoot(), "unused"), name));
			}
		}
		for (File file : written) {
			if (file.toPath().startsWith(source.toPath())) {
				generated.add(source.toPath().relativize(file.toPath()).toString());
			}
		}
		write(list, String.join("\n", generated));
	}
}
