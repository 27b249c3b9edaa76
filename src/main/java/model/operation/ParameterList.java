/*
 * Holds the ordered parameters of an operation as a syntax element whose source span grows to
 * cover each added parameter. Text inserts and removals shift the list's own span first and are
 * then passed on to each parameter. Lookups match parameters by name and return the first match.
 * getkey builds a signature from parameter types only, so two lists with the same types in the
 * same order give the same key whatever the parameter names.
 */
package model.operation;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import model.NameStructure;
import model.ResultTypeReference;
import model.SyntaxObject;
import model.TypeReference;

public class ParameterList extends SyntaxObject implements Iterable<Parameter>{
	
	/**
	 * Shared name structure given to every list built by either constructor.
	 */
	private static final NameStructure ParameterListName = new NameStructure("PARAMETERLIST");
	public ParameterList(int startPosition, int endPosition, File file) {
		super(ParameterListName, startPosition, endPosition, file);	}
	public ParameterList(){
		super(ParameterListName);	}
	/**
	 * Insertion order is kept, and it fixes the index from getPositionNo and the order in keys and
	 * in toString.
	 */
	private Vector<Parameter> data = new Vector<Parameter>();
	@Override
	public void adaptToInsert(int offset, int length, File file)    {	
		super.adaptToInsert(offset, length, file);
		Iterator<Parameter> parameters = iterator();
		while (parameters.hasNext()){
			Parameter current = parameters.next();
			current.adaptToInsert(offset, length, file);	}}
	@Override
	public void adaptToRemove(int offset, int length, File file) {
		super.adaptToRemove(offset, length, file);
		Iterator<Parameter> parameters = iterator();
		while (parameters.hasNext()){
			Parameter current = parameters.next();
			current.adaptToRemove(offset, length, file);	}}
	/**
	 * Each parameter is copied, and the copy's span is then derived only through add from those
	 * copied parameters.
	 */
	public ParameterList copy(){
		ParameterList result = new ParameterList();
		Iterator<Parameter> pars = data.iterator();
		while (pars.hasNext()){
			Parameter current = pars.next();
			result.add(current.copy());	}
		return result;	}
	/**
	 * Matches by name alone and ignores types, so contains(Parameter) is true for a same-named
	 * parameter of another type.
	 */
	public boolean contains(NameStructure name){
		Iterator<Parameter> pars = iterator();
		while (pars.hasNext()){
			Parameter current = pars.next();
			if (current.getName().equals(name)) return true;	}
		return false;	}
	public boolean contains(Parameter parameter){
		return contains(parameter.getName());	}	
	/**
	 * Duplicates are not rejected. The span only widens: a list spanning 10–20 that receives a
	 * parameter at 5–12 becomes 5–20.
	 */
	public void add(Parameter parameter){
		data.add(parameter);
		if (parameter.getStartPosition() < getStartPosition()) setStartPosition(parameter.getStartPosition()); 
		if (parameter.getEndPosition() > getEndPosition()) setEndPosition(parameter.getEndPosition());}
	@Override public Iterator<Parameter> iterator() {
		return data.iterator();  	}
	/**
	 * For each parameter, appends the type name, then a many marker ("$$" or "LST") if the type is
	 * many, then a separator (Operation.KeySeparator or "PRMTR"). With false, a single A then a
	 * many B gives A's name + "PRMTR" + B's name + "LSTPRMTR". An empty list gives "".
	 */
	protected String getkey(boolean internalKeySeparator) {
		String result = "";
		Iterator<Parameter> pars = iterator();
		while (pars.hasNext()){
			Parameter current = pars.next();
			TypeReference currentType = current.getType();
			result += currentType.getName(internalKeySeparator) + (currentType.isMany() ? (internalKeySeparator? "$$": "LST") : "") +(internalKeySeparator ? Operation.KeySeparator : "PRMTR");	}
		return result;	}
	@Override
	public String toString() {
		// Parameters are joined by commas without spaces, and an empty list prints "()".
		String result = "(";
		final Iterator<Parameter> parameters = data.iterator();
		if (parameters.hasNext()){
			result += parameters.next().toString(); }
		while (parameters.hasNext()){
			result += "," + parameters.next().toString();	}
		result += ")";
		return result;	}
	public int getLength(){	return data.size();  }
	/**
	 * Returns the type reference of the first parameter whose type covers the position in that
	 * file, or null if none does.
	 */
	public ResultTypeReference getCurrentReference(int position, File file) {
		Iterator<Parameter> pars = iterator();
		while (pars.hasNext()){
			Parameter current = pars.next();
			if (current.getType().containsPosition(position, file)) return current.getType();	}
		return null;	}
	public Parameter getParameter(NameStructure name) {
		final Iterator<Parameter> parameters = data.iterator();
		while (parameters.hasNext()){
			Parameter current = parameters.next();
			if (current.getName().equals(name)) return current;	}
		return null;	}
	/**
	 * Zero-based index of the first parameter with the same name (1 for the second), or -2 when
	 * none matches.
	 */
	public int getPositionNo(Parameter parameter) {
		int result = 0;
		final Iterator<Parameter> parameters = data.iterator();
		while (parameters.hasNext()){
			Parameter current = parameters.next();
			if (current.getName().equals(parameter.getName())) return result;
			result++;	}
		return -2;	}}
