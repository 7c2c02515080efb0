/*
 * Checks that LicenseData.fromPackage gives null for a resource name it cannot find, and for its
 * own class file, which holds no serialized key.
 */
package com.soldario.license;

import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.junit.Test;

public class LicenseDataTest {

	@Test
	public void missingLicenceIsRefused() {
		assertNull(LicenseData.fromPackage(LicenseData.class, "no-such-licence", BigInteger.TEN));
	}

	@Test
	public void keyThatIsNoSerializedKeyIsRefused() {
		assertNull(LicenseData.fromPackage(LicenseData.class, "LicenseData.class",
				new BigInteger("123456789")));
	}
}
