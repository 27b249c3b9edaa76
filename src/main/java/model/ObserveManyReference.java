package model;

/**
 * The type of a field that observes many objects (observe many/map): one observer that the client sees as the many.
 * The model completion makes it refer to the observer adapter, which the server holds.
 */
public class ObserveManyReference extends UserTypeReference {

	private final UserTypeReferenceAbstractMany manyReference;

	private Class adapter;

	public ObserveManyReference(UserTypeReferenceAbstractMany manyReference) {
		super(manyReference.getName(), manyReference.getStartPosition(), manyReference.getEndPosition(), manyReference.getFile(), false);
		this.manyReference = manyReference;
	}

	public ObserveManyReference(UserTypeReferenceAbstractMany manyReference, Class adapter) {
		this(manyReference);
		this.adapter = adapter;
	}

	public UserTypeReferenceAbstractMany getManyReference() {
		return manyReference;
	}

	@Override
	public SystemType getDefinition() {
		return adapter == null ? manyReference.getDefinition() : adapter;
	}

	@Override
	public void setDefinition(SystemType definition) {
		manyReference.setDefinition(definition);
	}

	@Override
	public boolean isClientMany() {
		return true;
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleObserveManyReference(this);
	}
}
