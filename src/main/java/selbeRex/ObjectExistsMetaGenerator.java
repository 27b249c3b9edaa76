/*
 * Fills objectExists with a single count on the generic object table, matching both the object id
 * and the class id.
 */
package selbeRex;

import model.Model;

public class ObjectExistsMetaGenerator extends ObjectExistsGenerator {

	public ObjectExistsMetaGenerator(Model model) {
		super(model);
	}

	protected void generateCount() {
		newline();
		append("SELECT COUNT(*) INTO result FROM " + OracleMetaSchemaGenerator.ObjectTableName + " WHERE id = objId AND Cls = clsId;");
	}
}
