/*
 * Gives parameters and fields a common view: each has a type reference and accepts a
 * value-returning visitor.
 */
package model;

public interface ParameterOrField extends ParameterOrFieldOrOperation {

	TypeReference getType();

    <T> T accept(ParameterOrFieldVisitor<T> visitor);
}
