/*
 * Visitor over string restrictions: each restriction's accept calls the handler for its own kind.
 */
package model;

public interface StringTypeRestrictionVisitor {

	public void handleStringTypeRestriction(StringTypeRestriction stringTypeRestriction);

	public void handleGeneratedStringTypeRestriction(GeneratedStringTypeRestriction generatedStringTypeRestriction);
}
