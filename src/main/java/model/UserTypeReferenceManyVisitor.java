/*
 * Separates the two kinds of many references: collections and maps.
 */
package model;

public interface UserTypeReferenceManyVisitor {

	public void handleCollection(UserTypeReferenceMany many);

	public void handleMap(UserTypeReferenceMap map);
}
