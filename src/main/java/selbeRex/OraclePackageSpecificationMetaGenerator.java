package selbeRex;

/** The package specification of the facade of a class whose body OraclePackageBodyMetaGenerator generates. */
public class OraclePackageSpecificationMetaGenerator extends OraclePackageGenerator {

	public OraclePackageSpecificationMetaGenerator(model.Class clss) {
		super(clss);
	}

	protected void generatePackage() {
		generateUnit(null);
	}
}
