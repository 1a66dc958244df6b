/*
 * Holds a two-way table between two-letter country codes and international calling codes, built
 * once in the constructor and shared through getInstance. add writes both directions, so a calling
 * code shared by several countries maps back to whichever of them was added last. addTerritory
 * writes only the country-to-code direction. getPrefix upper-cases its argument before the lookup,
 * while getIso takes the code as given, and both answer "???" when nothing matches.
 */
package nornelio.benamati.it;

import java.util.HashMap;
import java.util.Map;

public class IsoPhonePrefix {
	
	/**
	 * Keyed by upper-case country code; every add and addTerritory entry lands here.
	 */
	private Map<String, String> IsoToPrefix = new HashMap<String, String>();
	/**
	 * Keyed by calling code without a plus sign or leading zeros; only add writes here, so a later
	 * entry with the same code replaces the earlier one.
	 */
	private Map<String, String> PrefixToIso = new HashMap<String, String>();
	
	/**
	 * Overwrites any earlier entry for either key, so adding a country or a code again replaces
	 * the old pairing in that direction.
	 */
	void add(String iso, String prefix) {
		IsoToPrefix.put(iso, prefix);
		PrefixToIso.put(prefix, iso);
	}
	/**
	 * A territory listed after the country whose calling code it shares: getIso keeps answering
	 * the country.
	 */
	void addTerritory(String iso, String prefix) {
		IsoToPrefix.put(iso, prefix);
	}
	public String getPrefix(String iso) {
		// The lookup ignores case, so "it" and "IT" both give "39"; a null iso throws from
		// toUpperCase.
		String s = IsoToPrefix.get(iso.toUpperCase());
		// A missing code gives "???" rather than null, so the result can be printed directly.
		if (s==null) s="???";
		return s;
	}
	public String getIso(String prefix) {
		// No normalisation happens here: "39" gives "IT", but "+39" or "0039" give "???".
		String s = PrefixToIso.get(prefix);
		if (s==null) s="???";
		// Upper-casing leaves "???" as it is and keeps the stored codes upper-case.
		return s.toUpperCase();
	}
	
	private static IsoPhonePrefix instance=null;
	
	/**
	 * Builds the table on the first call and hands back the same object on every later call.
	 */
	public static IsoPhonePrefix getInstance() {
		if (instance==null)
			instance=new IsoPhonePrefix();
		return instance;
	}
	
	/**
	 * Package-private, so code outside this package reaches the table only through getInstance.
	 * The order of the calls matters for shared calling codes, since each add overwrites the
	 * reverse entry.
	 */
	IsoPhonePrefix() {
		// costruttore
		add ( "AF", "93" );// Afghanistan
		add ( "AL", "355" );// Albania
		add ( "DZ", "213" );// Algeria
		add ( "AD", "376" );// Andorra
		add ( "AO", "244" );// Angola
		add ( "AQ", "672" );// Antarctica
		add ( "AR", "54" );// Argentina
		add ( "AM", "374" );// Armenia
		add ( "AW", "297" );// Aruba
		add ( "AU", "61" );// Australia
		add ( "AT", "43" );// Austria
		add ( "AZ", "994" );// Azerbaijan
		add ( "BH", "973" );// Bahrain
		add ( "BD", "880" );// Bangladesh
		add ( "BY", "375" );// Belarus
		add ( "BE", "32" );// Belgium
		add ( "BZ", "501" );// Belize
		add ( "BJ", "229" );// Benin
		add ( "BT", "975" );// Bhutan
		add ( "BO", "591" );// Bolivia
		add ( "BA", "387" );// Bosnia and Herzegovina
		add ( "BW", "267" );// Botswana
		add ( "BR", "55" );// Brazil
		add ( "BN", "673" );// Brunei Darussalam
		add ( "BG", "359" );// Bulgaria
		add ( "BF", "226" );// Burkina Faso
		add ( "MM", "95" );// Myanmar
		add ( "BI", "257" );// Burundi
		add ( "KH", "855" );// Cambodia
		add ( "CM", "237" );// Cameroon
		// Canada shares "1"; Puerto Rico and the United States are added later and replace it in
		// the reverse map.
		add ( "CA", "1" );// Canada
		add ( "CV", "238" );// Cape Verde
		add ( "CF", "236" );// Central African Republic
		add ( "TD", "235" );// Chad
		add ( "CL", "56" );// Chile
		add ( "CN", "86" );// China
		// Added as territories, so getIso("61") stays "AU" while getPrefix("CX") and
		// getPrefix("CC") still give "61".
		addTerritory ( "CX", "61" );// Christmas Island
		addTerritory ( "CC", "61" );// Cocos (Keeling) Islands
		add ( "CO", "57" );// Colombia
		add ( "KM", "269" );// Comoros
		add ( "CG", "242" );// Republic of Congo
		add ( "CD", "243" );// Democratic Republic of the Congo
		add ( "CK", "682" );// Cook Islands
		add ( "CR", "506" );// Costa Rica
		add ( "HR", "385" );// Croatia
		add ( "CU", "53" );// Cuba
		add ( "CY", "357" );// Cyprus
		add ( "CZ", "420" );// Czech Republic
		add ( "DK", "45" );// Denmark
		add ( "DJ", "253" );// Djibouti
		add ( "TL", "670" );// Timor-Leste
		add ( "EC", "593" );// Ecuador
		add ( "EG", "20" );// Egypt
		add ( "SV", "503" );// El Salvador
		add ( "GQ", "240" );// Equatorial Guinea
		add ( "ER", "291" );// Eritrea
		add ( "EE", "372" );// Estonia
		add ( "ET", "251" );// Ethiopia
		add ( "FK", "500" );// Falkland Islands (Malvinas)
		add ( "FO", "298" );// Faroe Islands
		add ( "FJ", "679" );// Fiji
		add ( "FI", "358" );// Finland
		add ( "FR", "33" );// France
		add ( "PF", "689" );// French Polynesia
		add ( "GA", "241" );// Gabon
		add ( "GM", "220" );// Gambia
		add ( "GE", "995" );// Georgia
		add ( "DE", "49" );// Germany
		add ( "GH", "233" );// Ghana
		add ( "GI", "350" );// Gibraltar
		add ( "GR", "30" );// Greece
		add ( "GL", "299" );// Greenland
		add ( "GT", "502" );// Guatemala
		add ( "GN", "224" );// Guinea
		add ( "GW", "245" );// Guinea-Bissau
		add ( "GY", "592" );// Guyana
		add ( "HT", "509" );// Haiti
		add ( "HN", "504" );// Honduras
		add ( "HK", "852" );// Hong Kong
		add ( "HU", "36" );// Hungary
		add ( "IN", "91" );// India
		add ( "ID", "62" );// Indonesia
		add ( "IR", "98" );// Iran, Islamic Republic of
		add ( "IQ", "964" );// Iraq
		add ( "IE", "353" );// Ireland
		// The Isle of Man shares "44" with the United Kingdom, which is added further down, so
		// getIso("44") gives "GB".
		add ( "IM", "44" );// Isle of Man
		add ( "IL", "972" );// Israel
		add ( "IT", "39" );// Italy
		add ( "CI", "225" );// Cote d'Ivoire
		add ( "JP", "81" );// Japan
		add ( "JO", "962" );// Jordan
		// Kazakhstan shares "7" with the Russian Federation; the later add makes getIso("7")
		// answer "RU", while getPrefix("KZ") still gives "7".
		add ( "KZ", "7" );// Kazakhstan
		add ( "KE", "254" );// Kenya
		add ( "KI", "686" );// Kiribati
		add ( "KW", "965" );// Kuwait
		add ( "KG", "996" );// Kyrgyzstan
		add ( "LA", "856" );// Laos
		add ( "LV", "371" );// Latvia
		add ( "LB", "961" );// Lebanon
		add ( "LS", "266" );// Lesotho
		add ( "LR", "231" );// Liberia
		add ( "LY", "218" );// Libyan Arab Jamahiriya
		add ( "LI", "423" );// Liechtenstein
		add ( "LT", "370" );// Lithuania
		add ( "LU", "352" );// Luxembourg
		add ( "MO", "853" );// Macau
		add ( "MK", "389" );// Macedonia
		add ( "MG", "261" );// Madagascar
		add ( "MW", "265" );// Malawi
		add ( "MY", "60" );// Malaysia
		add ( "MV", "960" );// Maldives
		add ( "ML", "223" );// Mali
		add ( "MT", "356" );// Malta
		add ( "MH", "692" );// Marshall Islands
		add ( "MR", "222" );// Mauritania
		add ( "MU", "230" );// Mauritius
		add ( "YT", "262" );// Mayotte
		add ( "MX", "52" );// Mexico
		add ( "FM", "691" );// Micronesia, Federated States of
		add ( "MD", "373" );// Moldova, Republic of
		add ( "MC", "377" );// Monaco
		add ( "MN", "976" );// Mongolia
		add ( "ME", "382" );// Montenegro
		add ( "MA", "212" );// Morocco
		add ( "MZ", "258" );// Mozambique
		add ( "NA", "264" );// Namibia
		add ( "NR", "674" );// Nauru
		add ( "NP", "977" );// Nepal
		add ( "NL", "31" );// Netherlands
		add ( "AN", "599" );// Netherlands Antilles
		add ( "NC", "687" );// New Caledonia
		add ( "NZ", "64" );// New Zealand
		add ( "NI", "505" );// Nicaragua
		add ( "NE", "227" );// Niger
		add ( "NG", "234" );// Nigeria
		add ( "NU", "683" );// Niue
		add ( "KP", "850" );// Korea, Democratic People's Republic
		add ( "NO", "47" );// Norway
		add ( "OM", "968" );// Oman
		add ( "PK", "92" );// Pakistan
		add ( "PW", "680" );// Palau
		add ( "PA", "507" );// Panama
		add ( "PG", "675" );// Papua New Guinea
		add ( "PY", "595" );// Paraguay
		add ( "PE", "51" );// Peru
		add ( "PH", "63" );// Philippines
		add ( "PN", "870" );// Pitcairn
		add ( "PL", "48" );// Poland
		add ( "PT", "351" );// Portugal
		// Puerto Rico shares "1" with Canada; this add replaces Canada in the reverse map until
		// the United States is added.
		add ( "PR", "1" );// Puerto Rico
		add ( "QA", "974" );// Qatar
		add ( "RO", "40" );// Romania
		// Overwrites the reverse entry for "7" that Kazakhstan set.
		add ( "RU", "7" );// Russian Federation
		add ( "RW", "250" );// Rwanda
		add ( "BL", "590" );// Saint Barthelemy
		add ( "WS", "685" );// Samoa
		add ( "SM", "378" );// San Marino
		add ( "ST", "239" );// Sao Tome and Principe
		add ( "SA", "966" );// Saudi Arabia
		add ( "SN", "221" );// Senegal
		add ( "RS", "381" );// Serbia
		add ( "SC", "248" );// Seychelles
		add ( "SL", "232" );// Sierra Leone
		add ( "SG", "65" );// Singapore
		add ( "SK", "421" );// Slovakia
		add ( "SI", "386" );// Slovenia
		add ( "SB", "677" );// Solomon Islands
		add ( "SO", "252" );// Somalia
		add ( "ZA", "27" );// South Africa
		add ( "KR", "82" );// Korea, Republic of
		add ( "ES", "34" );// Spain
		add ( "LK", "94" );// Sri Lanka
		add ( "SH", "290" );// Saint Helena
		add ( "PM", "508" );// Saint Pierre and Miquelon
		add ( "SD", "249" );// Sudan
		add ( "SR", "597" );// Suriname
		add ( "SZ", "268" );// Swaziland
		add ( "SE", "46" );// Sweden
		add ( "CH", "41" );// Switzerland
		add ( "SY", "963" );// Syrian Arab Republic
		add ( "TW", "886" );// Taiwan, Province of China
		add ( "TJ", "992" );// Tajikistan
		add ( "TZ", "255" );// Tanzania, United Republic of
		add ( "TH", "66" );// Thailand
		add ( "TG", "228" );// Togo
		add ( "TK", "690" );// Tokelau
		add ( "TO", "676" );// Tonga
		add ( "TN", "216" );// Tunisia
		add ( "TR", "90" );// Turkey
		add ( "TM", "993" );// Turkmenistan
		add ( "TV", "688" );// Tuvalu
		add ( "AE", "971" );// United Arab Emirates
		add ( "UG", "256" );// Uganda
		// Replaces the Isle of Man as the answer for "44".
		add ( "GB", "44" );// United Kingdom
		add ( "UA", "380" );// Ukraine
		add ( "UY", "598" );// Uruguay
		// This is the last add for "1", so getIso("1") returns "US"; getPrefix of "CA" or "PR"
		// still returns "1".
		add ( "US", "1" );// United States
		add ( "UZ", "998" );// Uzbekistan
		add ( "VU", "678" );// Vanuatu
		// A territory entry, so getIso("39") keeps answering "IT".
		addTerritory ( "VA", "39" );// Holy See (Vatican City State)
		add ( "VE", "58" );// Venezuela, Bolivarian Republic of
		add ( "VN", "84" );// Viet Nam
		add ( "WF", "681" );// Wallis and Futuna
		add ( "YE", "967" );// Yemen
		add ( "ZM", "260" );// Zambia
		// This is the last entry; once the constructor returns, no code outside this package can
		// change either map.
		add ( "ZW", "263" );// Zimbabwe
	}
	
	
}
