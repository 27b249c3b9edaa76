package modelChanges;

import model.operation.Operation;

/**
 * The operation's signature has been changed; the old version is kept
 * to find the operation's old method and comment.
 */
public class OperationChanged implements OperationEditStatus {

	private Operation oldVersion;

	public OperationChanged(Operation oldVersion) {
		this.oldVersion = oldVersion;
	}

	public Operation getOldVersion() {
		return oldVersion;
	}

	public void accept(OperationEditStatusVisitor visitor) {
		visitor.handleOperationChanged(this);
	}
}
