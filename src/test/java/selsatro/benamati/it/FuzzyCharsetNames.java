package selsatro.benamati.it;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * A phone finds a charset as ICU does, ignoring case, '-', '_' and spaces in its name, so the
 * app's "latin-1" is ISO-8859-1 there; the JVM does not know that name.
 */
public class FuzzyCharsetNames extends CharsetProvider {
	static String fuzzy(String name) {
		return name.replaceAll("[-_ ]", "").toLowerCase();
	}

	@Override
	public Iterator<Charset> charsets() {
		return Collections.emptyIterator();
	}

	@Override
	public Charset charsetForName(String name) {
		for (Charset charset : Charset.availableCharsets().values()) {
			if (fuzzy(charset.name()).equals(fuzzy(name)))
				return charset;
			for (String alias : charset.aliases())
				if (fuzzy(alias).equals(fuzzy(name)))
					return charset;
		}
		return null;
	}
}
