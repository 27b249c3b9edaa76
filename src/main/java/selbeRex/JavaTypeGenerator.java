package selbeRex;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.NameStructure;
import model.ObserveManyReference;
import model.ResultTypeReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;

/**
 * Generates the Java type of a parameter, a result or a field: the abstract name of the referenced type,
 * the search list of its type for a many on the server and a vector of its view type in the view.
 */
public class JavaTypeGenerator implements ResultTypeReferenceVisitor {

	private ResultTypeReference type;
	protected boolean forPersistence;
	protected NameStructure result;

	public JavaTypeGenerator(ResultTypeReference type) {
		this.type = type;
	}

	public NameStructure generate(boolean forPersistence) {
		this.forPersistence = forPersistence;
		if (type.isExtern()) {
			return type.getName();
		}
		type.accept(this);
		return result;
	}

	private void handleSingle(ResultTypeReference reference) {
		result = JavaTypesGenerator.generateAbstractName(reference.getDefinition(), forPersistence);
	}

	public void handleIntegerTypeReference(IntegerTypeReference reference) {
		handleSingle(reference);
	}

	public void handleFractionTypeReference(FractionTypeReference reference) {
		handleSingle(reference);
	}

	public void handleStringTypeReference(StringTypeReference reference) {
		handleSingle(reference);
	}

	public void handleTextTypeReference(TextTypeReference reference) {
		handleSingle(reference);
	}

	public void handleDateTypeReference(DateTypeReference reference) {
		handleSingle(reference);
	}

	public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
		handleSingle(reference);
	}

	public void handleUserTypeReference(UserTypeReference reference) {
		handleSingle(reference);
	}

	/** On the server the observer is one object, the view sees the observed many. */
	public void handleObserveManyReference(ObserveManyReference reference) {
		if (forPersistence) {
			handleSingle(reference);
		} else {
			result = JavaTypesGenerator.generateViewManyTypeNameGeneric(reference.getManyReference());
		}
	}

	public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
		result = forPersistence ? JavaTypesGenerator.generateSearchListName(reference.getDefinition())
				: JavaTypesGenerator.generateViewManyTypeNameGeneric(reference);
	}

	public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
		throw new Error("Map types are not allowed as operation parameter types or return types");
	}

	public void handleVoidTypeReference(VoidTypeReference reference) {
		result = JavaFacadeGenerator.JavaVoid;
	}
}
