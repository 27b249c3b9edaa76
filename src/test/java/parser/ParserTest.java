/*
 * Checks the parser's syntax and modifier-placement faults with their messages and positions, and
 * the model it builds for each kind of type, field and operation. The model-building tests use
 * ModelReading.parse only, so types that are referred to need not be declared. The names helper
 * turns iterators of type references, path steps or other objects into one string, so each
 * assertion compares a whole list at once.
 */
package parser;

import static model.ModelReading.assertFault;
import static model.ModelReading.field;
import static model.ModelReading.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import model.ExceptionClass;
import model.Field;
import model.Interface;
import model.Model;
import model.Modifier;
import model.NameStructure;
import model.ObserveManyReference;
import model.OperationApplication;
import model.Server;
import model.Type;
import model.UserTypeReference;
import model.expression.SequenceExpression;
import model.expression.SimpleExpression;
import model.operation.Operation;
import model.operation.Parameter;

class ParserTest {

	@Test
	void syntaxFaultsReportFileAndPosition() {
		// The fault is placed at the first '}', where ';' was expected.
		assertFault("model M; class A { String s }", "}", "';' expected instead of '}'!");
		String open = "model M; class A {";
		// At the end of input, the position is the text's length.
		assertFault(open, open.length(), "Name expected instead of 'end of file'!");
		// Misplaced modifiers are reported at the keyword itself.
		assertFault("model M; abstract hierarchy class A {}", "hierarchy", "'hierarchy' is only for interfaces!");
		assertFault("model M; class A { noView sorted void op(); }", "sorted", "'sorted' is not allowed for operations!");
		assertFault("model M; class A { observe A op(); }", "observe", "'observe' is not allowed for operations!");
		assertFault("model M; class A { event A a; }", "event", "'event' is not allowed for fields!");
		// A void field is reported at its type keyword void.
		assertFault("model M; class A { void a; }", "void", "A field cannot be void!");
	}

	@Test
	void buildsTheKindsOfTypesWithTheirSupertypesAndModifiers() throws Exception {
		// C, D, F, J and K are never declared, and parse alone accepts them.
		Model model = parse("""
				model M; // types
				string Zip = "[0-9]""x\\d";
				part P {
					abstract singleton transient class A extends B implements I, extern java.io.Serializable covers C, D {}
				}
				decorator serverOnly class B {}
				hierarchy generic("<T>") interface I extends J, K {}
				exception E extends F {}
				server Server {}
				""");
		assertEquals("M", model.getName().toString());
		// A doubled quote inside a string stands for one quote, and the backslash escape is kept
		// as written.
		assertEquals("[0-9]\"x\\d", model.getRestriction(new NameStructure("Zip")).getRegularExpression());
		model.Class a = model.getClass(name("A"));
		assertTrue(a.isAbstract() && a.isSingleton() && a.isTransient() && !a.isDecorator() && !a.isServer());
		assertEquals("P", a.getPart().getName().toString());
		assertEquals("B", a.getExtension().getName().toString());
		// Each reference prints as its name and its extern flag. java.io.Serializable is marked
		// extern in the text, so it shows true.
		assertEquals("[I false, java.io.Serializable true]", names(a.getImplementations().iterator()));
		assertEquals("[C false, D false]", names(a.getCoveredClasses().iterator()));
		model.Class b = model.getClass(name("B"));
		// B has no extends clause, so it is a root class. It is declared outside part P, so it has
		// no part.
		assertTrue(b.isDecorator() && b.isServerOnly() && b.isRootClass() && !b.isAbstract());
		assertNull(b.getPart());
		Interface i = (Interface) model.getType(name("I"));
		assertTrue(i.isHierarchy());
		assertEquals("<T>", i.getGeneric());
		assertEquals("[J false, K false]", names(i.getExtensions(true).iterator()));
		assertInstanceOf(ExceptionClass.class, model.getClass(name("E")));
		assertEquals("F", model.getClass(name("E")).getExtension().getName().toString());
		assertInstanceOf(Server.class, model.getClass(name("Server")));
	}

	@Test
	void buildsFieldsWithMultiplicityModifiersAndDerivedPath() throws Exception {
		// Each field line uses one multiplicity or one set of modifiers, so each assertion below
		// looks at one field.
		Type a = parse("""
				model M;
				class A {
					many B bs;
					map B bm;
					observe B ob;
					observe many B obs;
					indexed(name) noView hierarchy(H1, H2) B b;
					transient final sorted symmetric oneToOne skipView asString preInitialize constructor String name;
					String derived = b.op(bs, b.c).name;
				}
				""").getType(name("A"));
		assertTrue(field(a, "bs").isMany());
		assertTrue(field(a, "bm").isMap());
		// Plain observe stays single, while observe many gives an ObserveManyReference type.
		assertTrue(field(a, "ob").isObserver() && field(a, "ob").isNotMapOrMany());
		assertInstanceOf(ObserveManyReference.class, field(a, "obs").getType());
		Field b = field(a, "b");
		assertTrue(b.isIndexed() && b.isNoView() && !b.isObserver() && !b.isFinal());
		// indexed(name) records name as the argument of the Indexed modifier.
		assertEquals("name", b.getModifier().getName(Modifier.Indexed).toString());
		assertEquals("[H1, H2]", names(b.getHierarchies().iterator()));
		Field name = field(a, "name");
		assertTrue(name.isTransient() && name.isFinal() && name.isSorted() && name.isSymmetric() && name.isOneToOne()
				&& name.isSkipView() && name.isClientAsString() && name.isPreInitialize() && name.isParameterInConstructor());
		// No modifier implies another: name carries none of derived, indexed or noView.
		assertFalse(name.isDerived() || name.isIndexed() || name.isNoView());
		// The derived path of b.op(bs, b.c).name has the steps b, op and name, and op's arguments
		// are paths of their own.
		SequenceExpression path = field(a, "derived").getDerivedPath();
		assertEquals("[b, op, name]", names(path.iterator()));
		Vector<String> arguments = new Vector<String>();
		// getRest().getFirst() is the step after b, the application of op.
		for (SequenceExpression argument : ((OperationApplication) path.getRest().getFirst()).getArguments()) {
			arguments.add(names(argument.iterator()));
		}
		assertEquals("[[bs], [b, c]]", arguments.toString());
	}

	@Test
	void buildsOperationsWithParametersPathsResultsAndExceptions() throws Exception {
		// op carries every operation modifier. Its parameters show each feature in turn: p the
		// flags, a a dependent preset and a provider path, and m a map type.
		Type server = parse("""
				model M;
				server Server {
					internal event database noPersistenceException noView generic("<T> ")
					many A op(final checked PASSWORD String p, A a preset dependent p.x provider as.y, map A m) throws E, extern java.io.IOException;
					void v();
				}
				""").getType(name("Server"));
		Iterator<Operation> operations = server.iteratorOnOperations();
		// The iterator yields op before v, the order in which they are declared.
		Operation op = operations.next();
		assertEquals("op", op.getName().toString());
		assertTrue(op.isInternal() && op.isEvent() && op.isDatabaseOperation() && op.isWithoutProxiAndPersistenceException() && op.isNoView());
		// The generic string keeps its trailing space.
		assertEquals("<T> ", op.getGeneric());
		assertTrue(op.getType().isMany());
		assertEquals("[E false, java.io.IOException true]", names(op.getThrownExceptions().iterator()));
		Iterator<Parameter> parameters = op.getParameters().iterator();
		Parameter p = parameters.next();
		assertTrue(p.isFinal() && p.isChecked() && p.isPassword() && !p.hasPreset() && !p.hasProvider());
		Parameter a = parameters.next();
		assertFalse(a.isFinal() || a.isChecked() || a.isPassword());
		// dependent applies only to the preset path it precedes, not to the provider path.
		assertTrue(a.getPresetPath().shallBeDependent() && !a.getProviderPath().shallBeDependent());
		assertEquals("[p, x]", names(a.getPresetPath().iterator()));
		assertEquals("[as, y]", names(a.getProviderPath().iterator()));
		assertTrue(parameters.next().getType().isMap());
		Operation v = operations.next();
		// A void result is a void type reference, and an empty parameter list gives an empty
		// iterator.
		assertTrue(v.getType().isVoidTypeReference() && !v.getParameters().iterator().hasNext() && !v.isInternal());
	}

	private static NameStructure name(String name) {
		return new NameStructure(name);
	}

	/** The names, with extern for type references. */
	private static String names(Iterator<?> objects) {
		// Type references are tested first, then path steps. Anything else falls back to toString,
		// as for the hierarchy names H1 and H2.
		Vector<String> result = new Vector<String>();
		while (objects.hasNext()) {
			Object current = objects.next();
			result.add(current instanceof UserTypeReference reference ? reference.getName() + " " + reference.isExtern()
					: current instanceof SimpleExpression step ? step.getName().toString() : current.toString());
		}
		return result.toString();
	}
}
