package com.lu.names.english;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;
import com.lu.names.NameDesigner;
import com.lu.names.NameList;

/**
 * English names: origin is the English spelling, translate its Chinese transliteration.
 * Lists are read from the class path resources first.txt, middle.txt and last.txt next to this
 * class, one "origin,translation" pair a line.
 */
public class EnglishDesigner implements NameDesigner {

	/** At most this many middle names; a full name may also have none. */
	private static final int MAX_MIDDLE = 2;

	private static final String SEPARATOR = "·";

	private final Random random = new Random();

	private List<HoldName> firstNames;
	private List<HoldName> middleNames;
	private List<HoldName> lastNames;

	@Override
	public void loadName() {
		firstNames = NameList.read(EnglishDesigner.class, "first.txt");
		middleNames = NameList.read(EnglishDesigner.class, "middle.txt");
		lastNames = NameList.read(EnglishDesigner.class, "last.txt");
	}

	@Override
	public void release() {
		firstNames = null;
		middleNames = null;
		lastNames = null;
	}

	@Override
	public HoldName designFirstName() {
		return pick(firstNames);
	}

	/**
	 * Zero to MAX_MIDDLE different middle names; an empty array means none.
	 */
	@Override
	public HoldName[] designMiddleName() {
		List<HoldName> pool = new ArrayList<HoldName>(middleNames);
		int count = Math.min(random.nextInt(MAX_MIDDLE + 1), pool.size());
		HoldName[] middle = new HoldName[count];
		for (int i = 0; i < count; i++) {
			middle[i] = pool.remove(random.nextInt(pool.size()));
		}
		return middle;
	}

	@Override
	public HoldName designLastName() {
		return pick(lastNames);
	}

	@Override
	public String designSimpleFirstName() {
		return designFirstName().getOrigin();
	}

	/**
	 * The middle names separated by spaces, or "" when there are none.
	 */
	@Override
	public String designSimpleMiddleName() {
		return join(designMiddleName(), false, " ");
	}

	@Override
	public String designSimpleLastName() {
		return designLastName().getOrigin();
	}

	@Override
	public String designSimpleFullName() {
		return join(fullParts(designFullName()), false, " ");
	}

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

	/**
	 * First and last name without middle names, e.g. "James Smith" / "詹姆斯·史密斯".
	 */
	@Override
	public HoldName designShortName() {
		HoldName[] parts = { designFirstName(), designLastName() };
		return new HoldName(join(parts, false, " "), join(parts, true, SEPARATOR));
	}

	/**
	 * Other forms of one name: initial and last name ("J. Smith"), and last name first
	 * ("Smith, James").
	 */
	@Override
	public HoldName[] designOtherName() {
		HoldName first = designFirstName();
		HoldName last = designLastName();
		String initial = first.getOrigin().substring(0, 1);
		return new HoldName[] {
				new HoldName(initial + ". " + last.getOrigin(), initial + SEPARATOR + last.getTranslate()),
				new HoldName(last.getOrigin() + ", " + first.getOrigin(), last.getTranslate() + "，" + first.getTranslate()) };
	}

	private HoldName pick(List<HoldName> names) {
		return names.get(random.nextInt(names.size()));
	}

	private static HoldName[] fullParts(FullHoldName full) {
		HoldName[] middle = full.getMiddleName();
		HoldName[] parts = new HoldName[middle.length + 2];
		parts[0] = full.getFirstName();
		System.arraycopy(middle, 0, parts, 1, middle.length);
		parts[parts.length - 1] = full.getLastName();
		return parts;
	}

	private static String join(HoldName[] names, boolean translate, String separator) {
		StringBuilder sb = new StringBuilder();
		for (HoldName name : names) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(translate ? name.getTranslate() : name.getOrigin());
		}
		return sb.toString();
	}

}
