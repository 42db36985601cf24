package com.lu.names;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.lu.jsn.bean.HoldName;

/**
 * The designers' name lists.
 */
public class NameList {

	private NameList() {

	}

	/**
	 * Reads a name list, the class path resource next to owner: "origin,translation" lines (a line
	 * without a comma is both); blank lines and lines starting with # are skipped.
	 */
	public static List<HoldName> read(Class<?> owner, String resource) {
		InputStream in = owner.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("name list not found on class path: " + resource);
		}
		List<HoldName> names = new ArrayList<HoldName>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int comma = line.indexOf(',');
				if (comma < 0) {
					names.add(new HoldName(line, line));
				} else {
					names.add(new HoldName(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read name list " + resource, e);
		}
		if (names.isEmpty()) {
			throw new IllegalStateException("empty name list: " + resource);
		}
		return names;
	}
}
