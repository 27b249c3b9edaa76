package selbeRex;

import java.util.Iterator;

import model.Model;
import model.Type;

/**
 * Generates the creation of the remote server object of ConnectionServer
 * that fits the class of the connected server object.
 */
public class CreateServerGenerator {

	private Model model;

	public CreateServerGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<Type> servers = this.model.getServers().iterator();
		while (servers.hasNext()) {
			Type current = servers.next();
			if (!current.isAbstract()) {
				result.append("        if(server.getClassId() == " + current.getNo() + ") return new " + GeneratorConstants.RemotePrefix + current.getName() +
						"(connectionName, userName, (" + JavaTypesGenerator.generateAbstractName(current, true) + ")server);\n");
			}
		}
		return result.toString();
	}
}
