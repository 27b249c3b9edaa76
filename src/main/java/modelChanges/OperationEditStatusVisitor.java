/*
 * One handler per edit status; only the changed case passes data, the old operation.
 */
package modelChanges;

public interface OperationEditStatusVisitor {

	void handleCreated();

	void handleDeleted();

	void handleOperationChanged(OperationChanged operationChanged);

	void handleUnchanged();
}
