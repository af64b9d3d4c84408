/*
 * Static helpers: parseDate turns an ISO-8601 instant string into a Date, and removeQualifier
 * keeps only major.minor.micro of an OSGi Version.
 */
package com.pritevex.marketplace;

import java.time.Instant;
import java.util.Date;

import org.osgi.framework.Version;

public class Common {

	public static Date parseDate(String date) {

		return Date.from(Instant.parse(date));
	}

	public static Version removeQualifier(Version version) {

		return new Version(version.getMajor(), version.getMinor(), version.getMicro());
	}
}
