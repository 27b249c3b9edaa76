/*
 * Regenerates a model class and merges the result with the existing source text passed to the
 * constructor, so hand-written regions survive. generate first lets the superclass build the fresh
 * text and then, when clipping is on, saves the old protected part and imports through
 * FileManagement. It copies the old protected part into the new text unless protectedProtectedPart
 * is set, and it carries over the additional-import region. Operation bodies come from a refresh
 * generator that also receives the old text.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.util.Iterator;
import java.util.Vector;

import model.Model;

public class RealClassRefreshGenerator extends RealClassGenerator{


	private String oldJavaClassText; 
	
	public RealClassRefreshGenerator(model.Class clss, Model model, String javaClassText, boolean fake, boolean forDebug, boolean clip, boolean test, boolean useIconVisitor) {
		super(clss, model, fake, forDebug, test, useIconVisitor);
		this.oldJavaClassText = javaClassText; 
		this.clip=clip; 

	}

	protected String generate(int server1client2gwt3){
		String generatedClass = super.generate(server1client2gwt3); 
		// Saving uses only the old text and leaves generatedClass unchanged.
		if (isClip()){
			FileManagement.saveProtectedClassPart(clss, oldJavaClassText, JavaTypesGenerator.getProtectedPartBegin(), 
				JavaTypesGenerator.getProtectedPartEnd(), forPersistence); 
			FileManagement.saveImport(clss, oldJavaClassText, JavaTypesGenerator.getAdditionalImportEnd(),forPersistence);
		}
		// The import region is migrated when the old text has any of the known start markers;
		// otherwise it is taken between getEmptyOnly() and the import end marker.
		if (!protectedProtectedPart)
			generatedClass = FileManagement.replace(oldJavaClassText, generatedClass, JavaTypesGenerator.getProtectedPartBegin(),
				JavaTypesGenerator.getProtectedPartEnd()); 
		// The new framework also allows handcoded importe here
		if (oldContains(JavaTypesGenerator.getAdditionalImportStart()))
			generatedClass = FileManagement.replaceMigrate(oldJavaClassText, generatedClass, JavaTypesGenerator.getAdditionalImportStart(),  
		     JavaTypesGenerator.getAdditionalImportEnd()); 
		else
			generatedClass = FileManagement.replace(oldJavaClassText, generatedClass, JavaTypesGenerator.getEmptyOnly(),  
				     JavaTypesGenerator.getAdditionalImportEnd()); 
		return generatedClass;  
	}
	
	/**
	 * Returns true at the first start marker found in the old text; an empty vector gives false.
	 */
	private boolean oldContains(Vector<String> importStart) {
		for (Iterator<String> iterator = importStart.iterator(); iterator.hasNext();) {
			String current = iterator.next();
			if (oldJavaClassText.contains(current)) return true; 
		}
		return false;
	}

	/**
	 * Replaces the superclass step so that operations are produced with the old class text and the
	 * clip flag, and with all parameters final when the model says so.
	 */
	protected void generateOperationsWithBodies(){
   	OperationsInRealClassGenerator operations = 
   		new OperationsInRealClassRefreshGenerator(clss, 
   				theModel.areAllParametersFinal(),oldJavaClassText, isClip());  
		append(operations.generate()); 
	}
	
}
