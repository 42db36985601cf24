/*
 * Checks the name generators against their own word lists. origins() turns a list resource into
 * the set of its first fields. Each test then draws 200 names and asserts that every part belongs
 * to the matching set. The English test also needs both shapes of full name, with and without
 * middle names, to turn up across its draws. The reset test relies on prepare() and reset()
 * handing back the same instance.
 */
package com.lu.names;

import static org.junit.Assert.*;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;
import com.lu.names.english.EnglishNames;

public class NameGeneratorTest {

	/** Origins (text before the comma) of a name list resource under com/lu/names. */
	private static Set<String> origins(String resource) throws Exception {
		Set<String> set = new HashSet<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				NameGeneratorTest.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				// Blank lines and lines starting with "#" are skipped. For a line "Ann,x" the set
				// gets "Ann"; a line without a comma adds its whole trimmed text.
				if (!line.trim().isEmpty() && !line.startsWith("#")) set.add(line.split(",")[0].trim());
			}
		}
		return set;
	}

	@Test
	public void englishFullNameIsFirstAndLastWithOptionalMiddle() throws Exception {
		Set<String> first = origins("english/first.txt"), middle = origins("english/middle.txt"), last = origins("english/last.txt");
		EnglishNames names = EnglishNames.prepare();
		boolean sawNone = false, sawSome = false;
		for (int i = 0; i < 200; i++) {
			FullHoldName full = names.getFullName();
			assertTrue(first.contains(full.getFirstName().getOrigin()));
			assertTrue(last.contains(full.getLastName().getOrigin()));
			assertNotNull(full.getFirstName().getTranslate());
			for (HoldName m : full.getMiddleName()) assertTrue(middle.contains(m.getOrigin()));
			sawNone |= full.getMiddleName().length == 0;
			sawSome |= full.getMiddleName().length > 0;
			// The simple form is split on single spaces, so its outer words must be a first and a
			// last name and every word between them a middle name.
			String[] parts = names.getSimpleFullName().split(" ");
			assertTrue(parts.length >= 2);
			assertTrue(first.contains(parts[0]));
			assertTrue(last.contains(parts[parts.length - 1]));
			for (int p = 1; p < parts.length - 1; p++) assertTrue(middle.contains(parts[p]));
		}
		assertTrue("some full names have no middle name", sawNone);
		assertTrue("some full names have a middle name", sawSome);
	}

	@Test
	public void resetAfterCleanLoadsAgain() {
		EnglishNames names = EnglishNames.prepare();
		EnglishNames.clean();
		EnglishNames.clean(); // a second clean does nothing
		assertSame(names, EnglishNames.reset());
		assertFalse(names.getSimpleFullName().isEmpty());
		assertFalse(EnglishNames.reset().getSimpleShortName().isEmpty()); // reset on loaded names
	}

	@Test
	public void chineseNameIsSurnamePlusGivenName() throws Exception {
		Set<String> surnames = origins("chinese/surname.txt"), given = origins("chinese/given.txt");
		for (int i = 0; i < 200; i++) {
			String name = NameGenerator.getSimpleName(Language.zh);
			boolean ok = false;
			// A name passes if some surname is its prefix and the remainder is a whole given name.
			// Every surname is tried, so a short surname that is also the start of a longer one
			// cannot fail a name built on the longer one.
			for (String s : surnames) ok |= name.startsWith(s) && given.contains(name.substring(s.length()));
			assertTrue(name, ok);
		}
	}
}
