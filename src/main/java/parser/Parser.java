/*
 * A recursive descent parser turns the comment-free token stream into model objects, each
 * recording its file and its start and end positions for error messages. parse reads the header
 * and then loops over parts, string restrictions and types until the end token. parseType and
 * parseMember first gather leading modifiers and only afterwards learn whether they are building a
 * class or interface, or a field or operation, so misplaced modifiers are rejected after the fact.
 * All reading goes through current, skip and take on one shared cursor; end reports the end of the
 * last consumed token, so it must be called right after the token it measures.
 */
package parser;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import model.ClassReference;
import model.ClassReferenceList;
import model.ExceptionClass;
import model.Field;
import model.Hierarchy;
import model.HierarchyReferenceList;
import model.Interface;
import model.InterfaceReference;
import model.InterfaceReferenceList;
import model.Model;
import model.Modifier;
import model.NameStructure;
import model.ObserveManyReference;
import model.OperationApplication;
import model.Part;
import model.ResultTypeReference;
import model.Server;
import model.StepProduct;
import model.StringTypeRestriction;
import model.Type;
import model.TypeModifier;
import model.TypeReference;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;
import model.expression.AttributeSelection;
import model.expression.SequenceExpression;
import model.operation.Operation;
import model.operation.Parameter;
import model.operation.ParameterList;
import scanner.Token;
import selbeRex.GeneratorException;

/**
 * Builds the model from the tokens of a model file (the .goja language, see the README):
 * every object with its position in the file; references are left to the Checker by name.
 */
public class Parser {

	/**
	 * Field-only keywords mapped to their Modifier flags; parseMember uses the key set to
	 * recognize a keyword and the value to record it, except for "indexed" followed by a
	 * parenthesized name.
	 */
	private static final Map<String, Integer> FieldModifiers = new HashMap<String, Integer>();
	static {
		FieldModifiers.put("transient", Modifier.Transient);
		FieldModifiers.put("final", Modifier.Final);
		FieldModifiers.put("sorted", Modifier.Sorted);
		FieldModifiers.put("symmetric", Modifier.Symmetric);
		FieldModifiers.put("indexed", Modifier.Indexed);
		FieldModifiers.put("oneToOne", Modifier.OneToOne);
		FieldModifiers.put("skipView", Modifier.SkipView);
		FieldModifiers.put("asString", Modifier.ClientAsString);
		FieldModifiers.put("preInitialize", Modifier.PreInitialize);
		FieldModifiers.put("constructor", Modifier.ParameterInConstructor);
	}

	/**
	 * Keywords allowed only before operations. "generic" also takes a string argument, which
	 * setGeneric applies instead of setOperationModifier. "noView", valid for both fields and
	 * operations, is handled separately.
	 */
	private static final List<String> OperationModifiers = Arrays.asList("internal", "event", "database", "noPersistenceException", "generic");

	private final ParserTokenStream tokens;

	private final File file;

	public Parser(ParserTokenStream tokens, File file) {
		this.tokens = tokens;
		this.file = file;
	}

	/** model ::= "model" Name ";" { "part" Name "{" { type } "}" | restriction | type } */
	public Model parse(Model model) throws GeneratorException {
		model.setFile(file);
		take(current().isKeyword("model"), "'model'");
		model.setName(nameOf(name()));
		take(current().isSemicolonSymbolToken(), "';'");
		// The stream keeps returning the end token once it is reached, so this loop ends. A branch
		// that cannot consume a token fails in take.
		while (!current().isEndToken()) {
			if (skip("part")) {
				Token name = name();
				Part part = new Part(nameOf(name), name.getPosition(), name.getEndPosition(), file);
				take(current().isOpenBraceSymbolToken(), "'{'");
				// The part ends when "}" is consumed. An unclosed part reaches the end token
				// inside parseType, where take reports the error.
				while (!skip(current().isCloseBraceSymbolToken())) {
					parseType(model).setPart(part);
				}
			} else if (skip("string")) {
				NameStructure name = nameOf(name());
				take(current().isEqualsSymbolToken(), "'='");
				model.addRestriction(new StringTypeRestriction(name, take(current().isStringToken(), "String").getContents()));
				take(current().isSemicolonSymbolToken(), "';'");
			} else {
				parseType(model);
			}
		}
		return model;
	}

	/**
	 * type ::= { "abstract" | "singleton" | "transient" | "decorator" | "serverOnly" | "hierarchy" | "generic" "(" String ")" }
	 *          ( "interface" Name [ "extends" typeName { "," typeName } ]
	 *          | ( "class" | "server" | "exception" ) Name [ "extends" Name ] [ "implements" typeName { "," typeName } ]
	 *            [ "covers" Name { "," Name } ] )
	 *          "{" { member } "}"
	 */
	private Type parseType(Model model) throws GeneratorException {
		// The start is the declaration's first token, a modifier or the kind keyword; a
		// duplicate-name error points there.
		TypeModifier modifier = new TypeModifier(current().getPosition());
		Token interfaceOnly = null;
		boolean hierarchy = false;
		String generic = null;
		while (true) {
			// Captured before skip consumes it, so each modifier records its own position.
			// Modifiers may come in any order and may repeat; a repeat overwrites the stored
			// position.
			Token current = current();
			if (skip("abstract")) {
				modifier.setAbstract(current.getPosition());
			} else if (skip("singleton")) {
				modifier.setSingleton(current.getPosition());
			} else if (skip("transient")) {
				modifier.setTransient(current.getPosition());
			} else if (skip("decorator")) {
				modifier.setDecorator(current.getPosition());
			} else if (skip("serverOnly")) {
				// serverOnly records the declaration start, not the keyword's position.
				modifier.setServerOnly();
			} else if (skip("hierarchy")) {
				// Remembers the last interface-only keyword, so that a class, server or exception
				// kind found later can be rejected with an error pointing at that keyword.
				interfaceOnly = current;
				hierarchy = true;
			} else if (skip("generic")) {
				interfaceOnly = current;
				generic = stringArgument();
			} else {
				break;
			}
		}
		Type result;
		if (skip("interface")) {
			Token name = typeName(model, modifier);
			InterfaceReferenceList extensions = new InterfaceReferenceList();
			if (skip("extends")) {
				parseInterfaceReferences(extensions);
			}
			Interface interfce = new Interface(modifier, nameOf(name), name.getEndPosition(), file, extensions);
			if (hierarchy) {
				interfce.setHierarchy();
			}
			// generic stays null when no "generic" modifier was written.
			interfce.setGeneric(generic);
			model.addInterface(interfce);
			result = interfce;
		} else {
			// The interface branch has already been ruled out. Any other token here fails the
			// parse with a message that still lists "interface" among the expected words.
			Token kind = take(current().isKeyword("class") || current().isKeyword("server") || current().isKeyword("exception"),
					"'class', 'server', 'exception' or 'interface'");
			// Checked only after the kind keyword has been consumed. The error points at the
			// offending modifier, not at the kind.
			if (interfaceOnly != null) {
				throw error(interfaceOnly, "'" + interfaceOnly + "' is only for interfaces!");
			}
			Token name = typeName(model, modifier);
			// A class extends at most one class, written as a plain name with no extern form,
			// unlike interface references.
			ClassReference extension = skip("extends") ? classReference() : null;
			InterfaceReferenceList implementations = new InterfaceReferenceList();
			if (skip("implements")) {
				parseInterfaceReferences(implementations);
			}
			ClassReferenceList covered = new ClassReferenceList();
			if (skip("covers")) {
				do {
					covered.add(classReference());
				} while (skip(current().isCommaSymbolToken()));
			}
			// take above ensures kind is one of the three keywords, so the last branch means
			// "exception".
			model.Class clss = kind.isKeyword("class")
					? new model.Class(modifier, nameOf(name), name.getEndPosition(), file, extension, implementations, covered)
					: kind.isKeyword("server")
					? new Server(modifier, nameOf(name), name.getEndPosition(), file, extension, implementations, covered)
					: new ExceptionClass(modifier, nameOf(name), name.getEndPosition(), file, extension, implementations, covered);
			model.addClass(clss);
			result = clss;
		}
		take(current().isOpenBraceSymbolToken(), "'{'");
		while (!skip(current().isCloseBraceSymbolToken())) {
			parseMember(result);
		}
		// end() is the "}" just consumed, so the type spans from its first token to its closing
		// brace.
		result.setEndPosition(end());
		return result;
	}

	/** The name of a new type; another type of that name would replace it in the model. */
	private Token typeName(Model model, TypeModifier modifier) throws GeneratorException {
		Token result = name();
		// Only types added earlier are found, so the second declaration of a name is reported, at
		// its own declaration start.
		if (model.getType(nameOf(result)) != null) {
			throw new GeneratorException("Type name " + result + " is declared twice!", file, modifier.getStartPosition());
		}
		return result;
	}

	private void parseInterfaceReferences(InterfaceReferenceList result) throws GeneratorException {
		do {
			// The start is taken before "extern" so the span includes that keyword, and end()
			// after typeName covers the last part of a dotted extern name.
			int start = current().getPosition();
			boolean extern = skip("extern");
			result.add(new InterfaceReference(typeName(extern), start, end(), file, extern));
		} while (skip(current().isCommaSymbolToken()));
	}

	private ClassReference classReference() throws GeneratorException {
		Token name = name();
		return new ClassReference(nameOf(name), name.getPosition(), name.getEndPosition(), file);
	}

	/**
	 * member ::= { modifier } ( "void" | [ "observe" ] typeReference ) Name
	 *            ( [ "=" path ] ";"                                                      (field)
	 *            | "(" [ parameter { "," parameter } ] ")" [ "throws" typeName { "," typeName } ] ";" )   (operation)
	 * modifier ::= "noView" | "hierarchy" "(" Name { "," Name } ")" | "indexed" [ "(" Name ")" ] | FieldModifiers | OperationModifiers
	 * ("generic" "(" String ")"); observe, hierarchy and field modifiers only for fields, operation modifiers only for operations
	 */
	private void parseMember(Type type) throws GeneratorException {
		// A member's span starts at its first modifier, not at its type.
		int start = current().getPosition();
		Modifier modifier = new Modifier(0);
		HierarchyReferenceList hierarchies = new HierarchyReferenceList();
		Vector<Token> operationModifiers = new Vector<Token>();
		Token fieldOnly = null;
		String generic = null;
		while (true) {
			Token current = current();
			// noView is valid for both member forms, so it is stored both as a field flag and as a
			// pending operation modifier. The field check further down lets it through.
			if (skip("noView")) {
				modifier.add(Modifier.NoView);
				operationModifiers.add(current);
			} else if (skip("hierarchy")) {
				fieldOnly = current;
				take(current().isOpenParenthesisSymbolToken(), "'('");
				do {
					Token name = name();
					hierarchies.add(new Hierarchy(nameOf(name), name.getPosition(), name.getEndPosition(), file));
				} while (skip(current().isCommaSymbolToken()));
				take(current().isCloseParenthesisSymbolToken(), "')'");
			} else if (isKeywordIn(current, FieldModifiers.keySet())) {
				tokens.next();
				fieldOnly = current;
				// "indexed(Name)" records the flag with a name; a bare "indexed" takes the map's
				// value like the other field modifiers.
				if (current.isKeyword("indexed") && skip(current().isOpenParenthesisSymbolToken())) {
					modifier.add(Modifier.Indexed, nameOf(name()));
					take(current().isCloseParenthesisSymbolToken(), "')'");
				} else {
					modifier.add(FieldModifiers.get(current.getContents()));
				}
			} else if (isKeywordIn(current, OperationModifiers)) {
				tokens.next();
				operationModifiers.add(current);
				if (current.isKeyword("generic")) {
					generic = stringArgument();
				}
			} else {
				break;
			}
		}
		// tokens.next returns the consumed token, which gives a non-null marker for the operation
		// check below.
		Token observe = current().isKeyword("observe") ? tokens.next() : null;
		// Kept so that a void field is reported at the start of its type.
		Token typeStart = current();
		ResultTypeReference resultType = skip("void") ? new VoidTypeReference() : parseTypeReference();
		Token name = name();
		// Only the token after the name decides the form: "(" makes an operation, anything else a
		// field.
		if (current().isOpenParenthesisSymbolToken()) {
			// fieldOnly holds the last field-only modifier, so the error names that one; observe
			// is named only when no field-only modifier was written.
			if (fieldOnly != null || observe != null) {
				Token wrong = fieldOnly != null ? fieldOnly : observe;
				throw error(wrong, "'" + wrong + "' is not allowed for operations!");
			}
			Operation operation = new Operation(nameOf(name), start, name.getEndPosition(), file, resultType, parseParameters());
			if (skip("throws")) {
				do {
					// Thrown exceptions use plain or extern names only; many and map are not
					// accepted here.
					operation.addThrownException(typeReference());
				} while (skip(current().isCommaSymbolToken()));
			}
			take(current().isSemicolonSymbolToken(), "';'");
			operation.setEndPosition(end());
			// Modifiers are applied after construction, in the order they were written.
			for (Token current : operationModifiers) {
				setOperationModifier(operation, current.getContents());
			}
			operation.setGeneric(generic);
			type.addOperation(operation);
		} else {
			// For a field, every operation modifier except noView is an error; the first one
			// written is reported.
			for (Token current : operationModifiers) {
				if (!current.isKeyword("noView")) {
					throw error(current, "'" + current + "' is not allowed for fields!");
				}
			}
			if (resultType.isVoidTypeReference()) {
				throw error(typeStart, "A field cannot be void!");
			}
			// The cast holds because void is excluded above and parseTypeReference returns only
			// TypeReference values.
			TypeReference fieldType = (TypeReference) resultType;
			if (observe != null) {
				modifier.add(Modifier.Observer);
				// Only many or map types are wrapped; an observed single reference keeps its type
				// and is marked by the Observer flag alone.
				if (fieldType.isManyOrMap()) {
					fieldType = new ObserveManyReference((UserTypeReferenceAbstractMany) fieldType);
				}
			}
			SequenceExpression derivedPath = skip(current().isEqualsSymbolToken()) ? parsePath(false) : null;
			take(current().isSemicolonSymbolToken(), "';'");
			// The field spans from its first modifier to the ";" just consumed.
			Field field = new Field(modifier, nameOf(name), start, end(), file, fieldType, hierarchies);
			field.setDerivedPath(derivedPath);
			type.addField(field);
		}
	}

	/**
	 * The token must match both a listed word and the token's own isKeyword test for that text.
	 */
	private static boolean isKeywordIn(Token token, Collection<String> keywords) {
		return keywords.contains(token.getContents()) && token.isKeyword(token.getContents());
	}

	/**
	 * "generic" has no case here and changes nothing; its string is applied through setGeneric.
	 */
	private static void setOperationModifier(Operation operation, String modifier) {
		switch (modifier) {
		case "noView":
			operation.setNoView();
			break;
		case "internal":
			operation.setInternal();
			break;
		case "event":
			operation.setEvent();
			break;
		case "database":
			operation.setDatabaseOperation();
			break;
		case "noPersistenceException":
			operation.setWithoutProxiAndPersistenceException();
			break;
		}
	}

	/** parameter ::= { "final" | "checked" | "PASSWORD" } typeReference Name [ "preset" path ] [ "provider" path ] */
	private ParameterList parseParameters() throws GeneratorException {
		Token open = take(current().isOpenParenthesisSymbolToken(), "'('");
		ParameterList result = new ParameterList(open.getPosition(), open.getEndPosition(), file);
		// A ")" right after "(" means an empty list, and no parameter is parsed.
		if (!current().isCloseParenthesisSymbolToken()) {
			do {
				int start = current().getPosition();
				boolean finalParameter = false;
				boolean checked = false;
				boolean password = false;
				// The flags may come in any order and may repeat.
				while (true) {
					if (skip("final")) {
						finalParameter = true;
					} else if (skip("checked")) {
						checked = true;
					} else if (skip("PASSWORD")) {
						password = true;
					} else {
						break;
					}
				}
				TypeReference type = parseTypeReference();
				NameStructure name = nameOf(name());
				// skip("dependent") runs as the argument, before parsePath reads the path. preset
				// must come before provider. An absent path gives an empty non-dependent sequence,
				// so a parameter never holds null here.
				SequenceExpression preset = skip("preset") ? parsePath(skip("dependent")) : new SequenceExpression(false);
				SequenceExpression provider = skip("provider") ? parsePath(skip("dependent")) : new SequenceExpression(false);
				Parameter parameter = new Parameter(name, start, end(), file, type, preset, provider);
				parameter.setFinal(finalParameter);
				parameter.setChecked(checked);
				parameter.setPassword(password);
				result.add(parameter);
			} while (skip(current().isCommaSymbolToken()));
		}
		take(current().isCloseParenthesisSymbolToken(), "')'");
		result.setEndPosition(end());
		return result;
	}

	/** typeReference ::= ( "many" | "map" ) Name | typeName */
	private TypeReference parseTypeReference() throws GeneratorException {
		// The start is taken before "many" or "map" so the span includes it. Both are followed by
		// a plain name only, never an extern one.
		int start = current().getPosition();
		if (skip("many")) {
			return new UserTypeReferenceMany(nameOf(name()), start, end(), file);
		}
		if (skip("map")) {
			return new UserTypeReferenceMap(nameOf(name()), start, end(), file);
		}
		return typeReference();
	}

	private UserTypeReference typeReference() throws GeneratorException {
		int start = current().getPosition();
		boolean extern = skip("extern");
		return new UserTypeReference(typeName(extern), start, end(), file, extern);
	}

	/** typeName ::= Name | "extern" Name { "." Name }  (the Java type of that qualified name) */
	private NameStructure typeName(boolean extern) throws GeneratorException {
		// Dots are joined only for extern names: "extern java.util.Date" gives "java.util.Date",
		// while a plain name stops at its first identifier.
		String result = name().getContents();
		while (extern && skip(current().isDotSymbolToken())) {
			result += "." + name().getContents();
		}
		return new NameStructure(result);
	}

	/**
	 * path ::= [ "dependent" ] step { "." step }, where step ::= Name [ "(" [ path { "," path } ] ")" ].
	 * A dependent path (preset or provider) starts at a parameter of its operation.
	 */
	private SequenceExpression parsePath(boolean dependent) throws GeneratorException {
		// Each step is an attribute selection, or an operation application when "(" follows its
		// name. Arguments are whole paths parsed recursively and are never dependent. Example:
		// a.b(c.d, e).f gives three steps, the middle one with two argument paths.
		SequenceExpression result = new SequenceExpression(dependent);
		do {
			Token name = name();
			if (current().isOpenParenthesisSymbolToken()) {
				// The argument list's position is that of the "(" consumed here.
				StepProduct arguments = new StepProduct(tokens.next().getPosition(), file);
				if (!current().isCloseParenthesisSymbolToken()) {
					do {
						arguments.add(parsePath(false));
					} while (skip(current().isCommaSymbolToken()));
				}
				take(current().isCloseParenthesisSymbolToken(), "')'");
				OperationApplication step = new OperationApplication(nameOf(name), name.getPosition(), end(), file);
				step.setArguments(arguments);
				result.add(step);
			} else {
				result.add(new AttributeSelection(nameOf(name), name.getPosition(), file));
			}
		} while (skip(current().isDotSymbolToken()));
		return result;
	}

	/**
	 * Reads ( String ) and returns the string token's contents.
	 */
	private String stringArgument() throws GeneratorException {
		take(current().isOpenParenthesisSymbolToken(), "'('");
		String result = take(current().isStringToken(), "String").getContents();
		take(current().isCloseParenthesisSymbolToken(), "')'");
		return result;
	}

	private Token current() {
		return tokens.current();
	}

	/** The end position of the last consumed token. */
	private int end() {
		// Needs at least one consumed token, since it reads the token before the cursor; every
		// caller here calls it right after a take or skip.
		return tokens.previous().getEndPosition();
	}

	private Token name() throws GeneratorException {
		return take(current().isIdentifierToken(), "Name");
	}

	private static NameStructure nameOf(Token token) {
		return new NameStructure(token.getContents());
	}

	/** Consumes the current token if it is the keyword. */
	private boolean skip(String keyword) {
		return skip(current().isKeyword(keyword));
	}

	/** Consumes the current token if found. */
	private boolean skip(boolean found) {
		// The cursor moves only when found is true; a false value leaves the stream unchanged.
		if (found) {
			tokens.next();
		}
		return found;
	}

	private Token take(boolean found, String expected) throws GeneratorException {
		// On a mismatch the error is placed at the current token and quotes its string form after
		// the expected text; on success the matched token is consumed and returned.
		if (!found) {
			throw error(current(), expected + " expected instead of '" + current() + "'!");
		}
		return tokens.next();
	}

	private GeneratorException error(Token token, String message) {
		return new GeneratorException(message, file, token.getPosition());
	}

}
