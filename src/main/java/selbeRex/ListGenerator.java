package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.File;
import java.io.IOException;

import model.Field;
import model.SystemType;

/**
 * Generates the many proxi that holds the entries of a stored many field of a class, from the template of a
 * persistent or transient list proxi, and the search list of the entries' type that it gives out.
 * The template gets: #####1 the proxi's name, #####2 the abstract name of the owning class, #####3 that of the
 * entries' type, #####4 the entries' search list, #####5 the owning class' facade variable of the connection
 * handler and #####6 the field name that the facade's list operations (#####6Add, #####6Rem, #####6Get) start with.
 */
public class ListGenerator {

	private Field field;
	private model.Class clss;
	private String templateName;

	public ListGenerator(Field field, model.Class clss) {
		this(field, clss, field.isTransient() ? GeneratorConstants.TransientListProxiName : GeneratorConstants.ListProxiName);
	}

	protected ListGenerator(Field field, model.Class clss, String templateName) {
		this.field = field;
		this.clss = clss;
		this.templateName = templateName;
	}

	public void generate() throws IOException {
		SystemType entryType = field.getType().getDefinition();
		String proxiName = JavaTypesGenerator.generateManyProxiName(clss.getName(), field.getName()).toString();
		String proxi = FileManagement.openResourceFile(templateName + ".txt");
		proxi = proxi.replace("#####1", proxiName);
		proxi = proxi.replace("#####2", JavaTypesGenerator.generateAbstractName(clss, true).toString());
		proxi = proxi.replace("#####3", JavaTypesGenerator.generateAbstractName(entryType, true).toString());
		proxi = proxi.replace("#####4", JavaTypesGenerator.generateSearchListName(entryType).toString());
		proxi = proxi.replace("#####5", JavaFacadeVariableDeclarationGenerator.generateFacadeVariableName(clss));
		proxi = proxi.replace("#####6", field.getName().getLongName());
		FileManagement.saveFile(new File(FileManagement.getPersistencePackage(), proxiName + ".java"), proxi, false);
		JavaTypesGenerator.generateSearchList(entryType);
	}
}
