package selbeRex;

import model.TypeReferenceVisitor;
import model.VoidTypeReference;

/** Visits the result types of operations: the types of fields and parameters, and void. */
public interface ResultTypeReferenceVisitor extends TypeReferenceVisitor {

	public void handleVoidTypeReference(VoidTypeReference reference);
}
