package model;

/** The type of a field that observes many objects (observe many/map): one observer that the client sees as the many. */
public class ObserveManyReference extends UserTypeReference {

	private final UserTypeReferenceAbstractMany manyReference;

	public ObserveManyReference(UserTypeReferenceAbstractMany manyReference) {
		super(manyReference.getName(), manyReference.getStartPosition(), manyReference.getEndPosition(), manyReference.getFile(), false);
		this.manyReference = manyReference;
	}

	public UserTypeReferenceAbstractMany getManyReference() {
		return manyReference;
	}

	@Override
	public SystemType getDefinition() {
		return manyReference.getDefinition();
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
