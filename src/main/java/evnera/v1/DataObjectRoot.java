/*
 * Base for validated data objects: it holds the shared validator and its parameters, a parent
 * link, and one attribute-list slot per tag. Subclasses wrap each tag's checks in startValidation
 * and endValidation with the same index.
 */
package evnera.v1;

import evnera.Parameters;

public abstract class  DataObjectRoot {
	
	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	Object[] _attribFullList;

	public DataObjectRoot(ValidatorImpl v, DataObjectRoot parent, int tagCount) {
		_validator = v;
		_parent = parent;
		setParams();
		// A tag count of zero still gets one slot, so index 0 is always usable.
		if (tagCount == 0) tagCount=1;
		_attribFullList = new Object[tagCount];
		for (int i = 0; i < tagCount; i++) _attribFullList[i] = null;
	}
	
	public DataObjectRoot(ValidatorImpl v, DataObjectRoot parent) {
		this(v, parent, 1);
	}
	
	protected void startValidation(int k) {
		_validator.initializeAtribList(_attribFullList[k]);
	}
	
	protected void endValidation(int k) {
		Object obj = _validator.finalizeAttribCheck();
		if (obj != null) {
			_attribFullList[k] = obj;
		}
	}
	
	public void setParent(DataObjectRoot parent) { _parent = parent; }
	public void setParams() {
		_params = (Parameters)_validator.getParams();
		_params._indexOfPair = _validator._info._indexOfPair;
	}
}
