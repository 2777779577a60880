package com.solvavo.api.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Localized strings: a bundle loaded from a .prop file answers for its locale, its language's
 * bundle answers when the locale's has no key, and a missing key gives null; reset drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyI18nTest {

	@Test
	public void looksUpTheLocaleThenItsLanguage() throws Exception {
		Locale.setDefault(Locale.US);
		KonyI18n i18n = KonyI18n.createKonyI18n(RuntimeEnvironment.getApplication());
		i18n.reset();
		i18n.setResourceBundleFromFile(new ByteArrayInputStream("greeting=Howdy\n".getBytes(StandardCharsets.UTF_8)), "en_US");
		i18n.setResourceBundleFromFile(new ByteArrayInputStream("greeting=Hello\nfarewell=Bye \u00e9\n".getBytes(StandardCharsets.UTF_8)), "en");

		assertEquals("en_US", i18n.getExistingLocale());
		assertEquals("Howdy", i18n.getLocalizedString(new Object[] { "greeting" }));
		assertEquals("Bye \u00e9", i18n.getLocalizedString(new Object[] { "farewell" }));
		assertNull(i18n.getLocalizedString(new Object[] { "missing" }));

		i18n.reset();
		assertNull(i18n.getLocalizedString(new Object[] { "greeting" }));
	}
}
