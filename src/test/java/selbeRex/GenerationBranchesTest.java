/*
 * Generates the Kinds and Trees model texts into a temporary folder and checks the Java sources,
 * compiled classes and database objects that result. One fake generation without GWT runs once
 * before all tests, and the tests that only read files share its source folder. Other tests
 * generate into their own folders with GWT, a database connection or the meta generator. generate
 * writes the text to a model file named after the model, sets it in FileManagement, runs the
 * generator and requires that no error was reported. The sources are then found below src in the
 * folder named after the model, beside the model file.
 */
package selbeRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fileAndDatabaseServices.Database;
import fileAndDatabaseServices.FileManagement;

/** Generations of a small model that has each kind of type, field and reference. */
class GenerationBranchesTest {

	/**
	 * Kinds combines an interface, an abstract class, many, map, observe many, derived and
	 * reference fields, an exception hierarchy and a server with a provider parameter and thrown
	 * exceptions.
	 */
	private static final String Kinds = """
			model Kinds;
			interface Named {
				String name();
			}
			abstract class Item implements Named {
				indexed String title;
			}
			class Box extends Item {
				many Item items;
				map Item byKey;
				map Integer counts;
				observe many Item watched;
				Integer size;
				Integer doubled = owner.size;
				Box owner;
			}
			exception Broken {
				String why;
			}
			exception Shattered extends Broken {
			}
			class Compartment {
				Integer numberOfCompartmentsInside;
			}
			server Server {
				many Box boxes;
				Box open(Box box provider boxes, Integer depth) throws Broken;
				void crack() throws Broken, Shattered;
			}
			""";

	/**
	 * In Trees, Node's field inner is skipView, and the server covers Leaf.
	 */
	private static final String Trees = """
			model Trees;
			class Leaf {
				String label;
			}
			class Node {
				skipView Leaf inner;
				many Leaf leaves;
			}
			server Server covers Leaf {
			}
			""";

	/**
	 * The folder is static, so one folder made for the class holds every generation of all its
	 * tests.
	 */
	@TempDir
	static File dir;

	private static File source;

	/** Generates the model (Kinds unless given) in its own folder below dir, asserts that no error was reported; the Java sources' folder. */
	private static File generate(String folder, Generator generator, CollectingObserver observer) throws Exception {
		return generate(folder, Kinds, generator, observer);
	}

	private static File generate(String folder, String text, Generator generator, CollectingObserver observer) throws Exception {
		// The model name is the text between 'model ' and the first ';', for example Kinds. It
		// names both the model file and the output folder.
		String name = text.substring("model ".length(), text.indexOf(';'));
		File model = new File(dir, folder + "/" + name + ".goja");
		// Each folder argument gives a separate generation, so the outputs of different tests
		// never mix.
		model.getParentFile().mkdirs();
		Files.writeString(model.toPath(), text);
		FileManagement.setTheModelFile(model);
		generator.generate();
		// List.of() equals an empty Vector because List equality compares only the elements.
		assertEquals(List.of(), observer.errors);
		return new File(model.getParentFile(), name + "/src");
	}

	private static Generator hierarchy(CollectingObserver observer, boolean withGWT, boolean fake) {
		// Only GWT and fake vary, and the six remaining flags stay false.
		return new HierarchyGenerator(observer, withGWT, fake, false, false, false, false, false, false);
	}

	@BeforeAll
	static void generateFake() throws Exception {
		CollectingObserver observer = new CollectingObserver();
		// Runs once before any test, and the read-only tests use the sources this fake generation
		// leaves.
		source = generate("fake", hierarchy(observer, false, true), observer);
	}

	private static String read(String path) throws Exception {
		// Paths are relative to the sources of the shared fake generation.
		return FileManagement.openFile(new File(source, path));
	}

	@Test
	void manyAndMapFieldsAreHeldByProxiesOnTheServerAndByVectorsInTheView() throws Exception {
		String items = read("persistence/Box_ItemsProxi.java");
		assertTrue(items.contains("class Box_ItemsProxi extends PersistentListProxi<PersistentItem>"), items);
		assertTrue(items.contains(".theBoxFacade.itemsAdd(ownerId, entry)") && items.contains(".theBoxFacade.itemsRem(entryId)"), items);
		String facade = read("persistence/BoxFacade.java");
		assertTrue(facade.contains("public long itemsAdd(long BoxId, PersistentItem entry)") && facade.contains("public void itemsRem(long entryId)"), facade);
		assertTrue(read("persistence/Box_ByKeyProxi.java").contains("class Box_ByKeyProxi extends SearchListRoot<PersistentItem>"));
		String persistent = read("persistence/PersistentBox.java");
		assertTrue(persistent.contains("public Box_ItemsProxi getItems()") && persistent.contains("public Box_ByKeyProxi getByKey()"), persistent);
		// A map of Integer gets no proxy: counts is read through a mapping object and set by
		// number through the facade.
		assertTrue(persistent.contains("public long getCounts(PersistentBoxCountsMapping map)") && facade.contains("public void countsSet(long BoxId, long countsVal)"), persistent);
		String view = read("view/BoxView.java");
		assertTrue(view.contains("java.util.Vector<ItemView> getItems()") && view.contains("java.util.Vector<ItemView> getByKey()"), view);
	}

	@Test
	void anObservedManyIsOneObjectOnTheServerAndAVectorInTheView() throws Exception {
		// observe many gets no list proxy. The facade sets a single observer object instead.
		assertFalse(new File(source, "persistence/Box_WatchedProxi.java").exists());
		assertTrue(read("persistence/BoxFacade.java").contains("public void watchedSet(long BoxId, PersistentBoxWatchedObserver watchedVal)"));
		assertTrue(read("view/BoxView.java").contains("public java.util.Vector<ItemView> getWatched()"));
	}

	@Test
	void aDerivedFieldIsReadOnlyAndNotStored() throws Exception {
		String view = read("view/BoxView.java");
		// doubled is derived from owner.size, so the view has a getter but no setter, and nothing
		// about it is stored.
		assertTrue(view.contains("public long getDoubled()") && !view.contains("setDoubled"), view);
		assertTrue(read("persistence/BoxFacade.java").contains("sizeSet(") && !read("persistence/BoxFacade.java").contains("doubled"));
		assertFalse(read("persistence/PersistentBox.java").contains("setDoubled"));
	}

	@Test
	void anInterfaceGivesJavaInterfacesThatItsClassesExtend() throws Exception {
		// (?s) lets .* span line breaks, so the pattern can match the whole file.
		assertTrue(read("persistence/Named.java").matches("(?s).*public interface Named extends +Anything \\{\\s+public String name\\(\\).*"));
		assertTrue(read("view/Named.java").contains("public interface Named extends"));
		assertTrue(read("persistence/PersistentItem.java").contains("public interface PersistentItem extends Named,"));
		assertTrue(read("model/Item.java").contains("public abstract class Item extends PersistentObject implements PersistentItem"));
	}

	@Test
	void theServerOffersItsOperationsRemotelyAndItsClientThrowsTheServersException() throws Exception {
		String remote = read("modelServer/RemoteServer.java");
		assertTrue(remote.contains("public java.util.HashMap<?,?> open(String boxProxi, String depthAsString)"), remote);
		assertTrue(remote.contains("((PersistentServer)this.server).open(box, depth)") && remote.contains("provideOpenBox()"), remote);
		// The server's operation declares the model's exception, qualified by its package,
		// together with PersistenceException.
		assertTrue(read("model/Server.java").matches("(?s).*public PersistentBox open\\(PersistentBox box, long depth\\)\\s+throws model.Broken, PersistenceException.*"));
		String exception = read("model/Broken.java");
		assertTrue(exception.contains("public Broken(String message, String why)"), exception);
		// The type number in Broken's getTypeId is read from the generated file, because the
		// client recognises the exception by that number.
		Matcher number = Pattern.compile("getTypeId\\(\\) \\{\\s+return (\\d+);").matcher(exception);
		assertTrue(number.find(), exception);
		String client = read("viewClient/ServerConnection.java");
		assertTrue(client.contains("public BoxView open(BoxView box, long depth) throws ModelException, Broken"), client);
		assertTrue(client.contains("this.execute(this.connectionName, \"open\", parameters)"), client);
		// On a matching number, the client rebuilds Broken from the result map and throws it.
		assertTrue(client.contains("intValue() == " + number.group(1) + ")\n                    throw Broken.fromHashtableToBroken("), client);
		assertTrue(read("view/Broken.java").contains("public static Broken fromHashtableToBroken("));
	}

	/** Compiles the Java sources below the folders against the test class path (gwt-user, XML-RPC); javac's exit code. */
	private static int compile(File... folders) throws Exception {
		// The output folder is named by the count of folders, so the two compilations in the GWT
		// test write to classes2 and classes1 separately.
		List<String> arguments = new ArrayList<>(List.of("-nowarn", "-XDsuppressNotes", "-d", new File(dir, "classes" + folders.length).toString()));
		for (File folder : folders) {
			try (Stream<Path> files = Files.walk(folder.toPath())) {
				files.map(Path::toString).filter(name -> name.endsWith(".java")).forEach(arguments::add);
			}
		}
		// Null streams send javac's output to the console. The exit code is 0 only when every file
		// compiles.
		return ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(String[]::new));
	}

	@Test
	void withGWTTheClientAndSharedFilesAreGenerated() throws Exception {
		CollectingObserver observer = new CollectingObserver();
		// This GWT generation writes into its own folder, so the shared fake sources stay as they
		// were.
		File src = generate("gwt", hierarchy(observer, true, true), observer);
		// GWT sources sit in a package folder below src, split into client, shared and server
		// parts.
		File gwt = new File(src, "de/fhdw/Kinds");
		String view = FileManagement.openFile(new File(gwt, "client/view/BoxView.java"));
		assertTrue(view.startsWith("package de.fhdw.Kinds.client.view;") && view.contains("getTheGwtObjectBox("), view);
		String connection = FileManagement.openFile(new File(gwt, "client/viewClient/ServerConnection.java"));
		assertTrue(connection.contains("public void open(BoxView box, long depth, final AsyncInvoker<BoxView,UserException> invoker)"));
		assertTrue(connection.contains("{invoker.onUserFailure1(Broken.fromHashtableToBroken((java.util.HashMap)success.get("
				+ "de.fhdw.Kinds.shared.RPCConstantsAndServices.ResultFieldName), getHandler())); return;}"), connection);
		assertTrue(FileManagement.openFile(new File(gwt, "shared/RPCConstantsAndServices.java")).startsWith("package de.fhdw.Kinds.shared;"));
		assertTrue(new File(gwt, "server/Gwt2GojaServiceImpl.java").exists());
		// The shared generation without GWT made no such package folder.
		assertFalse(new File(source, "de").exists());
		// The client and shared parts must compile without the server side, and then the whole
		// tree must compile with the GWT server.
		assertEquals(0, compile(new File(gwt, "client"), new File(gwt, "shared")), "the GWT client compiles on its own");
		assertEquals(0, compile(src), "the application with its GWT server compiles");
	}

	@Test
	void theHierarchyGeneratorGivesEachClassItsTableAndPackage() throws Exception {
		// Each database test connects to its own schema folder below dir before generating.
		Database.connect("jdbc:standin:" + new File(dir, "hierarchySchema"), "user", "password");
		CollectingObserver observer = new CollectingObserver();
		Generator generator = hierarchy(observer, false, false);
		generator.setWithDatabase(true);
		generate("hierarchy", generator, observer);
		// Tables are named in upper case: the class name plus TAB, and the owner and field names
		// plus LST for many fields.
		assertTrue(Database.getTableNames(observer).containsAll(List.of("ITEMTAB", "BOXTAB", "SERVERTAB", "BOXITEMSLST", "SERVERBOXESLST")));
		// Each class gets a package named after it with FACADE appended.
		assertTrue(Database.getPackageNames(observer).containsAll(List.of("ITEMFACADE", "BOXFACADE", "SERVERFACADE", "CLASSFACADE")));
		assertTrue(Database.getPackageBodyText("BoxFacade", observer).contains("itemsAdd"));
		// The generator also writes the schema script below the model's output folder.
		String schema = FileManagement.openFile(new File(dir, "hierarchy/Kinds/oracle/current/Kinds.sql"));
		assertTrue(schema.contains("BoxSize NUMBER") && !schema.contains("Doubled"), schema);
		// \w{24,} finds any word of 24 or more characters. Compartment's field
		// numberOfCompartmentsInside is longer than that, so its column name must come out
		// shortened.
		assertFalse(Pattern.compile("\\w{24,}").matcher(schema).find(), "a short name and its suffix at most");
	}

	@Test
	void aSkippedViewFieldShowsTheChildrenOfItsObjectInItsPlace() throws Exception {
		CollectingObserver observer = new CollectingObserver();
		File src = generate("trees", Trees, hierarchy(observer, true, true), observer);
		String gwt = FileManagement.openFile(new File(src, "de/fhdw/Trees/client/view/objects/Node.java"));
		// In the GWT Node object, the else branch adds only the count of leaves. The skipView
		// field inner adds nothing of its own.
		assertTrue(gwt.matches("(?s).*\\} else \\{\\s+invoker.add\\(getLeaves\\(\\).size\\(\\)\\);\\s*invoker.onSuccess\\(\\);.*"), gwt);
		// No child count is added directly from a field of Node.
		assertFalse(gwt.contains("invoker.add(this."), gwt);
		String view = FileManagement.openFile(new File(src, "view/objects/Node.java"));
		// In the plain view, an index after those counted so far is looked up among the children
		// of inner's object.
		assertTrue(view.contains("return result + this.getInner().getTheObject().getIndexOfChild(child);"), view);
	}

	@Test
	void aServerThatCoversAClassIsCreatedWithItsConstructorParametersOnly() throws Exception {
		CollectingObserver observer = new CollectingObserver();
		File src = generate("covers", Trees, hierarchy(observer, false, true), observer);
		String server = FileManagement.openFile(new File(src, "modelServer/ConnectionServer.java"));
		// Server covers Leaf, yet the connection creates it from user, password and false only,
		// without Leaf's label.
		assertTrue(server.contains("server = Server.createServer(user, password, false);"), server);
	}

	@Test
	void theMetaGeneratorKeepsAllObjectsInGenericTables() throws Exception {
		Database.connect("jdbc:standin:" + new File(dir, "metaSchema"), "user", "password");
		CollectingObserver observer = new CollectingObserver();
		// All six flags are false.
		Generator generator = new MetaGenerator(observer, false, false, false, false, false, false);
		generator.setWithDatabase(true);
		generate("meta", generator, observer);
		// The meta generator makes exactly three tables, and getTableNames lists them in this
		// order.
		assertEquals(List.of("ATT", "ENT", "OBJ"), Database.getTableNames(observer));
		// Facade packages are still made per class, alongside OBJECTFACADE.
		assertTrue(Database.getPackageNames(observer).containsAll(List.of("OBJECTFACADE", "BOXFACADE", "CLASSFACADE")));
	}
}
