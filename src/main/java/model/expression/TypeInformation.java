/*
 * Pairs an argument's result type with whether it is set-valued, for overload matching.
 */
package model.expression;

import model.SystemType;

class TypeInformation {
	SystemType type;
	boolean many;

	public SystemType getType() {
		return type;
	}

	public boolean isMany() {
		return many;
	}

	TypeInformation(SystemType type, boolean many) {
		this.type = type;
		this.many = many;
	}
}
