package selbeRex;

import model.Field;

/**
 * Generates the many proxi of a stored map field like ListGenerator, from the template of a persistent map proxi,
 * or of a transient one for a transient field or with the fake database.
 */
public class MapGenerator extends ListGenerator {

	public MapGenerator(Field field, boolean fake) {
		super(field, (model.Class) field.getContainingType(),
				field.isTransient() || fake ? GeneratorConstants.MapProxiTransientName : GeneratorConstants.MapProxiName);
	}
}
