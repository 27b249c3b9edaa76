/*
 * Generates the body of a containment check for a class within a hierarchy. The generated code
 * returns true if the object equals the given part, or if any field along the complete hierarchy
 * contains it; otherwise it returns false. getMethod joins the self test, one test per field and a
 * final "return false;".
 */
package model.operation;

import model.Field;
import model.Hierarchy;
import model.NameStructure;

import selbeRex.GetterSetterGenerator;
import selbeRex.JavaTypesGenerator;

public class ContainsMethod extends AbstractMethod{

	//------------------------------Attributes--------------------------------------//
	
	private Hierarchy hierarchy;
	private model.Class clss;
	
	//------------------------------Method--------------------------------------//
	
	public ContainsMethod(Hierarchy hierarchy,model.Class clss) {
		super();
		this.hierarchy=hierarchy;
		this.clss=clss;
	}
	
	@Override
	public String getMethod(){
		return getReflexive() + "\n\t\t"+ getFields() + "return false;";
	}

	private String getFields() {
		String result="";
		
		// The counter numbers the fields, so every generated iterator variable gets a distinct
		// name, e.g. iterator0, iterator1.
		java.util.Iterator<Field> fields=clss.iteratorOnCompleteHierarchy(hierarchy);
		int i=0;
		while(fields.hasNext()){
			Field current=fields.next();
			result=result+getFields(current,i++);
		}
		
		return result;
	}
	
	private String getFields(Field field,int i) {
		NameStructure fieldTypeName=JavaTypesGenerator.generateAbstractName(field.getType().getDefinition(), true);
		// Single-valued fields get a null-guarded contains call. Collection and map fields loop
		// over an iterator instead (maps over getValues()), and each element is cast to the
		// hierarchy type before the call.
		if(field.isNotMapOrMany())
			return "if(getThis()." + GetterSetterGenerator.generateGetterName(field.getName()) + "() != null && " 
					+ "getThis()." + GetterSetterGenerator.generateGetterName(field.getName())+ "()."
				+ Operation.getHierarchyContainsOperationName(hierarchy) + "(" + "part" + ")) return true;"
				+ "\n\t\t";
		else
			return "java.util.Iterator<" + fieldTypeName + ">"
					+ " iterator" + i +" = getThis()." + GetterSetterGenerator.generateGetterName(field.getName()) 
					+ "()" + (field.isMap()?".getValues()":"") + ".iterator();\n\t\t" 
				+ "while(iterator"+i+".hasNext())\n\t\t\t" 
					+ "if(((" + JavaTypesGenerator.generateHierarchyName(hierarchy) + ")iterator" +i+".next())." 
					+ Operation.getHierarchyContainsOperationName(hierarchy) + "(" + "part"  + ")) return true; \n\t\t";
	}

	private String getReflexive() {
		// The generated code expects a variable named part to be in scope.
		return "if(getThis().equals(part)) return true;";
	}

}
