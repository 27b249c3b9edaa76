/*
 * Tests the model checker through ModelReading. check reads and checks a model text, and
 * assertFault expects a failure with a given message at a text fragment or an offset. The cases
 * cover name resolution, wrong kinds of references, cycles, duplicates, constructs the generated
 * application cannot hold, field specialization, derived paths, and parameter paths and modifiers
 * inside and outside servers.
 */
package model;

import static model.ModelReading.assertFault;
import static model.ModelReading.check;
import static model.ModelReading.field;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import model.operation.Operation;

class CheckerTest {

	@Test
	void namesMeanBaseTypesRestrictionsOrUserTypes() throws Exception {
		// Zip is a string restriction, Date a declared class and Integer a base type, so the
		// fields of A cover each way a name can resolve.
		String text = "model M; string Zip = \"[0-9]*\"; class Date {} class A { Date d; Zip z; Integer i; }";
		Type a = check(text, false).getType(new NameStructure("A"));
		assertInstanceOf(Class.class, definition(a, "d"));
		assertTrue(definition(a, "z").isStringRestriction());
		assertSame(IntegerType.getTheIntegerType(), definition(a, "i"));
		// With the flag true, Date resolves to the built-in date type even though the model
		// declares a class Date.
		assertSame(DateType.getTheDateType(), definition(check(text, true).getType(new NameStructure("A")), "d"));
		// A misspelled type name is reported at the misspelling itself.
		assertFault("model M; class A { Strin s; }", "Strin", "Type Strin not found!");
	}

	@Test
	void referencesOfTheWrongKindAreRefused() {
		// Each reference needs its own kind of type. A class extends a class and an exception
		// extends an exception. implements needs an interface, covers a class, and throws an
		// exception.
		assertFault("model M; class A extends Iface {} interface Iface {}", "Iface", "Iface is not a class!");
		assertFault("model M; exception E extends Cls {} class Cls {}", "Cls", "Cls is not an exception!");
		assertFault("model M; class A implements Cls {} class Cls {}", "Cls", "Cls is not an interface!");
		assertFault("model M; class A covers Exc {} exception Exc {}", "Exc", "Exc is not a class!");
		assertFault("model M; class A { void op() throws Cls; } class Cls {}", "Cls", "Cls is not an exception!");
	}

	@Test
	void cyclesInSupertypesOrCoveredClassesAreRefused() {
		// Both extends and covers cycles are reported at the declaration of the type named in the
		// message.
		assertFault("model M; class A extends B {} class B extends A {}", "class A", "Cycle in the supertypes or covered classes of A!");
		assertFault("model M; class A covers B {} class B covers A {}", "class A", "Cycle in the supertypes or covered classes of A!");
		assertFault("model M; interface I extends J {} interface J extends I {}", "interface I", "Cycle in the supertypes or covered classes of I!");
	}

	@Test
	void duplicateNamesAreRefused() {
		String twice = "model M; class A {} class A {}";
		// lastIndexOf points to the second declaration of A, which is where the fault is expected.
		assertFault(twice, twice.lastIndexOf("class A"), "Type name A is declared twice!");
		assertFault("model M; class A {} interface A {}", "interface A", "Type name A is declared twice!");
		// A string restriction shares the name space of types; this clash is reported at the
		// class.
		assertFault("model M; class Zip {} string Zip = \"x\";", "class Zip", "Type name Zip is declared twice!");
		assertFault("model M; part A { class A {} }", "A {", "Part A has the name of a type!");
		assertFault("model M; server Srv {}", "server", "A model with servers needs a server named Server!");
		assertFault("model M; class A { String s; Integer s; }", "Integer s", "Field s is declared twice in type A!");
		assertFault("model M; class A { void op(String p, Integer p); }", "Integer p", "Parameter p is declared twice in operation op!");
	}

	@Test
	void constructsTheGeneratedApplicationCannotHoldAreRefused() {
		assertFault("model M; class A { many String s; }", "many", "Set-valued field s must not be base-typed!");
		assertFault("model M; interface I { String s; }", "String s", "Interface I must not have fields!");
		assertFault("model M; class A { extern a.B b; }", "extern", "Field b must not have an extern type!");
		// A constructor parameter must be single-valued, so the set-valued field as is refused.
		assertFault("model M; class A { constructor many A as; }", "constructor", "Set-valued field as cannot be a constructor parameter!");
		assertFault("model M; class A { map A op(); }", "map", "Operation op must not have a map type!");
		// In a server, results and parameters must not use types the clients cannot know, such as
		// extern types or serverOnly classes.
		assertFault("model M; server Server { extern a.B op(); }", "extern", "Operation op must be internal: the clients do not know its type!");
		assertFault("model M; server Server { void op(S s); } serverOnly class S {}", "S s", "Operation op must be internal: the clients do not know the type of s!");
	}

	@Test
	void fieldsFitTheirHierarchiesAndSpecializeInheritedFields() throws Exception {
		assertFault("model M; class A { hierarchy(H) String s; }", "hierarchy", "Field s in a hierarchy must not be base-typed!");
		// The %s slot receives fields of S that redeclare the inherited b of type B and s of type
		// String.
		String inherited = "model M; class A { B b; String s; } class B {} class C {} class D extends B {} class S extends A { %s }";
		assertFault(inherited.formatted("C b;"), "C b", "Field b does not specialize the type of the inherited field!");
		// Turning the field set-valued also fails to specialize, even with the sub type D.
		assertFault(inherited.formatted("many D b;"), "many D b", "Field b does not specialize the type of the inherited field!");
		// Narrowing B to its sub class D and String to the restriction Zip both pass, although Zip
		// is declared after its use.
		check(inherited.formatted("D b; Zip s;") + " string Zip = \"x\";", false);
	}

	@Test
	void derivedPathsAreCheckedAlongTheirStepsAndAgainstTheirFields() throws Exception {
		String text = """
				model M;
				class A { %s B b; many B bs; String s; K k; }
				class B { String name; B get(B x); B twice(I x); B twice(J x); }
				interface I {} interface J {} class K extends B implements I, J {}
				""";
		assertFault(text.formatted("String d = b.nam;"), "nam;", "Field nam does not exist in type B!");
		assertFault(text.formatted("String d = s.x;"), "x;", "No path starting as base type!");
		assertFault(text.formatted("B d = b.name;"), "B d", "Path of derived field d does not match its type!");
		assertFault(text.formatted("B d = b.got(b);"), "got", "Operation got does not exist in type B!");
		// bs is set-valued and no get of B accepts it, so get is reported as not existing.
		assertFault(text.formatted("B d = b.get(bs);"), "get", "Operation get does not exist in type B!");
		// k fits both twice(I) and twice(J), so the call has no unique match.
		assertFault(text.formatted("B d = b.twice(k);"), "twice", "Operation twice is not unique in type B!");
		// A valid path chains two get calls. Its last step resolves to the first operation of B,
		// which is get.
		Model model = check(text.formatted("B d = b.get(k).get(b); many B e = bs;"), false);
		Field d = field(model.getType(new NameStructure("A")), "d");
		assertSame(model.getType(new NameStructure("B")).iteratorOnOperations().next(),
				((OperationApplication) d.getDerivedPath().getLastStep()).getDefinition());
	}

	@Test
	void parametersOutsideServersHaveNeitherPathsNorServerModifiers() {
		String text = "model M; class A { void op(%s); }";
		// Outside a server, preset and provider paths must be empty, and checked and PASSWORD are
		// refused at the parameter or modifier.
		assertFault(text.formatted("A a preset x"), "A a", "Preset path shall be empty!");
		assertFault(text.formatted("A a provider x"), "A a", "Provider path shall be empty!");
		assertFault(text.formatted("checked A a"), "checked", "Only server operation can be checked!");
		assertFault(text.formatted("PASSWORD String a"), "PASSWORD", "Only server operation can have modifier PASSWORD");
	}

	@Test
	void serverParametersHaveFittingModifiersAndPaths() throws Exception {
		String text = """
				model M;
				server Server { void op(%s); A a; many A as; }
				class A { B b; many B bs; String s; }
				class B { String name; B get(); }
				""";
		// The first parameter cannot be preset. Later presets must start at the first parameter,
		// yield the parameter's type and stay single-valued.
		assertFault(text.formatted("A x preset a"), "A x", "First parameter must not have preset path!");
		assertFault(text.formatted("PASSWORD Integer i"), "PASSWORD", "Only parameter of string type can have modifier PASSWORD!");
		assertFault(text.formatted("String t provider as"), "String t", "Provider pathes are allowed for non-base-typed parameters!");
		assertFault(text.formatted("A x, B y preset dependent z.b"), "B y", "Presets must start at first parameter!");
		assertFault(text.formatted("A x, String y preset dependent x.b"), "String y", "Preset has wrong type!");
		// x.bs yields many B for the single B y, and the conflict is reported at bs.
		assertFault(text.formatted("A x, B y preset dependent x.bs"), "bs", "Set-valued conflict!");
		assertFault(text.formatted("A x, String y preset as.s"), "as.s", "Field as is set-valued in type Server!");
		assertFault(text.formatted("A x, B y preset a.b.get()"), "get()", "Operation application not allowed!");
		// A dependent path must start at a single object-typed parameter, and t is a String.
		assertFault(text.formatted("String t, A y provider dependent t.b"), "t.b", "Parameter t is base- or set-valued in operation op!");
		assertFault(text.formatted("A x provider dependent q.b"), "q.b", "Parameter q not found!");
		// In the valid case, x is provided from the server's set as. y is preset from x.b and
		// provided from x.bs, both depending on x.
		Operation op = check(text.formatted("A x provider as, B y preset dependent x.b provider dependent x.bs"), false)
				.getType(ModelConstants.ServerName).iteratorOnOperations().next();
		assertTrue(op.getParameters().getParameter(new NameStructure("y")).getProviderPath().isDependent());
	}

	/**
	 * Looks up the field through ModelReading.field and returns the system type its declared type
	 * refers to.
	 */
	private static SystemType definition(Type type, String field) {
		return field(type, field).getType().getDefinition();
	}
}
