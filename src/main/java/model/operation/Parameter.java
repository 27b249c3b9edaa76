/*
 * Represents an operation parameter. It holds a name and source position through SyntaxObject, a
 * type reference, preset and provider path expressions, and final, checked and password flags that
 * start as false. Position changes are also applied to the type reference, and visitors dispatch
 * through handleParameter.
 */
package model.operation;

import java.io.File;

import model.NameStructure;
import model.ParameterOrField;
import model.ParameterOrFieldVisitor;
import model.SyntaxObject;
import model.TypeReference;
import model.expression.SequenceExpression;

public class Parameter extends SyntaxObject implements ParameterOrField{
	

	//------------------------------Attributes--------------------------------------//
	private TypeReference type;
	private boolean finalParameter;
	private SequenceExpression providerPath;
	private SequenceExpression presetPath;
	private boolean checked;
	private boolean password;
	
	//------------------------------Method--------------------------------------//
	public Parameter(NameStructure name, int startPosition, int endPosition, File file, TypeReference type,SequenceExpression presetPath,SequenceExpression providerPath) {
		super(name, startPosition, endPosition, file);
		initialize(type, presetPath, providerPath);
	}


	/**
	 * Shared by both constructors; it resets all three flags to false.
	 */
	private void initialize(TypeReference type,SequenceExpression presetPath, SequenceExpression providerPath) {
		this.type=type;
		this.providerPath=providerPath;
		this.presetPath=presetPath;
		this.finalParameter=false;
		this.checked=false;
		this.password=false;
	}
	
	public Parameter(NameStructure name, TypeReference type) {
		super(name);
		// Without a source position, both paths are new SequenceExpression(false) objects instead
		// of given ones.
		initialize(type,new SequenceExpression(false),new SequenceExpression(false));
	}

	public void setFinal(boolean b) {
		this.finalParameter=b;
	}
	
	public boolean isFinal(){
		return this.finalParameter;
	}
	
	@Override
	public void adaptToInsert(int offset,int length,File file){
		// Adapts the parameter's own position first, then that of its type reference.
		super.adaptToInsert(offset,length,file);
		this.type.adaptToInsert(offset, length, file);
	}

	@Override
	public void adaptToRemove(int offset,int length,File file){
		super.adaptToRemove(offset,length,file);
		this.type.adaptToRemove(offset, length, file);	
	}
	
	@Override
	public TypeReference getType(){
		return this.type;
	}

	@Override
	public String toString(){
		return this.type.toString()+" "+this.getName();
	}

	public SequenceExpression getProviderPath() {
		return providerPath;
	}
	
	public SequenceExpression getPresetPath(){
		return presetPath;
	}
	
	public void setChecked(boolean b){
		checked=b;
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	public void setPassword(boolean b) {
		password=b;
	}
	
	public boolean isPassword(){
		return password;
	}

	public Parameter copy() {
		// Built with the name-only constructor, so the copy carries no source position.
		Parameter result=new Parameter(this.getName(), this.getType());
		result.setFinal(this.isFinal());
		result.setChecked(this.isChecked());
		result.setPassword(this.isPassword());
		// The copy shares the type and both path objects with the original; only the flags are set
		// separately.
		result.presetPath = this.presetPath;
		result.providerPath = this.providerPath;
		return result;
	}


	public boolean hasPreset() {
		// True when the preset path expression is non-empty; hasProvider applies the same test to
		// the provider path.
		return !getPresetPath().isEmpty();
	}


	public boolean hasProvider() {
		return !getProviderPath().isEmpty();
	}

	@Override
	public <T> T accept(ParameterOrFieldVisitor<T> visitor) {
		return visitor.handleParameter(this);
	}
}
