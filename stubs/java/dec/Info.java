/* Stand-in for the validation framework that loads the d201 plug-in: the data extracted from a declaration. */
package dec;

import java.util.LinkedHashMap;
import java.util.Map;

public class Info {
	public String _tipPerioada, _luna, _perioada, _an, _rec, _numeDeclar, _prenumeDeclar, _adresa, _telefon, _cif,
			_sumaControl;
	public int _indexOfPair;
	public long _decId;
	/** The values handed to setValue, by name, in the order they came. */
	public final Map<String, Object> _values = new LinkedHashMap<>();

	public void setValue(String name, Object value) {
		_values.put(name, value);
	}
}
