/*
 * Generates the body of a class's initialization method. Unless the class belongs to the
 * transaction or meta system, the generated code first sets this object's This reference. Then,
 * only when the object equals This, it emits these steps in order: creating a local variable for
 * each transitively covered delegatee, setting the directly covered delegatees on this object,
 * linking each delegatee to its own delegatees recursively, and setting constructor parameters
 * from the transport map. The setter steps refer to the local variables that the creation step
 * declares.
 */
package model.operation;

import model.ClassReference;
import model.Field;
import model.ModelConstants;
import model.NameStructure;
import model.Type;

import selbeRex.GeneratorConstants;
import selbeRex.GetterSetterGenerator;
import selbeRex.JavaFacadeGenerator;
import selbeRex.JavaTypesGenerator;
import selbeRex.RealClassGenerator;

public class InitialInitializeMethod extends AbstractMethod{

	private model.Class clss;
	
	public InitialInitializeMethod(model.Class clss) {
		super();
		this.clss=clss;
	}

	@Override
	public String getMethod() {
		String result="";
		
		// The This argument is cast to the class's abstract name.
		if(!clss.belongsToTransactionOrMetaSystem())
			result=result+"this.setThis(("+JavaTypesGenerator.generateAbstractName(clss,true) + ")This);";
		result=result+"\n\t\tif(this.equals(This)){";
		result=result+generateDependentObjectsCreation();
		result=result+generateOwnThisSetter();
		result=result+generateDependentThisSetter();
		result=result+generateInitializationOfParameterInCreate();
		result=result+"\n\t\t}";
		return result;
	}

	private String generateInitializationOfParameterInCreate() {
		String result="";
		// Singletons get no parameter initialization. For other classes, the reachable fields are
		// scanned, and only fields marked as constructor parameters produce a setter call.
		if(!clss.isSingleton()){
			java.util.Iterator<Field> fields=clss.getAllReachableFields(false, true).iterator();
			while(fields.hasNext()){
				Field current=fields.next();
				if(current.isParameterInConstructor())
					result=result+genereateInitializationOfParameterInCreate(current);
			}
			return result;
		}
		return result;
	}
	
	/** The field's value transported to the initialization, cast to the field's (observed) type. */
	static String generateTransportedValue(Field field) {
		// A field of the generated integer type is cast to the integer wrapper instead, so the
		// value read from the transport map is cast to an object type. Example output:
		// "(T)<transport>.get(\"name\")".
		NameStructure typeName=JavaTypesGenerator.generateAbstractName(field.getOriginalTypeBeforeObserverAdapter().getDefinition(), true);
		if(typeName.equals(JavaFacadeGenerator.JavaInteger)) typeName=JavaFacadeGenerator.JavaIntegerObject;
		return "(" +typeName + ")" + Operation.FinalTransportParameterName + ".get(\"" + field.getName() + "\")";
	}

	private String genereateInitializationOfParameterInCreate(Field field) {
		String tryStart="";
		String tryEnd="";
		// Fields with a string-restricted type, or fields in any hierarchy, get their setter
		// wrapped in a try/catch. The catch rethrows the restriction or cycle exception as a
		// tunnelled persistence exception. When both conditions hold, the restriction exceptions
		// are used.
		boolean restriction=field.getType().getDefinition().isStringRestriction();
		boolean cycle=!field.getHierarchies().isEmpty();
		if(restriction || cycle){
			tryStart="try { ";
			NameStructure catchedExceptionName=restriction?GeneratorConstants.CompleteRestrictionExceptionName:GeneratorConstants.CompleteCycleExceptionName;
			NameStructure thrownExceptionName=restriction?GeneratorConstants.PersistenceExceptionRestrictionTunnelNameQualified:GeneratorConstants.PersistenceExceptionCycleTunnelNameQualified;
			tryEnd=" } catch ("+catchedExceptionName+" e){throw new " +  thrownExceptionName + "(e);}";
		}
		
		String value=generateTransportedValue(field);
		// For observer fields, the transported value is passed to the adapter class's server-side
		// create method together with the delayed persistence test flag, and the result is what
		// gets set.
		if(field.isObserver()){
			model.Class adapter=(model.Class)field.getType().getDefinition();
			value=GeneratorConstants.calculateQualifiedName(adapter, RealClassGenerator.Server)+"."+RealClassGenerator.generateCreateName(adapter.getName())+"("+value+", this."+ModelConstants.DelayedPersistenceTestName+"())";
		}
		return "\n\t\t\t"+tryStart + "this."+GetterSetterGenerator.generateSetterName(field.getName())+"(" + value + ");" +  tryEnd;
	}

	private String generateDependentThisSetter() {
		String result="";
		// Each directly covered class starts a recursion that links its delegatee variable to that
		// class's covered delegatees.
		java.util.Iterator<ClassReference> coveredClasses=clss.getAllCoveredClasses().iterator();
		while(coveredClasses.hasNext()){
			model.Class delegatee=coveredClasses.next().getDefinition();
			result=result+generateDependentThisSetter(delegatee);
		}
		return result;
	}
	

	private String generateDependentThisSetter(
			model.Class clss) {
		String result="";
		
		java.util.Iterator<ClassReference> coveredClasses=clss.getAllCoveredClasses().iterator();
		while(coveredClasses.hasNext()){
			model.Class delegatee=coveredClasses.next().getDefinition();
			// Emits "<delegatee of clss>.set<delegatee>(<delegatee>);" and then descends into the
			// delegatee's own covered classes.
			result=result+"\n\t\t\t"+ModelConstants.generateDelegateeName(clss)+"."+
					GetterSetterGenerator.generateSetterName(ModelConstants.generateDelegateeName(delegatee))+"("+
					ModelConstants.generateDelegateeName(delegatee)+");";
			result=result+generateDependentThisSetter(delegatee);
		}
		return result;
	}

	private String generateOwnThisSetter() {
		String result="";
		// Only directly covered classes are set on this object; deeper levels are linked by
		// generateDependentThisSetter.
		java.util.Iterator<ClassReference> coveredClasses=clss.getAllCoveredClasses().iterator();
		while(coveredClasses.hasNext()){
			Type delegatee=coveredClasses.next().getDefinition();
			result=result+"\n\t\t\tthis."+	GetterSetterGenerator.generateSetterName(ModelConstants.generateDelegateeName(delegatee))+"("+
					ModelConstants.generateDelegateeName(delegatee)+");";
		}
		return result;
	}

	private String generateDependentObjectsCreation() {
		String result="";
		// Each transitively covered class gets a local variable, created by the server-side create
		// method of its delegatee class. The arguments are the generated actual parameters, the
		// delayed persistence flag, and This cast to this class's abstract type, in that order.
		java.util.Iterator<ClassReference> coveredClasses=clss.getAllTransitiveCoveredClasses().iterator();
		while(coveredClasses.hasNext()){
			model.Class delegatee=coveredClasses.next().getDefinition();
			String qualifiedDelegateeClassName=GeneratorConstants.calculateQualifiedName(delegatee.getDelegateeClass(), RealClassGenerator.Server);
			// With a string restriction, the variable is declared first and assigned inside try,
			// so the restriction exception can be rethrown as a persistence exception carrying its
			// message and code 0.
			if(delegatee.hasStringRestriction()){
				result=result+"\n\t\t\t"+JavaTypesGenerator.generateAbstractName(delegatee.getDelegateeClass(),true)+" "+ModelConstants.generateDelegateeName(delegatee)+";";
				result=result+"\n\t\t\ttry{";
				result=result+"\n\t\t\t\t"+ModelConstants.generateDelegateeName(delegatee)+" = "+qualifiedDelegateeClassName+"."+
						RealClassGenerator.generateCreateName(delegatee.getDelegateeClass().getName())
						+"("+new CreateActualParameterGenerator(delegatee.getDelegateeClass()).generate()+"this."+ModelConstants.DelayedPersistenceTestName+"(), ("+JavaTypesGenerator.generateAbstractName(clss,true)+")This);";
				result=result+"\n\t\t\t}catch("+GeneratorConstants.RestrictionExceptionName+" re){";
				result=result+"\n\t\t\t\tthrow new "+GeneratorConstants.PersistenceExceptionName+"(re.getMessage(),0);";
				result=result+"\n\t\t\t}";
			}else
			result=result+"\n\t\t\t"+JavaTypesGenerator.generateAbstractName(delegatee.getDelegateeClass(),true)+" "+ModelConstants.generateDelegateeName(delegatee)+" = "+
						qualifiedDelegateeClassName+"."+RealClassGenerator.generateCreateName(delegatee.getDelegateeClass().getName()) +
						"("+new CreateActualParameterGenerator(delegatee.getDelegateeClass()).generate()+"this."+ModelConstants.DelayedPersistenceTestName+"(), ("
						+JavaTypesGenerator.generateAbstractName(clss,true)+")This);";
		}
		return result;
	}
	
}
