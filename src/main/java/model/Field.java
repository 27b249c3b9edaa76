package model;

import java.io.File;
import java.util.Vector;

import model.expression.SequenceExpression;

/**
 * A field of a type. The parser gives its modifiers, name, type (with the multiplicity: many, map, observe many)
 * and hierarchies, and the path of a derived field; the model completion adds the specialization family,
 * the decorator type and the observer adapter type.
 */
public class Field extends InTypeObject implements ParameterOrField {

	private final Modifier modifier;

	private TypeReference type;

	private final HierarchyReferenceList hierarchies;

	private Type containingType;

	private SequenceExpression derivedPath;

	private TypeReference decoratorType;

	private TypeReference originalTypeBeforeObserverAdapter;

	/** The most general field of the specialization family, or null if the field has none. */
	private Field generalization;

	/** At the most general field: the fields of its family, itself included. */
	private final Vector<Field> specializations = new Vector<Field>();

	public Field(Modifier modifier, NameStructure name, int startPosition, int endPosition, File file,
			TypeReference type, HierarchyReferenceList hierarchies) {
		super(name, startPosition, endPosition, file);
		this.modifier = modifier;
		this.type = type;
		this.hierarchies = hierarchies;
	}

	public Field(Modifier modifier, NameStructure name, TypeReference type, HierarchyReferenceList hierarchies) {
		this(modifier, name, 0, 0, null, type, hierarchies);
	}

	@Override
	public void adaptToInsert(int offset, int length, File file) {
		super.adaptToInsert(offset, length, file);
		type.adaptToInsert(offset, length, file);
	}

	@Override
	public void adaptToRemove(int offset, int length, File file) {
		super.adaptToRemove(offset, length, file);
		type.adaptToRemove(offset, length, file);
	}

	@Override
	public <T> T accept(ParameterOrFieldVisitor<T> visitor) {
		return visitor.handleField(this);
	}

	public Modifier getModifier() {
		return modifier;
	}

	@Override
	public TypeReference getType() {
		return type;
	}

	public HierarchyReferenceList getHierarchies() {
		return hierarchies;
	}

	public Type getContainingType() {
		return containingType;
	}

	public void setContainingType(Type containingType) {
		this.containingType = containingType;
	}

	public SequenceExpression getDerivedPath() {
		return derivedPath;
	}

	public void setDerivedPath(SequenceExpression derivedPath) {
		this.derivedPath = derivedPath;
	}

	public boolean isDerived() {
		return derivedPath != null;
	}

	/** The type as the client sees it: a string for a field shown as string, the observed type for an observer. */
	public TypeReference getClientType() {
		return isClientAsString() ? new StringTypeReference() : getOriginalTypeBeforeObserverAdapter();
	}

	public TypeReference getDecoratorType() {
		return decoratorType;
	}

	public void setDecoratorType(TypeReference decoratorType) {
		this.decoratorType = decoratorType;
	}

	public boolean isDecorator() {
		return decoratorType != null;
	}

	/** The model completion gives an observer field the type of its observer adapter; the written type stays available. */
	public void setObserverAdapterType(TypeReference adapterType) {
		originalTypeBeforeObserverAdapter = type;
		type = adapterType;
	}

	public TypeReference getOriginalTypeBeforeObserverAdapter() {
		return originalTypeBeforeObserverAdapter == null ? type : originalTypeBeforeObserverAdapter;
	}

	/** Makes the field a member of the specialization family of generalization (the family's most general field, maybe this one). */
	public void setGeneralization(Field generalization) {
		this.generalization = generalization;
		generalization.specializations.add(this);
	}

	public Field getGeneralization() {
		return generalization;
	}

	public boolean isSpecializable() {
		return generalization != null;
	}

	public boolean isSpecializationRoot() {
		return generalization == this;
	}

	/** The field of this field's specialization family that holds for objects of type: the one in type or its nearest supertype. */
	public Field getFieldForSpecializedField(Type type) {
		if (!isSpecializable()) {
			return this;
		}
		Field result = generalization;
		for (Field current : generalization.specializations) {
			if (type.isSubTypeOf(current.getContainingType()) && current.getContainingType().isSubTypeOf(result.getContainingType())) {
				result = current;
			}
		}
		return result;
	}

	public SystemType getTypeForSpecializedField(model.Class clss) {
		return getFieldForSpecializedField(clss).getType().getDefinition();
	}

	/** The name of the private field through which objects of field's type reach the objects that hold them in field. */
	public NameStructure generatePrivateInverseFieldName(Field field) {
		return field.getName().concat(new NameStructure("$$")).concat(field.getContainingType().getName());
	}

	public boolean isThis() {
		return getName().equals(ModelConstants.THISFieldName);
	}

	public boolean isServerOnly() {
		return type.isServerOnly();
	}

	public boolean isMany() {
		return type.isMany();
	}

	public boolean isMap() {
		return type.isMap();
	}

	public boolean isMapped() {
		return type.isMap() && type.isBaseTypeReference();
	}

	public boolean isNotMapOrMany() {
		return type.isNotManyOrMap();
	}

	public boolean isClientMany() {
		return getClientType().isClientMany();
	}

	/** A derived field is transient: the database does not keep it. */
	public boolean isTransient() {
		return modifier.has(Modifier.Transient) || isDerived();
	}

	public boolean isFinal() {
		return modifier.has(Modifier.Final);
	}

	public boolean isSorted() {
		return modifier.has(Modifier.Sorted);
	}

	public boolean isSymmetric() {
		return modifier.has(Modifier.Symmetric);
	}

	public boolean isIndexed() {
		return modifier.has(Modifier.Indexed);
	}

	public boolean isOneToOne() {
		return modifier.has(Modifier.OneToOne);
	}

	public boolean isNoView() {
		return modifier.has(Modifier.NoView);
	}

	public boolean isSkipView() {
		return modifier.has(Modifier.SkipView);
	}

	public boolean isClientAsString() {
		return modifier.has(Modifier.ClientAsString);
	}

	public boolean isPreInitialize() {
		return modifier.has(Modifier.PreInitialize);
	}

	public boolean isParameterInConstructor() {
		return modifier.has(Modifier.ParameterInConstructor);
	}

	public boolean isObserver() {
		return modifier.has(Modifier.Observer);
	}

	public boolean isDelegateeField() {
		return modifier.has(Modifier.DelegateeField);
	}
}
