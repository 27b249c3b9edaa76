package selbeRex;

import java.util.Stack;

/** Helper class to correctly indent the generated Program. 
 * */
public class Printer{

	/**
	 * Spaces added per pushStandardTab; indentation is made of spaces only.
	 */
	private int StandardIndentation = 4; 
	protected StringBuffer result; 
	protected StringBuffer currentLine; 
	private Stack<Integer> tabs;
	  	
	public Printer(){
   	reset(); 
   }

	protected void reset(){
   	result = new StringBuffer(); 
   	currentLine = new StringBuffer(); 
   	tabs = new Stack<Integer>();
   	// Base level 0 keeps peek working; a popTab with no matching push empties the stack and the
   	// next newline throws EmptyStackException.
   	tabs.push(new Integer(0)); 
   }

	/** Erases number(s) of lines.*/
	protected void erase(int numberOfLines){
	
		for (int i = 0 ; i < numberOfLines ; i++){
			int lastReturn = result.lastIndexOf("\n"); //$NON-NLS-1$
			
			if (lastReturn < 0) return; 
			// Deletes from the last newline to the end, that newline included; stops early when no
			// newline is left.
			result.delete(lastReturn, result.length()); 
		}
	}
	
	/** Creates a new line and sets the appropriate indentations. */
	protected void newline(){
		result.append(currentLine); 
		result.append("\n"); //$NON-NLS-1$
		// The next line's indentation is fixed here, so a push or pop must come before newline to
		// affect it.
		produceNextIndentation(); 
	}

	protected void produceNextIndentation(){
		currentLine = new StringBuffer();
		// E.g. level 8 gives eight spaces.
		for (int i = tabs.peek().intValue(); i > 0 ; i--) currentLine.append(" "); //$NON-NLS-1$
	}

	/** returns the current indentation depth. */
	protected int getCurrentTabs(){
		return tabs.peek().intValue();		
	}

	protected void removeLastCharacterAndNewline(){
		// Also removes the character before the last newline; result must hold a newline with at
		// least one character before it.
		int position = result.lastIndexOf("\n") - 1; //$NON-NLS-1$
		result.replace(position, result.length(), ""); //$NON-NLS-1$
	}
	
	public void removeLastNewline(){
		// Only the built text changes; the pending current line is kept.
		int position = result.lastIndexOf("\n"); //$NON-NLS-1$
		result.replace(position, result.length(), ""); //$NON-NLS-1$
		
	}

	/** Removes a character from the current line. */
	protected void removeLastCharacter(){
		if (currentLine.length()>0)
			currentLine.deleteCharAt(currentLine.length()-1); 
	}


	/** Pushes the indentations by one tab. */
	protected void pushStandardTab(){
		tabs.push(new Integer(tabs.peek().intValue() + StandardIndentation )); 
	}
	
	/** Push the indentation of the current line position (used e.g. by nested parameters !). */ 
	protected void pushCurrentPosition(){
		// Aligns the following lines to the current column of the line being built.
		tabs.push(new Integer(currentLine.length())); 
	}
	
	/** Pop and undo the effect of the last push().*/
	protected void popTab(){
		tabs.pop(); 
	}


	protected void pushStandardTabAndNewline(){
		pushStandardTab(); 
		newline(); 
	}

	protected void popTabAndNewline(){
		popTab(); 
   	newline(); 
	}


	protected int currPosition(){
		return result.length() + currentLine.length()+1;
	}

	/** Append a string to the current line. The string may not 
	 * contain any "\n"
	 */
	protected void append(String string){
		currentLine.append(string); 
	}

	/** Appends lines, i.e. split them up into "\n"*/
	protected void appendLines(String string){
		
		// E.g. "a\nb" appends "a", ends the line, then appends "b"; text after the last newline
		// stays pending.
		for (int newlinePosition = string.indexOf("\n") ; newlinePosition >=0 ; newlinePosition = string.indexOf("\n")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			append(string.substring(0, newlinePosition));
			newline(); 
			string = string.substring(newlinePosition+1, string.length()); 
		}
		append(string);
	}

}
