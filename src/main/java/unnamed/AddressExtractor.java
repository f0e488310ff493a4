package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

/** Extracts pickup and delivery addresses from positioned text lines. */
public abstract class AddressExtractor {

// ── Compiled helper patterns ──────────────────────────────────────────────

	/** Optional country prefix, postal code and the city text following it. */
	public static final Regex postalCityPattern = new Regex(
			"(?:\\b(DE|AT|CH|NL|PL|BE|DK|FR|LU|CZ|IT|ES" +
					"|D|A|B|DK|F|L)\\s?[-–]\\s?)?\\b" +
					"(\\d{2}-\\d{3}|\\d{4}\\s?[A-Z]{2}|\\d{4,5})\\s+" +
					"([A-ZÄÖÜa-zäöüß][A-Za-zÄÖÜäöüßéèàçłńśźżąęó.\\-/ ]{1,40})"
	);

	/** Country code separated from a following postal code by whitespace only. */
	public static final Regex countryPrefixPattern = new Regex(
			"\\b(DE|AT|CH|NL|PL|BE|DK|FR|LU|CZ|IT|ES)\\s+(?=\\d{4,5}\\b)"
	);

	/** Lines containing contact, document or web data are never addresses. */
	public static final Regex nonAddressPattern = new Regex(
			"(\\b(tel|fax|e-?mail|ust|ust-?id|steuer-?nr|iban|bic|datum|seite" +
					"|lieferschein|rechnung|auftrag|kunden-?nr|absender|empfänger" +
					"|lieferanschrift|anschrift|telefon|mobil|handy)\\b" +
					"|www\\.|http|@)",
			RegexOption.IGNORE_CASE
	);

	/** Maps a country prefix (plate letter or ISO code) to its ISO code. */
	public static final Object countryCodeMap = MapsKt.mapOf(new Pair[]{
			new Pair("D", "DE"), new Pair("A", "AT"), new Pair("CH", "CH"),
			new Pair("NL", "NL"), new Pair("PL", "PL"), new Pair("B", "BE"),
			new Pair("DK", "DK"), new Pair("F", "FR"), new Pair("L", "LU"),
			new Pair("CZ", "CZ"), new Pair("DE", "DE"), new Pair("AT", "AT"),
			new Pair("BE", "BE"), new Pair("FR", "FR"), new Pair("LU", "LU"),
			new Pair("IT", "IT"), new Pair("ES", "ES")
	});

	/**
	 * Liefer-/Entlade-Adresse labels, optionally followed by inline location data
	 * in the same text chunk (last group).
	 */
	public static final Regex deliveryLinePattern = new Regex(
			"^\\s*(anliefer-?(stelle|adresse|anschrift|ort|ung|platz)" +
					"|(ent|ab)lade-?(stelle|ort|adresse|anschrift|platz)" +
					"|liefer-?(adresse|anschrift|ort|stelle)" +
					"|waren-?(annahme|anlieferung|eingang)" +
					"|bestimmungsort|delivery\\s*address|place\\s*of\\s*delivery" +
					"|unloading\\s*(point|place))" +
					"\\b\\s*:?\\s*(.*)$",
			RegexOption.IGNORE_CASE
	);

	/** Leading role label, optionally followed by a customer number. */
	public static final Regex labelPrefixPattern = new Regex(
			"^(?i)(sendungsempfänger|warenempfänger|empfänger|empfaenger|lieferanschrift|lieferadresse" +
					"|entladestelle|abladestelle|anlieferung|versender|absender|ladestelle|beladestelle" +
					"|abholadresse|kunde|ship\\s*to|deliver\\s*to|consignee|shipper)\\s*:?\\s*(\\d{3,10}\\s+)?"
	);

	/** Phone / fax labels. */
	public static final Regex phonePattern = new Regex("(?i)\\b(tel|telefon|fax|mobil|handy|phone)\\b\\.?\\s*:?");

	/**
	 * Captures 1 to 30 characters between parentheses; nested or longer brackets do not match.
	 */
	public static final Regex parenthesizedPattern = new Regex("\\(([^)]{1,30})\\)");

	/**
	 * Parses a location text into (street, house number, parenthesized text). Each comma,
	 * semicolon or pipe separated segment is tried as a street line after removing a
	 * trailing postal code; gate-like names are skipped.
	 */
	public static final Triple parseLocation(String raw) {
		// Text in parentheses is kept separately as the third value
		MatchResult m_paren = parenthesizedPattern.find(raw, 0);
		String group;
		String _postal;
		// The bracketed text is kept as "" rather than null when there are no parentheses.
		if (m_paren != null && (group = (String) m_paren.getGroupValues().get(1)) != null) {
			_postal = StringsKt.trim((CharSequence) group).toString();
		} else {
			_postal = null;
		}
		if (_postal == null) {
			_postal = "";
		}

		// Remove the parenthesized part and collapse whitespace
		String normStr = parenthesizedPattern.replace(raw, " ");
		Pattern whitespace = Pattern.compile("\\s+");
		Intrinsics.checkNotNullExpressionValue(whitespace, "compile(...)");
		String cleaned = whitespace.matcher(normStr).replaceAll(" ");
		Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
		normStr = StringsKt.trim((CharSequence) cleaned).toString();

		// Try each comma/semicolon/pipe segment
		for (String seg : (List<String>) StringsKt.split(normStr, new char[]{',', ';', '|'}, false, 0)) {
			// Remove any trailing postal code and city before street parsing
			Pattern trailingPostal = Pattern.compile("\\s+(DE|D)?-?\\s?\\d{5}\\b.*$");
			Intrinsics.checkNotNullExpressionValue(trailingPostal, "compile(...)");
			Intrinsics.checkNotNullParameter(seg, "input");
			String street = trailingPostal.matcher(seg).replaceAll("");
			Intrinsics.checkNotNullExpressionValue(street, "replaceAll(...)");
			Pair m_street = parseStreetLine(StringsKt.trim((CharSequence) street).toString());
			if (m_street == null) continue;

			Object city = m_street.getFirst();

			// Skip gate / ramp / hall designations
			Pattern tooShort = Pattern.compile("^(tor|rampe|halle|gate)$", 66);
			Intrinsics.checkNotNullExpressionValue(tooShort, "compile(...)");
			CharSequence charSequence1 = (CharSequence) city;
			Intrinsics.checkNotNullParameter(charSequence1, "input");
			if (tooShort.matcher(charSequence1).matches()) continue;

			return new Triple(city, m_street.getSecond(), _postal);
		}

		// Returns null when no segment parses as a street.
		return null;
	}

	/**
	 * Return {@code true} if {@code raw} looks like a standalone name line
	 * (3–60 chars, no contact data, no run of 3+ digits, no postal code with city,
	 * not a street line, at least 3 letters).
	 */
	public static boolean isCityName(String raw) {
		// Lines outside 3 to 60 characters are rejected before any pattern is applied.
		if (raw.length() < 3 || raw.length() > 60) return false;
		if (nonAddressPattern.containsMatchIn(raw)) return false;
		Pattern threeOrMoreDigits = Pattern.compile("\\d{3,}");
		Intrinsics.checkNotNullExpressionValue(threeOrMoreDigits, "compile(...)");
		if (threeOrMoreDigits.matcher(raw).find()) return false;
		if (postalCityPattern.containsMatchIn(raw)) {
			Pattern _restMatch = Pattern.compile("\\d{4,5}");
			Intrinsics.checkNotNullExpressionValue(_restMatch, "compile(...)");
			if (_restMatch.matcher(raw).find()) return false;
		}
		// A line that parses as a street is not a name.
		if (parseStreetLine(raw) != null) return false;
		int _alpha = 0;
		for (int idx = 0; idx < raw.length(); ++idx) {
			if (Character.isLetter(raw.charAt(idx))) ++_alpha;
		}
		return _alpha >= 3;
	}

// ── Street parsing helpers ────────────────────────────────────────────────

	/**
	 * Try to parse a single line as a street address.
	 *
	 * @param raw Line text.
	 * @return Pair(street name, house number) or {@code null} if it doesn't look like a street.
	 */
	public static Pair parseStreetLine(String raw) {
		Intrinsics.checkNotNullParameter(raw, "raw");
		String line = StringsKt.trim((CharSequence) raw).toString();
		// Allow trailing commas / semicolons that often appear after the street name
		String stripped = StringsKt.trimEnd(line, ',', ';');
		// Empty lines and lines with contact or document words are rejected before the street
		// pattern is tried.
		if (stripped.length() == 0 || nonAddressPattern.containsMatchIn(stripped)) return null;

		MatchResult match = streetNumberPattern.find(stripped, 0);
		if (match == null) return null;

		String city = StringsKt.trimEnd(StringsKt.trim((CharSequence) (String) match.getGroupValues().get(1)).toString(), ',', '.');
		if (StringsKt.endsWith(city, "str", true)) {
			city = city.concat(".");
		}
		String number = StringsKt.replace((String) match.getGroupValues().get(2), " ", "", false);

		// Require a known street suffix OR a leading preposition to avoid false positives
		Pattern suffixRe = Pattern.compile(streetSuffixRegex, 66);
		Intrinsics.checkNotNullExpressionValue(suffixRe, "compile(...)");
		Intrinsics.checkNotNullParameter(city, "input");
		boolean suffixFound = suffixRe.matcher(city).find();
		Pattern prepositionRe = Pattern.compile(
				"^(am|an der|an den|auf dem|auf der|im|in der|zum|zur|unter den|hinter der|bei der) ",
				66
		);
		Intrinsics.checkNotNullExpressionValue(prepositionRe, "compile(...)");
		boolean prepositionFound = prepositionRe.matcher(city).find();
		if (!suffixFound && !prepositionFound) return null;

		return new Pair(city, number);
	}

	/** Street name followed by a house number (with optional letter or range). */
	public static final Regex streetNumberPattern = new Regex(
			"^\\s*([A-ZÄÖÜa-zäöüß][A-Za-zÄÖÜäöüßéèłńśźżąęó.\\-' ]{1,50}?)\\s+" +
					"(\\d{1,4}\\s?[a-zA-Z]?" +
					"(?:\\s?[-/]\\s?\\d{1,4}\\s?[a-zA-Z]?)?)\\s*$"
	);

	/**
	 * Parses a line into (street, house number, parenthesized text). Falls back to a
	 * street name without house number.
	 */
	public static Triple parseCityLine(String raw) {
		MatchResult m = parenthesizedPattern.find(raw, 0);
		String group;
		String _postal;
		if (m != null && (group = (String) m.getGroupValues().get(1)) != null) {
			_postal = StringsKt.trim((CharSequence) group).toString();
		} else {
			_postal = null;
		}
		if (_postal == null) {
			_postal = "";
		}

		String normStr = parenthesizedPattern.replace(raw, " ");
		Pattern whitespace = Pattern.compile("\\s+");
		Intrinsics.checkNotNullExpressionValue(whitespace, "compile(...)");
		String cleaned = whitespace.matcher(normStr).replaceAll(" ");
		Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
		normStr = StringsKt.trimEnd(StringsKt.trim((CharSequence) cleaned).toString(), ',', ';');

		// Try street + house number first
		Pair m_street = parseStreetLine(normStr);
		if (m_street != null) {
			String street = (String) m_street.getFirst();
			String number = (String) m_street.getSecond();
			return new Triple(street, number, _postal);
		}

		// Street-only line (no house number): must end with a street suffix
		int literalLen = normStr.length();
		// A street without a house number must be 4 to 50 characters long and end in a street
		// suffix. It must also contain no digit, legal form, contact data or role label.
		if (4 <= literalLen && literalLen < 51 && streetSuffixEndPattern.containsMatchIn(normStr) &&
				!legalFormPattern.containsMatchIn(normStr) && !nonAddressPattern.containsMatchIn(normStr)) {
			Pattern digitPattern = Pattern.compile("\\d");
			Intrinsics.checkNotNullExpressionValue(digitPattern, "compile(...)");
			if (!digitPattern.matcher(normStr).find() && classifyRole(normStr) == null) {
				// Store as street name with no house number
				String city = StringsKt.trimEnd(normStr, ',', '.');
				if (StringsKt.endsWith(city, "str", true)) {
					city = city.concat(".");
				}
				return new Triple(city, "", _postal);
			}
		}
		return null;
	}

	/** Returns the role of the first matching rule, or {@code null}. */
	public static AddressRole classifyRole(String text) {
		List list = roleRules;
		Object m = null;
		// Rules are checked in order IGNORE, PICKUP, DELIVERY, so "Rechnungsempfänger" resolves to
		// IGNORE although it also contains "empfänger".
		for (Object element : list) {
			if (((Regex) ((Pair) element).getSecond()).containsMatchIn(text)) {
				m = element;
				break;
			}
		}
		Pair _match = (Pair) m;
		return _match != null ? (AddressRole) _match.getFirst() : null;
	}

	/** Removes a leading number (e.g. a customer number) and trims. */
	public static String stripPostalPrefix(String text) {
		// Removes a leading run of 3 to 10 digits followed by whitespace, so "12345 Müller"
		// becomes "Müller" while "12 Müller" stays unchanged.
		Pattern matchPattern = Pattern.compile("^\\d{3,10}\\s+");
		Intrinsics.checkNotNullExpressionValue(matchPattern, "compile(...)");
		Intrinsics.checkNotNullParameter(text, "input");
		String text_res = matchPattern.matcher(text).replaceAll("");
		Intrinsics.checkNotNullExpressionValue(text_res, "replaceAll(...)");
		return StringsKt.trim((CharSequence) text_res).toString();
	}

	/**
	 * Applied with find and flag 66, so a match inside a word also counts.
	 */
	public static final String streetSuffixRegex =
			"(straße|strasse|str\\.?|weg|platz|allee|ring|gasse|damm|ufer|chaussee" +
					"|steig|pfad|markt|hof|park|berg|feld|graben|kamp" +
					"|wall|stieg|zeile|promenade|brücke|bruecke|tor|garten" +
					"|au|laan|straat|weg|ulica|ul\\.|rue|via)";

	/**
	 * Anchored at the end and limited to the core suffixes; it is only applied to street lines
	 * without a house number.
	 */
	public static final Regex streetSuffixEndPattern = new Regex(
			"(straße|strasse|str\\.?|weg|platz|allee|ring|gasse|damm|ufer|chaussee" +
					"|steig|pfad|stieg)$",
			RegexOption.IGNORE_CASE
	);

// ── Role rules ───────────────────────────────────────────────────────────
//  The first matching pattern wins.

	public static final List roleRules = CollectionsKt.listOf(new Pair[]{
			// ── Ignore: invoice recipient / carrier / service provider / client
			new Pair(AddressRole.IGNORE, new Regex(
					"(rechnungs-?empf[aä]e?nger|rechnungs-?(anschrift|adresse)|bill\\s*to" +
							"|invoice|dienstleister|spediteur|frachtf[uü]e?hrer|carrier" +
							"|transporteur|auftraggeber|absender-?kennung)",
					RegexOption.IGNORE_CASE
			)),
			// ── Pickup: sender / loading place / pickup address
			new Pair(AddressRole.PICKUP, new Regex(
					"(versender|absender" +
							"|(?<![a-zäöüß])(be|ver)?lade-?(stelle|ort|adresse|anschrift|platz)" +
							"|abhol-?(adresse|anschrift|ort|stelle|ung)" +
							"|versand-?(ort|stelle|adresse)" +
							"|shipper|ship\\s*from|pick-?\\s?up|place\\s*of\\s*loading" +
							"|loading\\s*(place|point|address))",
					RegexOption.IGNORE_CASE
			)),
			// ── Delivery: consignee / delivery address / unloading place
			new Pair(AddressRole.DELIVERY, new Regex(
					"((sendungs|waren|güter|gueter)?-?empf[aä]e?nger" +
							"|liefer-?(anschrift|adresse|ort)" +
							"|anliefer(ung|adresse|stelle)" +
							"|(ent|ab)lade-?(stelle|ort|adresse|platz)" +
							"|(ent|ab)ladung" +
							"|zustell(adresse|ung)" +
							"|bestimmungsort" +
							"|consignee|ship\\s*to|deliver(y)?\\s*(to|address)" +
							"|place\\s*of\\s*delivery|unloading)",
					RegexOption.IGNORE_CASE
			))
	});

	/** Register / company / bank data; candidates next to it are ignored. */
	public static final Regex registerInfoPattern = new Regex(
			"(registergericht|amtsgericht|handelsregister|\\bhrb\\b|vorstand" +
					"|vorsitz|geschäftsführ|geschaeftsfuehr|aufsichtsrat" +
					"|sitz der gesellschaft|ust-?id|steuer-?nr|\\biban\\b|\\bbic\\b|postfach|bankverbindung)",
			RegexOption.IGNORE_CASE
	);

	/** Legal forms and company words; such text is not accepted as a city or street name. */
	public static final Regex legalFormPattern = new Regex(
			"\\b(gmbh|mbh|ag|kg|se|ohg|ug|gbr|e\\.?\\s?k|ltd|inc|corp|co|b\\.?v|s\\.?a|s\\.?r\\.?l|sp\\.?|werk|lager|logistik|spedition|transport|service)\\b",
			RegexOption.IGNORE_CASE
	);

	/**
	 * Builds address candidates from every postal-code line, assigns each a role from nearby
	 * labels and picks the pickup and delivery addresses.
	 */
	public static AddressResult resolveRoles(ArrayList lines) {
		// ── Unify all whitespace to single spaces ────────────────────────────
		ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
		for (Object element : lines) {
			TextLine _tl = (TextLine) element;
			String line = StringsKt.trim((CharSequence) _tl.text).toString();
			Pattern interior = Pattern.compile("\\s+");
			Intrinsics.checkNotNullExpressionValue(interior, "compile(...)");
			Intrinsics.checkNotNullParameter(line, "input");
			String collapsed = interior.matcher(line).replaceAll(" ");
			Intrinsics.checkNotNullExpressionValue(collapsed, "replaceAll(...)");
			arrayList.add(new TextLine(collapsed, _tl.top, _tl.left, _tl.bottom, _tl.right));
		}
		lines = arrayList;

		ArrayList nonEmptyLines = new ArrayList<>();
		for (Object _nl : lines) {
			// Lines that are empty after trimming are dropped. All indices from here on refer to
			// nonEmptyLines, and lineStrings is built in the same order so its indices match.
			if (((TextLine) _nl).text.length() > 0) nonEmptyLines.add(_nl);
		}
		// Input with no text yields both addresses as null.
		if (nonEmptyLines.isEmpty()) return new AddressResult(null, null);

		ArrayList lineStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonEmptyLines, 10));
		for (Object _nel : nonEmptyLines) {
			lineStrings.add(((TextLine) _nel).text);
		}

		// Median width of lines that carry a bounding box
		ArrayList boxWidths = new ArrayList<>();
		for (Object _lyi : nonEmptyLines) {
			TextLine boxed = (TextLine) _lyi;
			// Only lines with a bounding box contribute to the median width.
			if (boxed.hasBox()) boxWidths.add(Integer.valueOf(boxed.right - boxed.left));
		}
		List sortedWidths = CollectionsKt.sorted(boxWidths);
		// Index size/2 picks the middle entry; with four widths it takes the third. A colW of 0
		// means no line has a box, and every geometric test below is then skipped.
		int colW = sortedWidths.isEmpty() ? 0 : ((Number) sortedWidths.get(sortedWidths.size() / 2)).intValue();

		ArrayList candidates = new ArrayList<>();
		AddressRole ignoreRole = AddressRole.IGNORE;
		int lineIdx = 0;

		for (Object element : nonEmptyLines) {
			int nextIdx = lineIdx + 1;
			TextLine _line = (TextLine) element;
			String line = _line.text;
			// Join a separated country code to its postal code ("DE 12345" → "DE-12345")
			String normalized = countryPrefixPattern.replace(line, "$1-");
			// A line with a phone or fax label is skipped entirely, even when it holds a postal
			// code and city.
			if (!phonePattern.containsMatchIn(normalized)) {
				MatchResult postalMatch = postalCityPattern.find(normalized, 0);
				if (postalMatch != null) {
					String linePostal = (String) postalMatch.getGroupValues().get(2);
					String prefix = normalized.substring(0, postalMatch.getRange().getFirst());
					Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
					// A prefix ending with digit/dot/slash is a number fragment unless a country code is present
					Pattern csFragRe = Pattern.compile("[\\d./]\\s*$");
					Intrinsics.checkNotNullExpressionValue(csFragRe, "compile(...)");
					// In "1.2500 Stück" the prefix "1." ends with a dot, so "2500" is not taken as
					// a postal code. A matched country prefix lifts this check.
					if (!csFragRe.matcher(prefix).find() ||
							((CharSequence) postalMatch.getGroupValues().get(1)).length() != 0) {
						String _cdCt = StringsKt.trim((CharSequence) (String) postalMatch.getGroupValues().get(3)).toString();
						Pattern _cdCutP = Pattern.compile("\\s{2,}| Tel| Fax| Telefon|,|;|\\|");
						Intrinsics.checkNotNullExpressionValue(_cdCutP, "compile(...)");
						Intrinsics.checkNotNullParameter(_cdCt, "input");
						Matcher _cdM = _cdCutP.matcher(_cdCt);
						List _cdParts;
						// With no separator, the whole text is the only part. Otherwise the pieces
						// between separators are kept in order, so "Berlin, Mitte" gives "Berlin"
						// and " Mitte".
						if (!_cdM.find()) {
							_cdParts = CollectionsKt.listOf(_cdCt.toString());
						} else {
							ArrayList parts = new ArrayList<>(10);
							int _cdS = 0;
							do {
								parts.add(_cdCt.subSequence(_cdS, _cdM.start()).toString());
								_cdS = _cdM.end();
							} while (_cdM.find());
							parts.add(_cdCt.subSequence(_cdS, _cdCt.length()).toString());
							_cdParts = parts;
						}
						String _cdCity = StringsKt.trim((CharSequence) (String) CollectionsKt.first(_cdParts)).toString();

						// Remove known country names
						Pattern _cdCRx = Pattern.compile("(?i)\\b(deutschland|germany" +
								"|österreich|schweiz|nederland|polska)\\b");
						Intrinsics.checkNotNullExpressionValue(_cdCRx, "compile(...)");
						Intrinsics.checkNotNullParameter(_cdCity, "input");
						String withoutCountry = _cdCRx.matcher(_cdCity).replaceAll("");
						Intrinsics.checkNotNullExpressionValue(withoutCountry, "replaceAll(...)");
						String cityName = StringsKt.trimEnd(StringsKt.trim((CharSequence) withoutCountry).toString(), '-', '/', '.', ' ');
						// A city shorter than 2 characters, or one containing a legal-form word,
						// produces no candidate for this line.
						if (cityName.length() >= 2 && !legalFormPattern.containsMatchIn(cityName)) {
							Object _cdPrev = postalMatch.getGroupValues().get(1);
							String cityPrefix = (String) ((Map) countryCodeMap).get(_cdPrev);
							if (cityPrefix == null) {
								// Derive the country from the postal code format
								Pattern _cdNl = Pattern.compile("\\d{4}\\s?[A-Z]{2}");
								Intrinsics.checkNotNullExpressionValue(_cdNl, "compile(...)");
								Intrinsics.checkNotNullParameter(linePostal, "input");
								if (_cdNl.matcher(linePostal).matches()) {
									cityPrefix = "NL";
								} else {
									Pattern _cdPl = Pattern.compile("\\d{2}-\\d{3}");
									Intrinsics.checkNotNullExpressionValue(_cdPl, "compile(...)");
									if (_cdPl.matcher(linePostal).matches()) {
										cityPrefix = "PL";
									} else if (linePostal.length() == 4) {
										cityPrefix = "AT";
									} else {
										cityPrefix = "DE";
									}
								}
							}

							// Text before the postal code may hold name and street on the same line
							Iterable addrParts = StringsKt.split(StringsKt.trim((CharSequence) StringsKt.trimEnd(StringsKt.trim((CharSequence) prefix).toString(), ',', ';', '-', '\u2013'))
									.toString(), new char[]{',', ';', '|'}, false, 0);
							ArrayList trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addrParts, 10));
							for (String _pp : (Iterable<String>) addrParts) {
								trimmedParts.add(StringsKt.trim((CharSequence) _pp).toString());
							}
							ArrayList _flt = new ArrayList<>();
							for (Object _p : trimmedParts) {
								if (((String) _p).length() > 0) _flt.add(_p);
							}

							Triple _cdPl;
							String _strStreetNo;
							String pref2;
							String _strPostal;
							int streetFoundIdx;
							String _strCity;
							// The last segment before the postal code is tried as the street. The
							// segment before that becomes the name, but only if it still looks
							// like a name after a leading number is removed.
							if (!_flt.isEmpty() && (_cdPl = parseCityLine((String) CollectionsKt.last(_flt))) != null) {
								_strCity = (String) _cdPl.getFirst();
								_strStreetNo = (String) _cdPl.getSecond();
								_strPostal = (String) _cdPl.getThird();
								pref2 = _flt.size() > 1 && isCityName(stripPostalPrefix((String) _flt.get(_flt.size() - 2)))
										? stripPostalPrefix((String) _flt.get(_flt.size() - 2)) : "";
								streetFoundIdx = lineIdx;
							} else {
								streetFoundIdx = -1;
								pref2 = "";
								_strCity = "";
								_strStreetNo = "";
								_strPostal = "";
							}

							// Walk back up to 2 lines for a street line
							if (StringsKt.isBlank(_strCity)) {
								// On the first line lb is 0 and j3 is -1, so the walk is skipped.
								// The walk stops at the first line that yields a street.
								int j3 = lineIdx - 1;
								int lb = Math.max(0, lineIdx - 2);
								if (lb <= j3) {
									while (true) {
										Triple _pc = parseCityLine((String) lineStrings.get(j3));
										if (_pc != null) {
											_strCity = (String) _pc.getFirst();
											_strStreetNo = (String) _pc.getSecond();
											_strPostal = (String) _pc.getThird();
											streetFoundIdx = j3;
										}
										if (!StringsKt.isBlank(_strCity) || j3 == lb) {
											break;
										}
										j3--;
									}
								}
							}

							// The line above the street (or postal) line may hold the name
							int nameIdx = streetFoundIdx >= 0 ? streetFoundIdx : lineIdx;
							nameIdx--;
							String name;
							// The line above is consulted only when the same line gave no name. It
							// is rejected if it carries a role label or fails the name test.
							if (StringsKt.isBlank(pref2) && nameIdx >= 0) {
								CharSequence previousLine = (CharSequence) lineStrings.get(nameIdx);
								name = stripPostalPrefix(StringsKt.trim((CharSequence) labelPrefixPattern.replace(previousLine, "")).toString());
								if (!isCityName(name) || classifyRole(name) != null) {
									name = pref2;
								}
							} else {
								name = pref2;
							}
							// A name found on the line above moves the block start up to that
							// line.
							if (!StringsKt.isBlank(name) && StringsKt.isBlank(pref2)) {
								streetFoundIdx = nameIdx;
							} else if (streetFoundIdx < 0) {
								streetFoundIdx = lineIdx;
							}
							int startIdx = Math.max(0, streetFoundIdx);

							// A street is worth 3 points, and a house number, a name and a 4- or
							// 5-digit postal code add 1 each. A line with street, number, name and
							// "12345" scores 6.
							int score = !StringsKt.isBlank(_strCity) ? 3 : 0;
							if (!StringsKt.isBlank(_strStreetNo)) {
								score++;
							}
							if (!StringsKt.isBlank(name)) {
								score++;
							}
							if (linePostal.length() == 5 || linePostal.length() == 4) {
								score++;
							}

							// Narrow cells and register/bank data mark the candidate as ignorable
							String blockText = String.join(" ", (List<String>) lineStrings.subList(startIdx, Math.min(lineStrings.size(), lineIdx + 2)));
							// Lines narrower than 70% of the median width count as narrow; with
							// colW 400 that means under 280.
							boolean narrow = _line.hasBox() && colW > 0 && _line.right - _line.left < colW * 0.7;
							boolean registerInfo = registerInfoPattern.containsMatchIn(blockText) || narrow;

							// Nearest role label above the block, up to 2 lines before it
							int roleStart = Math.max(0, startIdx - 2);
							double distance = Double.MAX_VALUE;
							AddressRole role;
							roleSearch:
							{
								// Scans upward from the postal line to two lines above the block
								// start, and the first label found wins. Its distance is the
								// number of lines from the label down to the block start, or 0 for
								// a label inside the block. If no label is found, role is null and
								// distance stays MAX_VALUE.
								if (roleStart <= lineIdx) {
									int roleIdx = lineIdx;
									while (true) {
										role = classifyRole(((TextLine) nonEmptyLines.get(roleIdx)).text);
										if (role == null) {
											if (roleIdx != roleStart) {
												roleIdx--;
												continue;
											}
											break;
										}
										int gap = startIdx - roleIdx;
										if (gap < 0) {
											gap = 0;
										}
										double gapDistance = gap;
										if (gapDistance < Double.MAX_VALUE) {
											distance = gapDistance;
											break roleSearch;
										}
										break;
									}
								}
								role = null;
							}

							// Boxed lines of the address block
							Iterable inner = nonEmptyLines.subList(startIdx, nextIdx);
							ArrayList _di = new ArrayList<>();
							for (Object _x : inner) {
								if (((TextLine) _x).hasBox()) _di.add(_x);
							}
							// The colW > 0 guard also keeps the divisions by colW below from
							// dividing by zero.
							if (!_di.isEmpty() && colW > 0) {
								Iterator it = _di.iterator();
								if (!it.hasNext()) throw new NoSuchElementException();
								int _pMinX = ((TextLine) it.next()).left;
								while (it.hasNext()) {
									int i = ((TextLine) it.next()).left;
									if (_pMinX > i) _pMinX = i;
								}
								Iterator it2 = _di.iterator();
								if (!it2.hasNext()) throw new NoSuchElementException();
								int _pMaxX = ((TextLine) it2.next()).right;
								while (it2.hasNext()) {
									int i2 = ((TextLine) it2.next()).right;
									if (_pMaxX < i2) _pMaxX = i2;
								}
								Iterator it3 = _di.iterator();
								if (!it3.hasNext()) throw new NoSuchElementException();
								int _pMinY = ((TextLine) it3.next()).top;
								while (it3.hasNext()) {
									int i3 = ((TextLine) it3.next()).top;
									if (_pMinY > i3) _pMinY = i3;
								}
								// A role label in the same column above the block, or just left of it, may be closer
								for (Object _nev : nonEmptyLines) {
									TextLine _nrc = (TextLine) _nev;
									boolean _nrf = _nrc.hasBox();
									int bottom = _nrc.bottom;
									int right = _nrc.right;
									int left = _nrc.left;
									String _nrs = _nrc.text;
									if (_nrf && !_di.contains(_nrc)) {
										AddressRole _nrr = classifyRole(_nrs);
										// Role labels longer than 40 characters are not used as
										// geometric anchors.
										if (_nrr != null && _nrs.length() <= 40) {
											int _nrcx = (left + right) / 2;
											// Same x-band, above the block
											boolean _nrsame = bottom <= _pMinY + colW &&
													_nrcx >= _pMinX - colW && _nrcx <= _pMaxX;
											// Label ends just left of the block
											boolean _nrdrift;
											// The label's right edge may extend at most half a
											// column into the block, and its gap to the block must
											// be under 2.5 columns. Vertically it must start above
											// the block's lowest bottom and end no more than four
											// columns above the block's top.
											if (right <= colW / 2 + _pMinX && _pMinX - right < colW * 2.5) {
												int top = _nrc.top;
												Iterator it4 = _di.iterator();
												if (!it4.hasNext()) throw new NoSuchElementException();
												int max2 = ((TextLine) it4.next()).bottom;
												while (it4.hasNext()) {
													int i4 = ((TextLine) it4.next()).bottom;
													if (max2 < i4) max2 = i4;
												}
												_nrdrift = top < max2 && bottom > _pMinY - colW * 4;
											} else {
												_nrdrift = false;
											}
											if (_nrsame || _nrdrift) {
												double _nrx;
												if (_nrsame) {
													// Distance is measured in column widths. With colW
													// 200, a label at left 100 and a block at left 300
													// gives 1.0; a label ending at 250 beside the block
													// gives (300-250)/200+0.5 = 0.75. It replaces the
													// line-count distance only when strictly smaller.
													_nrx = (double) Math.max(0, _pMinX - left) / colW;
												} else {
													_nrx = (double) (_pMinX - right) / colW + 0.5;
												}
												if (_nrx < distance) {
													distance = _nrx;
													role = _nrr;
												}
											}
										}
									}
								}
							}
							// The highest possible score is 3+1+1+1 = 6, so subtracting 10 puts
							// register or narrow candidates below every other candidate. They are
							// also given the IGNORE role and are filtered out at the next step.
							candidates.add(new AddressCandidate(
									new Address(name, _strCity, _strStreetNo, linePostal, cityName, cityPrefix, _strPostal),
									score - (registerInfo ? 10 : 0),
									registerInfo ? ignoreRole : role, distance));
						}
					}
				}
			}
			lineIdx = nextIdx;
		}

		ArrayList kept = new ArrayList<>();
		for (Object _c : candidates) {
			if (((AddressCandidate) _c).role != ignoreRole) kept.add(_c);
		}

		// ── Pick pickup and delivery addresses ──────────────────────────────
		Address _pickupAddr = bestFor(kept, AddressRole.PICKUP);
		Address _deliveryAddr = bestFor(kept, AddressRole.DELIVERY);
		Address _fallback = _deliveryAddr == null ? bestFor(kept, null) : _deliveryAddr;

		// ── A delivery label with a parseable location (inline, below, or on the next lines)
		//    determines the delivery street.
		Iterator lineIterator = nonEmptyLines.iterator();
		int anchorIdx = 0;
		Triple _anchor;
		anchorSearch:
		while (true) {
			if (!lineIterator.hasNext()) {
				_anchor = null;
				break;
			}
			int afterIdx = anchorIdx + 1;
			TextLine _il = (TextLine) lineIterator.next();
			String _alt = _il.text;
			int left = _il.left;
			int right = _il.right;
			Regex labelPattern = deliveryLinePattern;
			MatchResult _inker = labelPattern.find(_alt, 0);
			if (_inker != null) {
				Object inline = CollectionsKt.last(_inker.getGroupValues());
				// Blank inline text after the label is treated as absent.
				if (StringsKt.isBlank((String) inline)) {
					inline = null;
				}
				String _an = (String) inline;
				if (_an != null) {
					_anchor = parseLocation(_an);
					if (_anchor != null) {
						break;
					}
				}
				if (_il.hasBox()) {
					// Lines below the label within its column, nearest first
					int width = Math.max(1, right - left);
					ArrayList below = new ArrayList<>();
					for (Object _o : nonEmptyLines) {
						TextLine other = (TextLine) _o;
						// A line counts as below when its top is no higher than one label width
						// above the label's bottom. Its centre must lie within the label's span
						// widened by half its width on each side; for a label spanning 100..200
						// that is 50..250.
						if (other.hasBox() && other != _il && other.top >= _il.bottom - width) {
							int halfWidth = width / 2;
							int centerX = (other.left + other.right) / 2;
							if (left - halfWidth <= centerX && centerX <= halfWidth + right) {
								below.add(_o);
							}
						}
					}
					Iterator belowIterator = CollectionsKt.sortedWith(below, java.util.Comparator.comparingInt(line -> ((TextLine) line).top)).iterator();
					while (belowIterator.hasNext()) {
						_anchor = parseLocation(((TextLine) belowIterator.next()).text);
						if (_anchor != null) {
							break anchorSearch;
						}
					}
				}
				// Up to 2 following lines, stopping at another role label
				int lookaheadEnd = Math.min(nonEmptyLines.size() - 1, anchorIdx + 2);
				if (afterIdx <= lookaheadEnd) {
					// Continues while the line has no role label, or is itself a delivery label.
					// Any other role label ends the lookahead.
					for (int next = afterIdx; classifyRole(((TextLine) nonEmptyLines.get(next)).text) == null
							|| labelPattern.find(((TextLine) nonEmptyLines.get(next)).text, 0) != null; next++) {
						_anchor = parseLocation(((TextLine) nonEmptyLines.get(next)).text);
						if (_anchor != null) {
							break anchorSearch;
						}
						if (next == lookaheadEnd) {
							break;
						}
					}
				}
			}
			anchorIdx = afterIdx;
		}

		if (_anchor != null) {
			String _anC = (String) _anchor.getFirst();
			String _anS = (String) _anchor.getSecond();
			String _anP = (String) _anchor.getThird();

			// Prefer an existing candidate with the same street and house number
			AddressCandidate _hit = null;
			for (Object _ex : kept) {
				AddressCandidate candidate = (AddressCandidate) _ex;
				// An existing candidate is reused only if both the street and the house number
				// match.
				if (StringsKt.equals(candidate.address.street, _anC, true) && Intrinsics.areEqual(candidate.address.houseNumber, _anS)) {
					_hit = candidate;
					break;
				}
			}
			Address _hitAddr = _hit != null ? _hit.address : null;
			if (_hitAddr == null) {
				if (_fallback == null) {
					_fallback = new Address(null, _anC, _anS, null, null, null, _anP);
				} else if (!StringsKt.equals(_fallback.street, _anC, true) || !Intrinsics.areEqual(_fallback.houseNumber, _anS)) {
					_fallback = new Address(_fallback.name, _anC, _anS, _fallback.postalCode, _fallback.city, _fallback.countryCode, _anP);
				}
			} else {
				_fallback = _hitAddr;
			}
		}

		// ── Drop a delivery address identical to the pickup address ─────────
		if (_fallback != null && _pickupAddr != null && Intrinsics.areEqual(_fallback.postalCode, _pickupAddr.postalCode) &&
				StringsKt.equals(_fallback.street, _pickupAddr.street, true) &&
				Intrinsics.areEqual(_fallback.houseNumber, _pickupAddr.houseNumber)) {
			_fallback = null;
		}

		// This is the last resort, used only when neither address was found; the pickup stays
		// null.
		if (_pickupAddr == null && _fallback == null) {
			// ── No role-based addresses found – use the first plain street line as delivery ──
			for (Object _lx : nonEmptyLines) {
				Pair _msp = parseStreetLine(((TextLine) _lx).text);
				if (_msp != null) {
					String _mc = (String) _msp.getFirst();
					String _ms = (String) _msp.getSecond();
					return new AddressResult(null,
							new Address(null, _mc, _ms, null, null, null, null));
				}
			}
		}

		return new AddressResult(_pickupAddr, _fallback);
	}

	/**
	 * The address of the best candidate with the given role (null: candidates without a role):
	 * the highest score, and of equal scores the one nearest to its role label.
	 */
	public static Address bestFor(List kept, AddressRole role) {
		AddressCandidate best = null;
		for (Object element : kept) {
			AddressCandidate candidate = (AddressCandidate) element;
			if (candidate.role == role && (best == null || candidate.score > best.score
					|| (candidate.score == best.score && candidate.distance < best.distance))) {
				best = candidate;
			}
		}
		return best != null ? best.address : null;
	}

}
