package selbeRex;

/** The package specification of the facade of a class whose body OraclePackageBodyHierarchyGenerator generates. */
public class OraclePackageSpecificationHierarchyGenerator extends OraclePackageGenerator {

	public OraclePackageSpecificationHierarchyGenerator(model.Class clss) {
		super(clss);
	}

	protected void generatePackage() {
		generateUnit(null);
	}
}
