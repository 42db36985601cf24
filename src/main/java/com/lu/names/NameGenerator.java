package com.lu.names;

import java.util.Random;

import com.lu.names.chinese.ChineseDesigner;
import com.lu.names.english.EnglishNames;

/**
 * Random names as plain strings. Name lists load on first use of each language.
 */
public class NameGenerator {

	private static final Random RANDOM = new Random();

	private static ChineseDesigner chinese;

	private NameGenerator() {

	}

	/**
	 * A random full name in a randomly picked language.
	 */
	public static String getSimpleName() {
		Language[] languages = Language.values();
		return getSimpleName(languages[RANDOM.nextInt(languages.length)]);
	}

	/**
	 * A random full name in the given language.
	 */
	public static String getSimpleName(Language language) {
		switch (language) {
		case zh:
			return chinese().designSimpleFullName();
		case en:
		default:
			return EnglishNames.prepare().getSimpleFullName();
		}
	}

	private static synchronized ChineseDesigner chinese() {
		if (chinese == null) {
			chinese = new ChineseDesigner();
		}
		return chinese;
	}

}
