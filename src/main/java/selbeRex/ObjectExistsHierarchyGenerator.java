/*
 * Fills objectExists for per-class tables with one IF per concrete persistent class, comparing
 * clsId to that class' number and counting matching rows in its hierarchy's first table.
 */
package selbeRex;

import model.Model;

public class ObjectExistsHierarchyGenerator extends ObjectExistsGenerator {

	public ObjectExistsHierarchyGenerator(Model model) {
		super(model);
	}

	protected void generateCount() {
		for (model.Class current : OracleSchemaGenerator.getPersistentClasses(model)) {
			if (!current.isAbstract()) {
				newline();
				append("IF clsId = " + current.getNo() + " THEN SELECT COUNT(*) INTO result FROM "
						+ OracleHierarchySchemaGenerator.generateTableName(OracleSchemaGenerator.getHierarchy(current).firstElement())
						+ " WHERE id = objId AND Cls = clsId; END IF;");
			}
		}
	}
}
