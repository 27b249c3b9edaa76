package selbeRex;

import model.Field;
import model.NameStructure;
import model.TypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/**
 * Generates the Java type of a field as declared in its class (forDeclaration) or as its getter and setter show it:
 * the getter of a decorator field gives the decorator type. On the server a stored many or map field is held by the
 * many proxi of its class and field, a derived one or one of an exception is a search list; the view holds a vector.
 */
public class JavaFieldTypeGenerator extends JavaTypeGenerator {

	private Field field;
	private boolean persistent;

	public JavaFieldTypeGenerator(Field field, boolean forPersistence, boolean forDeclaration) {
		super(selectType(field, forPersistence, forDeclaration));
		this.field = field;
		this.persistent = forPersistence;
	}

	private static TypeReference selectType(Field field, boolean forPersistence, boolean forDeclaration) {
		if (!forDeclaration && field.isDecorator()) {
			return field.getDecoratorType();
		}
		return forPersistence ? field.getType() : field.getClientType();
	}

	public NameStructure generate() {
		return generate(persistent);
	}

	private void handleManyOrMap(UserTypeReferenceAbstractMany reference) {
		if (!forPersistence) {
			result = JavaTypesGenerator.generateViewManyTypeNameGeneric(reference);
		} else if (field.isDerived() || field.getContainingType().isException()) {
			result = JavaTypesGenerator.generateSearchListName(reference.getDefinition());
		} else {
			result = JavaTypesGenerator.generateManyProxiName(field.getContainingType().getName(), field.getName());
		}
	}

	@Override
	public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
		handleManyOrMap(reference);
	}

	@Override
	public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
		handleManyOrMap(map);
	}
}
