/* Stand-in for the data server's client API (com.i2.explore.xdapi): one step of a relation path: the class reached, the pointer followed and its direction. */
package com.i2.explore.xdapi;

public class XDRelationNode {
	final XDClass _class;
	final XDProperty _property;
	final XDRelationDirectionENC _direction;

	XDRelationNode(XDClass cls, XDProperty property, XDRelationDirectionENC direction) {
		_class = cls;
		_property = property;
		_direction = direction;
	}

	/** The class reached by this step (the path's root class for the first node). */
	public XDClass getXDClass() {
		return _class;
	}

	/** The pointer followed; null for the first node. */
	public XDProperty getXDProperty() {
		return _property;
	}

	/** OUTGOING when the pointer belongs to the class before, INCOMING when it belongs to the class reached; null for the first node. */
	public XDRelationDirectionENC getRelationDirection() {
		return _direction;
	}

	public String toString() {
		return _direction == null ? _class.getDBName() : _direction + ":" + _property.getObjectID() + ":" + _class.getDBName();
	}
}
