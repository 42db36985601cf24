package com.lu.names.chinese;

import java.util.List;
import java.util.Random;

import com.lu.jsn.bean.HoldName;
import com.lu.names.NameList;

/**
 * Chinese names: the surname (姓) then the given name (名), e.g. "王伟". Lists are read from the
 * class path resources surname.txt and given.txt next to this class, one "origin,pinyin" pair a line.
 */
public class ChineseDesigner {

	private final Random random = new Random();

	private final List<HoldName> surnames = NameList.read(ChineseDesigner.class, "surname.txt");
	private final List<HoldName> givenNames = NameList.read(ChineseDesigner.class, "given.txt");

	public String designSimpleFullName() {
		return pick(surnames) + pick(givenNames);
	}

	private String pick(List<HoldName> names) {
		return names.get(random.nextInt(names.size())).getOrigin();
	}

}
