/*
 * The created, deleted and unchanged states carry no data, so each is one shared instance. A
 * changed operation needs its own OperationChanged object holding the old version, which is why
 * the visitor has a separate handler that receives that object.
 */
package modelChanges;

/**
 * How an operation differs from its version in an earlier model.
 */
public interface OperationEditStatus {

	OperationEditStatus Created = new OperationEditStatus() {
		public void accept(OperationEditStatusVisitor visitor) {
			visitor.handleCreated();
		}
	};

	OperationEditStatus Deleted = new OperationEditStatus() {
		public void accept(OperationEditStatusVisitor visitor) {
			visitor.handleDeleted();
		}
	};

	OperationEditStatus Unchanged = new OperationEditStatus() {
		public void accept(OperationEditStatusVisitor visitor) {
			visitor.handleUnchanged();
		}
	};

	void accept(OperationEditStatusVisitor visitor);
}
