/*
 * Generates Java source text for the tree-model methods of a generated class: getChild,
 * getChildCount, isLeaf and getIndexOfChild. Each generator walks the class's accessible fields in
 * the same order and appends code to the client. A TypeReferenceVisitor decides what each field
 * contributes: single user references, many and map references, and observed many references add
 * children, scalar types add nothing, and noView fields are skipped. The loops share currentField
 * with their anonymous visitors. The async count path passes its own final field through recursion
 * instead. Indentation stays balanced only because every push on the client is matched by a pop.
 */
package selbeRex;

import java.util.Iterator;
import java.util.Vector;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

public class TreeModelGenerator {
	
	/**
	 * Receives all emitted text and indentation changes, and also supplies the model class at
	 * construction.
	 */
	private TreeModelGeneratorClient client;
	/**
	 * Taken from the client once in the constructor, so the client must already hold its class
	 * when this generator is built.
	 */
	private model.Class clss;
	/**
	 * Set by generate before any generate* method runs: true yields synchronous client code, false
	 * yields GWT code.
	 */
	private boolean clientTrueGwtFalse;
	/**
	 * Read only to build the qualified async success invoker name in the GWT child-count code.
	 */
	protected NameStructure modelName;
	/**
	 * Each loop overwrites this before calling accept, and the anonymous visitor reads it during
	 * that callback, so a visitor must never be invoked after the loop advances.
	 */
	private Field currentField;
		
	public TreeModelGenerator(TreeModelGeneratorClient client, 
			NameStructure modelName) {
		this.client = client;
		this.modelName = modelName;
		this.clss = client.getClss();
	}
	
	/**
	 * Emits getChild and getChildCount unless this is a GWT proxy, then always isLeaf, then
	 * getIndexOfChild only for clients. Example: (true, any) gives all four methods, (false, true)
	 * gives only isLeaf, and (false, false) gives every method except getIndexOfChild.
	 */
	public void generate(boolean clientTrueGwtFalse, boolean proxiTrueObjectFalse){
		this.clientTrueGwtFalse = clientTrueGwtFalse;
		// True only for the GWT variant combined with the proxy flag.
		boolean gwtProxi = !clientTrueGwtFalse && proxiTrueObjectFalse;
		if (!gwtProxi) {
			generateGetChildService();
			generateGetChildCountService();
		}
		generateIsLeafService(clientTrueGwtFalse);
		if (clientTrueGwtFalse) generateGetIndexOfChildService();
	}
	
	private void append(String string){
		client.append(string);
	}
	
	private void pushStandardTabAndNewline(){
		client.pushStandardTabAndNewline();
	}
	
	private void newline(){
		client.newline();
	}
	
	private void popTab(){
		client.popTab();
	}
	
	protected void pushStandardTab(){
		client.pushStandardTab();
	}
	
	/**
	 * The emitted getChild consumes the requested index field by field. Each field either returns
	 * a child or subtracts the number of children it stands for, and the method returns null when
	 * the index lies past every child.
	 */
	private void generateGetChildService(){
		
		// Only the GWT variant is annotated, and the annotation must come before the header text.
		if(!clientTrueGwtFalse){
			append(" @SuppressWarnings(\"rawtypes\")");
			newline();
		}
		append(TreeAndTableModelConstants.getChildService(clientTrueGwtFalse));
		
		pushStandardTabAndNewline();
		
		// The field code decrements index and passes the emitted name originalIndex to wrappers,
		// so originalIndex must already be in scope from the header. index is declared only when
		// some field can produce children.
		if (clss.hasObjectValuedFields()) append("int index = originalIndex;");
		
		generateGetChildServiceFields();
		
		newline();		
		// Reached at run time when no field claimed the index.
		append("return null;");
		
		popTab();		
		newline();		
		append("}");
		newline();
	}
	
	
	private void generateGetChildServiceFields() {
		Iterator <Field> fields = clss.getAllAccessibleFields(false).iterator();
		while(fields.hasNext()){
			currentField = fields.next();
			// noView fields produce no children here, matching the count, leaf and index
			// generators, which skip them too.
			if(!currentField.isNoView()){
				currentField.getClientType().accept(new TypeReferenceVisitor(){
					
										
					@Override
					public void handleUserTypeReference(UserTypeReference userTypeReference){
						
						newline();
						String getter = GetterSetterGenerator.generateGetterName(currentField.getName())+"()";
						// A skipView field inlines its object's own children instead of appearing
						// as one node. Example: the object has 3 children and index is 4, so 4 < 3
						// fails and index becomes 1 for the next field.
						if (currentField.isSkipView()){
							append("if(this."+getter+ " != null && index < this."+getter+".getTheObject()."+"getChildCount"+"())");
							pushStandardTabAndNewline();
							append("return this."+getter+".getTheObject()."+"getChild"+"(index);");
							popTab();
							newline();
							append("if(this."+getter+ " != null) index = index - this."+getter+".getTheObject()."+"getChildCount"+"();");
						}
						else{
							String wrapper = JavaTypesGenerator.generateAssociationInTreeWrapperName(currentField.getName(),
									currentField.getContainingType());
							// A non-skipped single reference is exactly one child, at the current
							// position 0, wrapped together with this and originalIndex. Only the
							// client variant casts it to ViewRoot.
							append("if(index == 0 && this."+getter+ " != null) return new "+
									wrapper+"(this, originalIndex, "+(clientTrueGwtFalse? "(ViewRoot)":"")+"this."+getter+");");
							newline();
							// The decrement is guarded by the same null test, because a null
							// reference counts as zero children in getChildCount.
							append("if(this."+getter+ " != null) index = index - 1;");
						}
						
					}	
					
					// Each element of a collection is a direct child. Example: size 2 and index 3
					// return nothing here, and index becomes 1.
					private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany) {
						String getter = GetterSetterGenerator.generateGetterName(currentField.getName())+"()";
						String wrapper = JavaTypesGenerator.generateAssociationInTreeWrapperName(currentField.getName(), currentField.getContainingType());
						newline();
						append("if(index < this." + getter +".size()) return new " + wrapper+ "(this, originalIndex, "+
								(clientTrueGwtFalse? "(ViewRoot)":"")+"this." + getter +".get(index));");
						newline();
						append("index = index - this." + getter +".size();");
					}

					@Override
					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					}

					@Override
					public void handleObserveManyReference(
							ObserveManyReference observeManyReference) {
						// An observed collection is treated exactly like the many reference it
						// wraps.
						handleUserTypeReferenceManyOrMap(observeManyReference.getManyReference());
					}

					@Override
					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap userTypeReferenceMap) {
						handleUserTypeReferenceManyOrMap(userTypeReferenceMap);
					}

					// Scalar-typed fields never become tree children, so these handlers emit
					// nothing.
					@Override
					public void handleIntegerTypeReference(
							model.IntegerTypeReference integerTypeReference) {}

					@Override
					public void handleFractionTypeReference(
							model.FractionTypeReference fractionTypeReference) {}

					@Override
					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {}

					@Override
					public void handleDateTypeReference(
							model.DateTypeReference reference) {}

					@Override
					public void handleTimeStampTypeReference(
							model.TimeStampTypeReference reference) {}

					@Override
					public void handleTextTypeReference(
							TextTypeReference reference) {}
				});
			}
		}
		
	}
	
	/**
	 * Generate the child count service, synchronous for clients, asynchronous for GWT.
	 */
	private void generateGetChildCountService() {
		// Clients get a single return expression, while GWT gets a callback method that reports
		// through an AsyncAdder.
		if (clientTrueGwtFalse) generateClientGetChildCountService();
		else generateGwtClientGetChildCountService();		
	}
	
	/**
	 * Generate public void getChildCount(final AsyncAdder invoker) for GWT.
	 */
	private void generateGwtClientGetChildCountService() {
		// The GWT count is not returned; the body adds partial counts to invoker and finally calls
		// its onSuccess.
		append("public void getChildCount(final AsyncAdder invoker) {");
		pushStandardTab();
		newline();
		generateGetChildAsyncValue();
		popTab();
		newline();
		append("}");
		newline();
	}
	
	/**
	 * generate get child count Service for client viewObject. Delegates to generateGetChildCountReturnValue();
	 */
	private void generateClientGetChildCountService() {
		// Produces a header followed by a single statement of the form "return 0 + term + term ;".
		append(TreeAndTableModelConstants.ChildCountService);
		pushStandardTab();
		newline();
		// The leading 0 keeps the expression valid when no field contributes a term.
		append("return 0 ");
		pushStandardTab();
		generateGetChildCountReturnValue();
		append(";");
		popTab();
		popTab();
		newline();		
		append("}");
		newline();
	}
	
	/**
	 * Generate getChildCount returns statement
	 */
	private void generateGetChildCountReturnValue(){
		// Appends one "+ (...)" term per contributing field, in getChild's field order, so the
		// count equals the number of indexes getChild accepts.
		Iterator<Field> attributes = clss.getAllAccessibleFields(false).iterator();
		while(attributes.hasNext()){
			currentField = attributes.next();
			if (!currentField.isNoView()) {
				currentField.getClientType().accept(new TypeReferenceVisitor(){

					@Override
					public void handleUserTypeReference(
							UserTypeReference userTypeReference) {
						newline();
						// Emits a null test: null gives 0, a skipped field gives its object's
						// getChildCount(), and any other value gives 1.
						append("+ (this."+GetterSetterGenerator.generateGetterName(currentField.getName())+"() == null "+
								"? 0 "+": "+(currentField.isSkipView()? "this."+GetterSetterGenerator.generateGetterName(currentField.getName())+"().getTheObject()."
								+"getChildCount"+"()": "1")+")");
					}

					@Override
					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					}

					private void handleUserTypeReferenceManyOrMap(
							UserTypeReferenceAbstractMany userReferenceTypeMany) {
						newline();
						// A collection contributes its size with no null test in the emitted code.
						append("+ (this."+GetterSetterGenerator.generateGetterName(currentField.getName())+"().size())");
					}

					@Override
					public void handleObserveManyReference(
							ObserveManyReference observeManyReference) {
						handleUserTypeReferenceManyOrMap(observeManyReference.getManyReference());
					}

					@Override
					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {}

					@Override
					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {}

					@Override
					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {}

					@Override
					public void handleDateTypeReference(
							DateTypeReference reference) {}

					@Override
					public void handleTimeStampTypeReference(
							TimeStampTypeReference reference) {}

					@Override
					public void handleTextTypeReference(
							TextTypeReference reference) {}

					@Override
					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap userTypeReferenceMap) {
						handleUserTypeReferenceManyOrMap(userTypeReferenceMap);
					}});
			}
		}
	}

	/**
	 * Generate the body of the asynchronous getChildCount by nesting the callbacks of all fields.
	 */
	private void generateGetChildAsyncValue() {
		// Starts a fresh iterator, because the recursion below consumes it.
		Iterator<Field> attributes = clss.getAllAccessibleFields(false).iterator();
		generateGetChildAsyncValue(attributes);
	}
		
	/**
	 * Emits the first field's opening code, then the rest recursively, then its closing code. The
	 * remaining fields are copied into a Vector because the end code may walk them a second time.
	 * An empty iterator emits invoker.onSuccess(), which ends every path. Example: a skipped field
	 * a followed by a collection b puts b's add and onSuccess inside a's callbacks, and again in
	 * a's else branch.
	 */
	private void generateGetChildAsyncValue(Iterator<Field> attributes) {
		if(attributes.hasNext()){
			// This local shadows the shared field and is passed as a final parameter, because the
			// nested recursion would otherwise overwrite the value the start and end visitors rely
			// on.
			Field currentField = attributes.next();
			Vector<Field> rest = new Vector<Field>();
			while (attributes.hasNext()) rest.add(attributes.next());
			generateGetChildAsyncValueStart(currentField);
			generateGetChildAsyncValue(rest.iterator());
			generateGetChildAsyncValueEnd(currentField, rest);
		}else{
			append("invoker.onSuccess();");
		}
	}
	
	private void generateGetChildAsyncValueStart(final Field currentField) {
		if (!currentField.isNoView()) {
			currentField.getClientType().accept(new TypeReferenceVisitor(){

				@Override
				public void handleUserTypeReference(
						UserTypeReference userTypeReference) {
					
					// Opens a conditional on the getter. For non-skipped fields it guards a single
					// statement.
					append("if ("+GetterSetterGenerator.generateGetterName(currentField.getName())+"() != null) ");
					if (currentField.isSkipView()) {
						append("{");
						pushStandardTabAndNewline();
						// The skipped object is fetched asynchronously and its child count
						// requested in turn. The count is added in the innermost callback, and the
						// rest of the fields are generated inside it, so they run only after the
						// count arrives.
						append("((ViewProxi)"+GetterSetterGenerator.generateGetterName(currentField.getName())+"())."+
								"getTheObject(new "+GeneratorConstants.getAsyncSystemSuccessInvokerNameQualified(modelName)+"<ViewRoot>(invoker) {");
						pushStandardTabAndNewline();
						append("public void onSuccess(ViewRoot result) {");
						pushStandardTabAndNewline();
						append("((ViewObject)result).getChildCount(new AsyncSuccessAdder(invoker) {");
						pushStandardTabAndNewline();
						append("public void onSuccess(Integer i){");
						pushStandardTabAndNewline();
						append("invoker.add(i);");
						newline();
					}
					else {
						// A non-skipped, non-null reference counts as one child. The following
						// fields are emitted outside the if.
						append("invoker.add(1);");
						newline();
					}
				}

				@Override
				public void handleUserTypeReferenceMany(
						UserTypeReferenceMany userReferenceTypeMany) {
					handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
				}

				private void handleUserTypeReferenceManyOrMap(
						UserTypeReferenceAbstractMany userReferenceTypeMany) {
					newline();
					// A collection adds its size as one complete statement, so the end step has
					// nothing to close.
					append("invoker.add("+GetterSetterGenerator.generateGetterName(currentField.getName())+"().size());");					
				}

				@Override
				public void handleObserveManyReference(
						ObserveManyReference observeManyReference) {
					handleUserTypeReferenceManyOrMap(observeManyReference.getManyReference());
				}

				@Override
				public void handleIntegerTypeReference(
						IntegerTypeReference integerTypeReference) {}

				@Override
				public void handleFractionTypeReference(
						FractionTypeReference fractionTypeReference) {}

				@Override
				public void handleStringTypeReference(
						StringTypeReference stringTypeReference) {}

				@Override
				public void handleDateTypeReference(DateTypeReference reference) {}

				@Override
				public void handleTimeStampTypeReference(
						TimeStampTypeReference reference) {}

				@Override
				public void handleTextTypeReference(TextTypeReference reference) {}

				@Override
				public void handleUserTypeReferenceMap(
						UserTypeReferenceMap userTypeReferenceMap) {
					handleUserTypeReferenceManyOrMap(userTypeReferenceMap);
				}});
		}
	}

	/**
	 * Generate end for getting  AsyncChildCount  of client viewObject 
	 * For each skipped view field, close the callbacks opened in generateGetChildAsyncValueStart and count the
	 * remaining fields also when the field is null:<br>
	 * } }); } }); } else { ... }<br>
	 */
	private void generateGetChildAsyncValueEnd(final Field currentField, final Vector<Field> rest) {
		// Only skipped single references opened blocks in the start step, so only they produce
		// closing code.
		if (!currentField.isNoView()) {
			currentField.getClientType().accept(new TypeReferenceVisitor(){

				@Override
				public void handleUserTypeReference(
						UserTypeReference userTypeReference) {
					if (currentField.isSkipView()) {
						// The five pops match the five pushes of the start step and close, in
						// reverse order, the onSuccess body, the count callback, the result
						// handler, the getTheObject call and the if block.
						popTab();						
						newline();
						append("}");
						popTab();
						newline();
						append("});");
						popTab();
						newline();
						append("}");
						popTab();
						newline();
						append("});");
						popTab();
						newline();
						// When the skipped field is null, the remaining fields are counted again
						// here so that onSuccess is still reached. As a result, the rest is
						// emitted twice for each skipped field.
						append("} else {");
						pushStandardTabAndNewline();
						generateGetChildAsyncValue(rest.iterator());
						popTab();
						newline();
						append("}");
					}
				}

				// Collections emitted a finished statement in the start step and need no closing.
				@Override
				public void handleUserTypeReferenceMany(
						UserTypeReferenceMany userReferenceTypeMany) {
				}

				@Override
				public void handleObserveManyReference(
						ObserveManyReference observeManyReference) {
				}

				@Override
				public void handleIntegerTypeReference(
						IntegerTypeReference integerTypeReference) {}

				@Override
				public void handleFractionTypeReference(
						FractionTypeReference fractionTypeReference) {}

				@Override
				public void handleStringTypeReference(
						StringTypeReference stringTypeReference) {}

				@Override
				public void handleDateTypeReference(DateTypeReference reference) {}

				@Override
				public void handleTimeStampTypeReference(
						TimeStampTypeReference reference) {}

				@Override
				public void handleTextTypeReference(TextTypeReference reference) {}

				@Override
				public void handleUserTypeReferenceMap(
						UserTypeReferenceMap userTypeReferenceMap) {}});
		}
	}

	/**
	 * Generate is leaf service for the Object.
	 * @param clientTrueGwtFalse true for client view objects, false for GWT
	 */
	private	void generateIsLeafService(boolean clientTrueGwtFalse){
		
		// Emits the isLeaf header, then one return statement, then the closing brace.
		append(TreeAndTableModelConstants.getIsLeafService(clientTrueGwtFalse));
		pushStandardTab();
		newline();
		// Without object-valued fields the object is always a leaf. GWT objects test getLeafInfo()
		// == 0 instead of building an expression.
		if (clss.hasObjectValuedFields()) {
			if (clientTrueGwtFalse) {
				// The client hook runs before the return expression, so anything it appends lands
				// inside the method body first.
				client.handleIsLeaf();
				// true is the neutral start for the "&&" terms appended per field, so no field
				// means "return true ;".
				append("return true ");
				pushStandardTab();
				generateIsLeafReturnValue();
				append(";");
				popTab();
			} else append("return this.getLeafInfo() == 0;");
		}
		else {
			append("return true;");
		}
		popTab();
		newline();
		append("}");
		newline();
	}
	
	/**
	 * Generate actual return value of is leaf service call
	 * loops over attributes and handle his type.
	 */
	private	void generateIsLeafReturnValue(){
		// Walks the same fields as the count generator, so isLeaf is true exactly when every term
		// would have counted zero children.
		Iterator <Field> attributes = clss.getAllAccessibleFields(false).iterator();
		while(attributes.hasNext()){
			currentField = attributes.next();
			if(!currentField.isNoView()){
			currentField.getClientType().accept(new TypeReferenceVisitor(){

				@Override
				public void handleUserTypeReference(
						UserTypeReference userTypeReference) {
					newline();
					// A null reference gives true, a skipped one defers to its object's isLeaf(),
					// and any other value gives false because it is one child.
					append("&& (this."+GetterSetterGenerator.generateGetterName(currentField.getName())+"() == null " +
							"? true " + ": " + (currentField.isSkipView()? "this."+GetterSetterGenerator.generateGetterName(currentField.getName())+
									"().getTheObject()." + "isLeaf" + "()" : "false")+")");
				}

				@Override
				public void handleUserTypeReferenceMany(
						UserTypeReferenceMany userReferenceTypeMany) {
					handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
				}

				private void handleUserTypeReferenceManyOrMap(
						UserTypeReferenceAbstractMany userReferenceTypeMany) {
					newline();
					// A collection keeps the object a leaf only while it is empty.
					append("&& (this."+GetterSetterGenerator.generateGetterName(currentField.getName())+"().size() == 0)");
				}

				@Override
				public void handleObserveManyReference(
						ObserveManyReference observeManyReference) {
					handleUserTypeReferenceManyOrMap(observeManyReference.getManyReference());
				}

				@Override
				public void handleIntegerTypeReference(
						IntegerTypeReference integerTypeReference) {}

				@Override
				public void handleFractionTypeReference(
						FractionTypeReference fractionTypeReference) {}

				@Override
				public void handleStringTypeReference(
						StringTypeReference stringTypeReference) {}

				@Override
				public void handleDateTypeReference(DateTypeReference reference) {}

				@Override
				public void handleTimeStampTypeReference(
						TimeStampTypeReference reference) {}

				@Override
				public void handleTextTypeReference(TextTypeReference reference) {}

				@Override
				public void handleUserTypeReferenceMap(
						UserTypeReferenceMap userTypeReferenceMap) {
					handleUserTypeReferenceManyOrMap(userTypeReferenceMap);
				}
			});	
			}
		}	
	}
	
	/**
	 * The emitted method scans children in getChild's order and adds the positions it passes to
	 * result. It returns the position on an equals match, and -1 otherwise.
	 */
	private void generateGetIndexOfChildService() {
		
		append("public int getIndexOfChild(Object child) throws ModelException {");
		pushStandardTab();
		newline();
		// Declared only when a field can emit code that reads result.
		if (clss.hasObjectValuedFields()) append("int result = 0;");
		
		Iterator <Field> attributes = clss.getAllAccessibleFields(false).iterator();
		while(attributes.hasNext()){
			currentField = attributes.next();
			// Unlike the other generators, this one also skips clientAsString fields and visits
			// getType() rather than getClientType().
			if(!currentField.isNoView() && !currentField.isClientAsString()){
				currentField.getType().accept(new TypeReferenceVisitor(){	
					
					@Override
					public void handleUserTypeReference(UserTypeReference userTypeReference){
						String getter = GetterSetterGenerator.generateGetterName(currentField.getName())+"()";
						String skipped = "this."+getter+".getTheObject()";
						newline();
						if (currentField.isSkipView()) {
							// A skipped field asks its object for the child's nested index and
							// offsets it by result. Example: result 2 and nested index 1 return 3.
							append("if(this."+getter+ " != null && "+skipped+".getIndexOfChild(child) >= 0) return result + "+skipped+".getIndexOfChild(child);");
							newline();
							// If the child was not found in the skipped object, all of that
							// object's children are stepped over.
							append("if(this."+getter+ " != null) result = result + "+skipped+".getChildCount();");
							return;
						}
						// Matching uses equals on the referenced value.
						append("if(this."+getter+ " != null && this."+getter + ".equals(child)) return result;");
						newline();
						append("if(this."+getter+ " != null) result = result + 1;");
					}

					@Override
					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					}

					@Override
					public void handleObserveManyReference(
							ObserveManyReference observeManyReference) {
						handleUserTypeReferenceManyOrMap(observeManyReference.getManyReference());
					}

					@Override
					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap userTypeReferenceMap) {
						handleUserTypeReferenceManyOrMap(userTypeReferenceMap);
					}
					
					private void handleUserTypeReferenceManyOrMap(
							UserTypeReferenceAbstractMany userReferenceTypeMany) {
						NameStructure getterName = GetterSetterGenerator.generateGetterName(currentField.getName());
						String getter = getterName+"()";
						String getterIterator = getterName+"Iterator";
						newline();
						// Naming the iterator variable after the getter keeps it distinct for each
						// collection field in the same method.
						append("java.util.Iterator<?> "+getterIterator+" = this."+getter + ".iterator();");
						newline();
						append("while("+getterIterator+".hasNext()){");
                		pushStandardTab();
                		newline();
                		append("if("+getterIterator+ ".next().equals(child)) return result;");                		
                		newline();
                		append("result = result + 1;");
                		popTab();
                		newline();
                		append("}");
					}

					@Override
					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {}

					@Override
					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {}

					@Override
					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {}

					@Override
					public void handleDateTypeReference(
							model.DateTypeReference reference) {}

					@Override
					public void handleTimeStampTypeReference(
							model.TimeStampTypeReference reference) {}

					@Override
					public void handleTextTypeReference(
							TextTypeReference reference) {}
				});
			}
		}
		newline();
		// -1 signals that the object passed in is not a child.
		append("return -1;");
		popTab();
		newline();
		append("}");
		newline();
	}
	
	
}
