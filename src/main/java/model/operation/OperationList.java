/*
 * Stores operations in a two-level map keyed by splitting the operation key at the first key
 * separator. The part before it is the name, and the part from the separator onward is the
 * parameter part. Lookup, insert and removal all split the key the same way, so operations sharing
 * a name form one family. Iteration builds a sorted snapshot, which is why changing the list while
 * iterating is possible, and the plain Iterable iterator refuses removal.
 */
package model.operation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import model.NameStructure;

public class OperationList implements Iterable<Operation>{
	
	/**
	 * Wraps the snapshot iterator. Its remove throws an Error instead of changing the list.
	 */
	class OperationListIterator implements Iterator<Operation>{
		
		private Iterator<Operation> internal;
		
		OperationListIterator(Iterator<Operation> internal){
			super();
			this.internal=internal;
		}

		@Override
		public boolean hasNext() {
			return internal.hasNext();
		}

		@Override
		public Operation next() {
			return internal.next();
		}

		@Override
		public void remove() {
			throw new Error("Removal using OperationIterator not possible!");
		}
	}

	//------------------------------Attributes--------------------------------------//
	
	private HashMap<String,HashMap<String, Operation>> data;

	
	//------------------------------Method--------------------------------------//
	
	
	public OperationList() {
		super();
		// Outer key is the name part; inner key is the parameter part, which begins with the
		// separator.
		data=new HashMap<String,HashMap<String, Operation>>();
	}
		
	/**
	 * Fills the new list through addOperationList without overwrite. The operation objects
	 * themselves are shared with this list.
	 */
	public OperationList copy(){
		OperationList result=new OperationList();
		result.addOperationList(this, false);
		return result;
	}
	
	public boolean contains(Operation operation){
		return containsKey(operation.getKey(false, true));
	}
	
	private boolean containsKey(String key){
		// For example, a key "name<sep>params" splits into "name" and "<sep>params". A key without
		// the separator makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int split=key.indexOf(Operation.KeySeparator);
		String name=key.substring(0,split);
		String parameters = key.substring(split,key.length());
		if(data.containsKey(name))
			return data.get(name).containsKey(parameters);
		return false;
	}
	
	public void addOperation(Operation operation,boolean overwrite){
		String key = operation.getKey(false, true);
		// An existing entry is kept only when overwrite is false and the new operation has no
		// method. An operation with a method replaces the entry, and a new key is added.
		if(!overwrite && containsKey(key) && !operation.hasMethod())
			return;
		put(key, operation);
	}

	
	private void put(String key, Operation operation){
		int split=key.indexOf(Operation.KeySeparator);
		String name=key.substring(0,split);
		String parameters = key.substring(split,key.length());
		if(!data.containsKey(name))
			data.put(name, new HashMap<String, Operation>());
		data.get(name).put(parameters,operation);
	}
	
	public void addOperationList(OperationList list,boolean overwrite){
		// Iterates a sorted snapshot of the other list, so adding works even when list is this
		// list.
		Iterator<Operation> newEntries=list.iterator(false);
		while(newEntries.hasNext()){
			Operation current=newEntries.next();
			addOperation(current,overwrite);
		}
	}

	
	public Operation get(Operation operation){
		return getSplit(operation.getKey(false, true));
	}

	private Operation getSplit(String key){
		int split=key.indexOf(Operation.KeySeparator);
		String name=key.substring(0,split);
		String parameters = key.substring(split,key.length());
		HashMap<String, Operation> family=data.get(name);
		if(family!=null)
			return family.get(parameters);
		return null;
	}

	/**
	 * Collects every operation from all families into a vector, then sorts them through a TreeSet
	 * of wrappers.
	 */
	public Iterator<Operation> iterator(boolean sortedByViewName) {
		Collection<Operation> values=new Vector<Operation>();
		java.util.Iterator<HashMap<String,Operation>> families= data.values().iterator();
		while(families.hasNext()){
			java.util.Iterator<Operation> currentValues=families.next().values().iterator();
			while(currentValues.hasNext())
				values.add(currentValues.next());
		}
		
		final class OperationViewWrapper implements Comparable<OperationViewWrapper>{
			Operation wrapped;
			private boolean sortedByViewName;
			
			public OperationViewWrapper(Operation operation,boolean sortedByViewName) {
				super();
				this.wrapped=operation;
				this.sortedByViewName=sortedByViewName;
			}

			@Override
			public int compareTo(OperationViewWrapper o) {
				
				// Without view-name sorting, operations that are not user implemented come first,
				// then database operations, and ties fall through to the key comparison.
				if(!sortedByViewName){
					if(wrapped.isNotUserImplemented() && !o.wrapped.isNotUserImplemented())
						return -1;

					if(!wrapped.isNotUserImplemented() && o.wrapped.isNotUserImplemented())
						return 1;

					if(wrapped.isDatabaseOperation() && !o.wrapped.isDatabaseOperation())
						return -1;

					if(!wrapped.isDatabaseOperation() && o.wrapped.isDatabaseOperation())
						return 1;
				}

				// The key is built with the view-name flag passed in. TreeSet keeps only one of
				// any elements comparing as 0, so operations whose chosen keys are equal after the
				// category checks appear once in the result.
				return wrapped.getKey(sortedByViewName, true).compareTo(o.wrapped.getKey(sortedByViewName, true));
			}
		}
		
		TreeSet<OperationViewWrapper> sorter=new TreeSet<OperationViewWrapper>();
		
		java.util.Iterator<Operation> i=values.iterator();
		while(i.hasNext()){
			Operation current=i.next();
			sorter.add(new OperationViewWrapper(current,sortedByViewName));
		}
		
		Vector<Operation> result= new Vector<Operation>();
		java.util.Iterator<OperationViewWrapper> sorted=sorter.iterator();
		while(sorted.hasNext()){
			OperationViewWrapper current = sorted.next();
			result.add(current.wrapped);
		}
		return result.iterator();
	}

	/**
	 * Forwards the text insertion to every operation so their positions shift.
	 */
	public void adaptToInsert(int offset, int length, File file) {
		java.util.Iterator<Operation> operations=iterator(false);
		while(operations.hasNext()){
			Operation current=operations.next();
			current.adaptToInsert(offset,length,file);
		}
	}

	public void adaptToRemove(int offset, int length, File file) {
		java.util.Iterator<Operation> operations=iterator(false);
		while(operations.hasNext()){
			Operation current=operations.next();
			current.adaptToRemove(offset,length,file);
		}	
	}

	public void remove(Operation current) {
		String key=current.getKey(false, true);
		int split=key.indexOf(Operation.KeySeparator);
		HashMap<String, Operation> family=data.get(key.substring(0,split));
		if(family!=null)
			family.remove(key.substring(split,key.length()));
	}

	public Operation get(String key) {
		return getSplit(key);
	}

	public void removeAll(OperationList operationList) {
		// Iterates a snapshot, so removing entries inside the loop does not disturb it. An emptied
		// family map stays in the outer map.
		java.util.Iterator<Operation> myOperations=iterator(false);
		while(myOperations.hasNext()){
			Operation current=myOperations.next();
			if(operationList.contains(current)) remove(current);
		}
	}

	@Override
	public Iterator<Operation> iterator() {
		return new OperationListIterator(this.iterator(false));
	}

	/**
	 * Looks up the family by the long name. It returns the family's live values view, or an empty
	 * vector when no such name exists.
	 */
	public Collection<Operation> getByName(NameStructure name) {
		HashMap<String, Operation> family= data.get(name.getLongName());
		if(family!=null)
			return family.values();
		return new Vector<Operation>();
	}
}
