/*
 * Prints three headed blocks of fifty names each to standard output: from
 * NameGenerator.getSimpleName with no argument, then with Language.en, then with Language.zh.
 */
package com.lu.names;

public class NameDemo {


	public static void JSimpleNameTest() {
		int i;
		System.out.println("---------------随机多语言姓名---------------");
		for (i = 0; i < 50; i++) {
			System.out.println(NameGenerator.getSimpleName());
		}

		System.out.println("--------------随机英文名----------------");
		for (i = 0; i < 50; i++) {
			System.out.println(NameGenerator.getSimpleName(Language.en));
		}

		System.out.println("--------------随机中文名----------------");
		for (i = 0; i < 50; i++) {
			System.out.println(NameGenerator.getSimpleName(Language.zh));
		}


	}
}
