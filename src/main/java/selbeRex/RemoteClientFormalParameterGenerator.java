package selbeRex;

import model.operation.Parameter;

/**
 * Generates a formal parameter of a remote operation on the client side, typed as in the view.
 */
public class RemoteClientFormalParameterGenerator {

	private Parameter parameter;

	public RemoteClientFormalParameterGenerator(Parameter parameter) {
		this.parameter = parameter;
	}

	public String generate() {
		return new JavaTypeGenerator(this.parameter.getType()).generate(false) + " " + this.parameter.getName();
	}
}
