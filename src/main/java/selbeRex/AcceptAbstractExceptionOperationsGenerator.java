package selbeRex;

/** Generates the abstract accept operations of an abstract exception class for the visitors of its hierarchy. */
public class AcceptAbstractExceptionOperationsGenerator extends AcceptAbstractOperationsGenerator {

	public AcceptAbstractExceptionOperationsGenerator(Printer printer, model.Class clss, boolean forPersistence) {
		super(printer, clss, forPersistence);
	}

	@Override
	protected void generateAccept(boolean withResult, String head) {
		super.generateAccept(withResult, "abstract " + head);
	}
}
