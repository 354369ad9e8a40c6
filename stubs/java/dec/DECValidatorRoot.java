/* Stand-in for the validation framework that loads the d201 plug-in: the base of a version's validator.
 * It reads the XML with the JDK's SAX parser, checks the tags' order, occurrences and the root's
 * namespace, reads the attributes that the plug-in asks for, and keeps the errors. */
package dec;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot {
	private static final int START = 1, END = 2;

	public Info _info;
	public long _integerValue;
	public Date _dateValue;
	public boolean _attributeOK;
	/** 0 full validation, 1 period only; the plug-in sets 2 when it has read the period. */
	public int _extractValuesFlag;
	protected boolean _writeDB;
	protected long _option;

	Object _params;
	boolean _enforceNamespace = true;
	final List<String[]> _errors = new ArrayList<>();
	private DECTag[] _tags;
	private final Set<Long> _order = new HashSet<>();
	private String _namespace;
	private int[] _occurrences;
	private int _previousEvent, _previousTag;
	private Attributes _attributes;
	private Set<String> _attribList;
	private boolean _buildingList;

	protected abstract void initializareDocument();

	protected abstract void finalizareDocument(Info info);

	protected abstract int validareStartTag(int tag);

	protected abstract int validareEndTag(int tag);

	protected abstract DECDbAccessRoot getDbAccess();

	protected abstract void endDeclaratie(int decId);

	protected void init(DECTag[] tags, long[] order, String namespace) {
		_tags = tags;
		for (long code : order)
			_order.add(code);
		_namespace = namespace;
	}

	/** The code of "event of tag a right after previousEvent of tag b"; no previous event is 0. */
	private static long code(int event, int a, int previousEvent, int b) {
		return ((long) event << 48) | ((long) a << 32) | ((long) previousEvent << 16) | b;
	}

	public static long start(int tag) {
		return code(START, tag, 0, 0);
	}

	public static long startStart(int a, int b) {
		return code(START, a, START, b);
	}

	public static long startEnd(int a, int b) {
		return code(START, a, END, b);
	}

	public static long endEnd(int a, int b) {
		return code(END, a, END, b);
	}

	public static long endStart(int a, int b) {
		return code(END, a, START, b);
	}

	/** An error that ends the parse. */
	private static class Stop extends SAXException {
	}

	/** A level-1 error of the host's own, its text filled with the values. */
	private void hostError(String detail, String text, Object... values) {
		addError(1, "", fillParams(text, values), detail);
	}

	private Stop stop(String text, Object... values) {
		hostError("", text, values);
		return new Stop();
	}

	/** Parses one document; false when an error or the end of the period pass stopped it. */
	boolean parse(File file) {
		_errors.clear();
		_occurrences = new int[_tags.length];
		_previousEvent = _previousTag = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(file, new Handler());
			return true;
		} catch (Stop stop) {
		} catch (SAXParseException exc) {
			hostError("", "XML incorect (linia @0@): @1@", exc.getLineNumber(), exc.getMessage());
		} catch (IOException | SAXException | ParserConfigurationException exc) {
			hostError(exc.toString(), "fisier necitit");
		}
		return false;
	}

	private class Handler extends DefaultHandler {
		private int find(String name) throws Stop {
			for (int i = 0; i < _tags.length; i++)
				if (_tags[i]._name.equals(name))
					return i;
			throw stop("tagul @0@ nu este definit", name);
		}

		private void order(int event, DECTag tag) throws Stop {
			if (!_order.contains(code(event, tag._id, _previousEvent, _previousTag)))
				throw stop("tagul @0@ nu este permis in aceasta pozitie", tag._name);
			_previousEvent = event;
			_previousTag = tag._id;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			int i = find(localName);
			order(START, _tags[i]);
			if (_tags[i]._root && _enforceNamespace && !_namespace.equals(uri))
				throw stop("namespace-ul @0@ difera de @1@", uri, _namespace);
			if (++_occurrences[i] > _tags[i]._maxOccurs)
				throw stop("tagul @0@ apare de mai mult de @1@ ori", localName, _tags[i]._maxOccurs);
			_attributes = attributes;
			validareStartTag(_tags[i]._id);
			if (_extractValuesFlag == 2)
				throw new Stop();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			int i = find(localName);
			order(END, _tags[i]);
			validareEndTag(_tags[i]._id);
		}

		@Override
		public void endDocument() {
			for (int i = 0; i < _tags.length; i++)
				if (_occurrences[i] < _tags[i]._minOccurs)
					hostError("", "tagul @0@ apare de mai putin de @1@ ori", _tags[i]._name, _tags[i]._minOccurs);
		}
	}

	private static boolean present(String value) {
		return value != null && !value.isEmpty();
	}

	/** The value of the attribute, added to the element's list while that is built; absent is null. */
	private String attribute(String name, int required) {
		if (_buildingList)
			_attribList.add(name);
		String value = _attributes.getValue(name);
		_attributeOK = true;
		if (!present(value) && required != 0) {
			_attributeOK = false;
			hostError("", "atributul @0@ lipseste", name);
		}
		return value;
	}

	private void check(boolean ok, String name, String value) {
		if (!ok) {
			_attributeOK = false;
			hostError(value, "atributul @0@ are o valoare incorecta", name);
		}
	}

	/** The whole number in the value, also kept in _integerValue (0 when there is none). */
	private Long number(String value) {
		Long number = present(value) && value.matches("-?\\d{1,18}") ? Long.valueOf(value) : null;
		_integerValue = number == null ? 0 : number;
		return number;
	}

	/** Type 4 is text of at most maxLength characters; type 3 a date dd.MM.yyyy, kept in _dateValue. */
	public String nextAttribute(String name, int maxLength, int type, int required) {
		String value = attribute(name, required);
		_dateValue = null;
		if (present(value) && type == 3) {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			format.setLenient(false);
			_dateValue = value.matches("\\d{2}\\.\\d{2}\\.\\d{4}") ? format.parse(value, new ParsePosition(0)) : null;
			check(_dateValue != null, name, value);
		} else if (present(value))
			check(value.length() <= maxLength, name, value);
		return value;
	}

	public String nextAttributeInInterval(long min, long max, String name, int decimals, int sign, int required) {
		String value = attribute(name, required);
		Long number = number(value);
		if (present(value))
			check(number != null && number >= min && number <= max, name, value);
		return value;
	}

	/** The list must be sorted ascending. */
	public String nextAttributeInList(Long[] list, String name, int decimals, int sign, int required) {
		String value = attribute(name, required);
		Long number = number(value);
		if (present(value))
			check(number != null && Arrays.binarySearch(list, number) >= 0, name, value);
		return value;
	}

	/** The digits, aligned on the right, each multiplied by the key's digit beside it. */
	private static int weightedSum(String digits, String key) {
		int sum = 0;
		for (int i = 1; i <= digits.length(); i++)
			sum += (digits.charAt(digits.length() - i) - '0') * (key.charAt(key.length() - i) - '0');
		return sum;
	}

	private static boolean isCif(String value) {
		int last = value.length() - 1;
		return value.matches("\\d{2,10}")
				&& weightedSum(value.substring(0, last), "753217532") * 10 % 11 % 10 == value.charAt(last) - '0';
	}

	private static boolean isCnp(String value) {
		if (!value.matches("\\d{13}"))
			return false;
		int control = weightedSum(value.substring(0, 12), "279146358279") % 11;
		return (control == 10 ? 1 : control) == value.charAt(12) - '0';
	}

	public String nextAttributeAsCif(String name, int required) {
		String value = attribute(name, required);
		if (present(value))
			check(isCif(value), name, value);
		return value;
	}

	/** A CIF, or a CNP. */
	public String nextAttributeAsNif(String name, int required) {
		String value = attribute(name, required);
		if (present(value))
			check(isCif(value) || isCnp(value), name, value);
		return value;
	}

	/** Optional; the account's first four characters moved to its end, letters as 10 to 35, give 1 mod 97. */
	public String nextAttributeIban(String name, int maxLength) {
		String value = attribute(name, 0);
		if (present(value)) {
			int rest = -1;
			if (value.length() <= maxLength && value.matches("[A-Za-z0-9]{5,}")) {
				rest = 0;
				for (char c : (value.substring(4) + value.substring(0, 4)).toCharArray())
					rest = Integer.parseInt("" + rest + Character.getNumericValue(c)) % 97;
			}
			check(rest == 1, name, value);
		}
		return value;
	}

	/** The list of the element's attributes; null starts a new one from the names asked for. */
	@SuppressWarnings("unchecked")
	public void initializeAtribList(Object list) {
		_buildingList = list == null;
		_attribList = _buildingList ? new HashSet<>() : (Set<String>) list;
	}

	/** Reports the element's attributes that are not in the list; returns the list when it was built here. */
	public Object finalizeAttribCheck() {
		for (int i = 0; i < _attributes.getLength(); i++)
			if (_attributes.getURI(i).isEmpty() && !_attribList.contains(_attributes.getLocalName(i)))
				hostError("", "atributul @0@ nu este definit", _attributes.getLocalName(i));
		return _buildingList ? _attribList : null;
	}

	public void addError(int level, String rule, String text, String detail) {
		_errors.add(new String[] { Integer.toString(level), rule, text, detail });
	}

	public void addError(int level, String rule, String text, String detail, int kind) {
		addError(level, rule, text, detail);
	}

	/** Puts values[i] in the place of each @i@. */
	public String fillParams(String template, Object[] values) {
		for (int i = 0; i < values.length; i++)
			template = template.replace("@" + i + "@", String.valueOf(values[i]));
		return template;
	}

	public String adjustString(String value) {
		return value == null ? null : value.trim();
	}

	public Object getParams() {
		return _params;
	}
}
