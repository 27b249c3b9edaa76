/*
 * Checks what completing a parsed and checked model adds to it: self and delegatee fields with
 * shadow classes for covering classes, wrapper, mapping and observer adapter classes for mapped
 * and observed fields, constructor parameters, provider operations and an error display for
 * servers, and an exception root, decoratee field and generated operations for exceptions and
 * decorators. Each test builds its model from text through ModelReading.complete. It then finds
 * classes with clss and operations with operation. The assertNull checks rely on both returning
 * null when nothing of that name was added.
 */
package model;

import static model.ModelReading.complete;
import static model.ModelReading.field;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import model.operation.Operation;
import selbeRex.GeneratorConstants;

class ModelCompletorTest {

	@Test
	void rootClassesGetThisAndCoveringClassesTheirDelegatees() throws Exception {
		// A covers B and C. B is abstract, so it needs a concrete shadow to delegate to, while C
		// is concrete. D extends C and so is not a root class.
		Model model = complete("model M; class A covers B, C {} abstract class B {} class C {} class D extends C {}", false);
		Class a = clss(model, "A");
		assertTrue(field(a, "This").isNoView());
		assertSame(a, field(a, "This").getType().getDefinition());
		// Only root classes get a This field, and D has a superclass.
		assertNull(field(clss(model, "D"), "This"));
		assertTrue(a.isSubTypeOf(model.getType(ModelConstants.AnythingInterfaceName)));
		// The shadow is named after the covered class with _Shadow appended.
		Class shadow = clss(model, "B_Shadow");
		assertTrue(shadow.isConcreteShadowForDelegation() && !shadow.isAbstract());
		assertSame(clss(model, "B"), shadow.getExtension().getDefinition());
		assertSame(shadow, clss(model, "B").getDelegateeClass());
		// A concrete covered class is its own delegatee, which is why no C_Shadow is made.
		assertSame(clss(model, "C"), clss(model, "C").getDelegateeClass());
		assertNull(clss(model, "C_Shadow"));
		for (String covered : new String[] {"B", "C"}) {
			// Delegatee fields are named by the lower-cased covered name plus $Delegatee, here
			// b$Delegatee and c$Delegatee.
			Field delegatee = field(a, covered.toLowerCase() + "$Delegatee");
			assertTrue(delegatee.isDelegateeField() && delegatee.isNoView());
			assertSame(clss(model, covered), delegatee.getType().getDefinition());
		}
	}

	@Test
	void mappedAndObservingFieldsGetTheirClasses() throws Exception {
		// The generated names in this test are the owner's name, the field's capitalised name and
		// a suffix: m gives AMMapping, b gives ABObserver and bs gives ABsObserver.
		Model model = complete("model M; class A { map Integer m; observe B b; observe many B bs; } class B {}", false);
		Class wrapper = clss(model, "IntegerWrapper");
		assertTrue(wrapper.isServerOnly());
		assertSame(IntegerType.getTheIntegerType(), field(wrapper, "value").getType().getDefinition());
		Field map = field(clss(model, "AMMapping"), "map");
		assertTrue(map.isMap());
		assertSame(wrapper, map.getType().getDefinition());
		Class adapter = clss(model, "ABObserver");
		assertTrue(adapter.isObserverAdapter() && adapter.isInternal());
		assertSame(clss(model, "B"), field(adapter, "observee").getType().getDefinition());
		// The observed field's type is replaced by its adapter, and the declared type B is kept as
		// the original type.
		Field b = field(clss(model, "A"), "b");
		assertSame(adapter, b.getType().getDefinition());
		assertSame(clss(model, "B"), b.getOriginalTypeBeforeObserverAdapter().getDefinition());
		Class manyAdapter = clss(model, "ABsObserver");
		// For observe many, the many multiplicity is carried by the adapter's observee field.
		assertTrue(field(manyAdapter, "observee").isMany());
		assertSame(manyAdapter, field(clss(model, "A"), "bs").getType().getDefinition());
	}

	@Test
	void serversGetUserPasswordProvidersAndWithTheErrorServiceTheErrors() throws Exception {
		// Sub extends Server and so is not a root server. The parameter a of op has the provider
		// path as.
		String text = "model M; server Server { many A as; void op(A a provider as); } server Sub extends Server {} class A {}";
		Model model = complete(text, false);
		Class server = clss(model, "Server");
		assertTrue(field(server, "user").isParameterInConstructor() && field(server, "password").isParameterInConstructor());
		// Only the root server gets user and password as constructor parameters.
		assertNull(field(clss(model, "Sub"), "user"));
		// Without the error service, neither the errors field nor the error display class is
		// added.
		assertNull(field(server, "errors"));
		assertNull(model.getClass(GeneratorConstants.ErrorDisplayName));
		Operation op = operation(server, new NameStructure("op"));
		// The provider's name is derived from op and its first parameter a. It returns many A
		// because the path as is a many A field.
		Operation provider = operation(server, Operation.generatePathProviderOperationName(op, op.getParameters().iterator().next()));
		assertTrue(provider.getType().isMany() && provider.isNoView());
		assertSame(clss(model, "A"), provider.getType().getDefinition());

		// The same text is completed again, now with the error service.
		model = complete(text, true);
		Class errorDisplay = model.getClass(GeneratorConstants.ErrorDisplayName);
		assertTrue(errorDisplay.isTransient());
		assertTrue(field(errorDisplay, GeneratorConstants.ErrorDisplayMessageFieldName.toString()).isParameterInConstructor());
		Field errors = field(clss(model, "Server"), "errors");
		assertTrue(errors.isMany() && errors.isTransient());
		assertSame(errorDisplay, errors.getType().getDefinition());
		// A model without a server gets no error display, even with the error service.
		assertNull(complete("model M; class A {}", true).getClass(GeneratorConstants.ErrorDisplayName));
	}

	@Test
	void exceptionsGetTheirRootAndDecoratorsDerivedAndPreInitializedFieldsWhatTheirCodeCalls() throws Exception {
		// E has no superclass and F extends E. Decorator D has a field s derived from t and a
		// preInitialize field t.
		Model model = complete("model M; exception E {} exception F extends E {} decorator class D { String s = t; preInitialize String t; }", false);
		// E and the built-in CycleException both get UserException as superclass, while F keeps E.
		Class root = clss(model, "UserException");
		assertSame(root, clss(model, "E").getExtension().getDefinition());
		assertSame(root, clss(model, "CycleException").getExtension().getDefinition());
		assertSame(clss(model, "E"), clss(model, "F").getExtension().getDefinition());
		Class decorator = clss(model, "D");
		assertSame(model.getType(ModelConstants.DecorateeInterfaceName), field(decorator, "decoratee").getType().getDefinition());
		// The derived field s becomes transient and gets a String getter getS.
		assertTrue(field(decorator, "s").isTransient());
		assertSame(StringType.getTheStringType(), operation(decorator, new NameStructure("getS")).getType().getDefinition());
		// The preInitialize field t gets an operation named by generatePreInitializeOperationName.
		assertTrue(operation(decorator, Operation.generatePreInitializeOperationName(new NameStructure("t"))) != null);
	}

	private static Class clss(Model model, String name) {
		return model.getClass(new NameStructure(name));
	}

	/**
	 * Searches the operations in order, comparing names with equals, and returns null when no
	 * operation has the name.
	 */
	private static Operation operation(Type type, NameStructure name) {
		for (var operations = type.iteratorOnOperations(); operations.hasNext();) {
			Operation current = operations.next();
			if (current.getName().equals(name)) {
				return current;
			}
		}
		return null;
	}
}
