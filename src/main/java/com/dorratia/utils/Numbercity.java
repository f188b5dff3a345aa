/*
 * One static map, read from the asset on first use and shared by all instances, serves every
 * lookup.
 */
package com.dorratia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import com.dorratia.base.MyApplication;

/**
 * A number's home city, from assets/numbercity.txt: lines "prefix,city" for mobile number
 * segments (7 digits) and area codes, read after a country code or an IP-call prefix (17951,
 * 12593). The longest prefix wins; "" when none is known.
 */
public class Numbercity {

	private static Map<String, String> cities;

	public String getCityByNum(String number) {
		if (number == null) {
			return "";
		}
		// Spaces, dashes and brackets are dropped, while '+' is kept so the '+86' test can still
		// see it.
		String n = number.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		} else if (n.startsWith("86") && n.length() > 11) {
			n = n.substring(2);
		} else if ((n.startsWith("17951") || n.startsWith("12593")) && n.length() > 11) {
			n = n.substring(5);
		}
		Map<String, String> table = load();
		// Longest prefix first, so a 7-digit mobile segment wins over a shorter area code; inputs
		// shorter than 3 digits never match.
		for (int len = Math.min(7, n.length()); len >= 3; len--) {
			String city = table.get(n.substring(0, len));
			if (city != null) {
				return city;
			}
		}
		return "";
	}

	private static synchronized Map<String, String> load() {
		if (cities == null) {
			// The map is assigned before reading, so a failed read leaves whatever was loaded,
			// possibly nothing, for the rest of the process.
			cities = new HashMap<String, String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						MyApplication.getContext().getAssets().open("numbercity.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int comma = line.indexOf(',');
					// Lines with no comma, or starting with one, are skipped; a later line with
					// the same prefix replaces an earlier one.
					if (comma > 0) {
						cities.put(line.substring(0, comma), line.substring(comma + 1));
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cities;
	}
}
