package com.lu.names.chinese;

import java.util.List;
import java.util.Random;

import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;
import com.lu.jsn.util.FileUtils;
import com.lu.names.NameDesigner;

/**
 * Chinese names: origin is the Chinese text, translate its pinyin. As in English, the first name is
 * the given name (名) and the last name the surname (姓), but the full name puts the surname first
 * ("王伟", "Wang Wei"). Chinese names have no middle names. Lists are read from the class path
 * resources surname.txt and given.txt next to this class, one "origin,pinyin" pair a line.
 */
public class ChineseDesigner implements NameDesigner {

	private static final HoldName[] NO_MIDDLE = new HoldName[0];

	private final Random random = new Random();

	private List<HoldName> surnames;
	private List<HoldName> givenNames;

	@Override
	public void loadName() {
		surnames = FileUtils.readHoldNames(ChineseDesigner.class, "surname.txt");
		givenNames = FileUtils.readHoldNames(ChineseDesigner.class, "given.txt");
	}

	@Override
	public void release() {
		surnames = null;
		givenNames = null;
	}

	@Override
	public HoldName designFirstName() {
		return pick(givenNames);
	}

	/**
	 * Always empty.
	 */
	@Override
	public HoldName[] designMiddleName() {
		return NO_MIDDLE;
	}

	@Override
	public HoldName designLastName() {
		return pick(surnames);
	}

	@Override
	public String designSimpleFirstName() {
		return designFirstName().getOrigin();
	}

	/**
	 * Always "".
	 */
	@Override
	public String designSimpleMiddleName() {
		return "";
	}

	@Override
	public String designSimpleLastName() {
		return designLastName().getOrigin();
	}

	@Override
	public String designSimpleFullName() {
		return designLastName().getOrigin() + designFirstName().getOrigin();
	}

	/**
	 * The given name alone, as used between friends.
	 */
	@Override
	public String designSimpleShortName() {
		return designShortName().getOrigin();
	}

	@Override
	public String[] designSimpleOtherName() {
		HoldName[] other = designOtherName();
		String[] names = new String[other.length];
		for (int i = 0; i < other.length; i++) {
			names[i] = other[i].getOrigin();
		}
		return names;
	}

	@Override
	public FullHoldName designFullName() {
		return new FullHoldName(designFirstName(), designMiddleName(), designLastName());
	}

	@Override
	public HoldName designShortName() {
		return designFirstName();
	}

	/**
	 * Familiar forms of one surname: 老王 (Lao Wang) and 小王 (Xiao Wang).
	 */
	@Override
	public HoldName[] designOtherName() {
		HoldName last = designLastName();
		return new HoldName[] {
				new HoldName("老" + last.getOrigin(), "Lao " + last.getTranslate()),
				new HoldName("小" + last.getOrigin(), "Xiao " + last.getTranslate()) };
	}

	private HoldName pick(List<HoldName> names) {
		return names.get(random.nextInt(names.size()));
	}

}
