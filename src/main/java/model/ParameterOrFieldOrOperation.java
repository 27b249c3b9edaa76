/*
 * Empty marker interface; ParameterOrField extends it, so parameters and fields share this
 * supertype.
 */
package model;

public interface ParameterOrFieldOrOperation {  
}
