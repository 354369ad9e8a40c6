/* Stand-in for the validation framework that loads the d201 plug-in: one tag of a declaration. */
package dec;

public class DECTag {
	final String _name;
	final int _id, _minOccurs, _maxOccurs;
	final boolean _root;

	public DECTag(String name, int id, int minOccurs, int maxOccurs, boolean root) {
		_name = name;
		_id = id;
		_minOccurs = minOccurs;
		_maxOccurs = maxOccurs;
		_root = root;
	}
}
