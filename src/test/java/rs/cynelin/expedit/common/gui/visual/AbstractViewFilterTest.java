/*
 * Tests the shared search filter through ImportDataProfileFilter, a subclass of it, using profiles
 * built in memory. The first test shows that a filter with no search text keeps everything. It
 * also shows that the text is matched without regard to case, against both the name and the code
 * page, and that the input order is kept. The second test shows that dots and parentheses in the
 * search text match only themselves.
 */
package rs.cynelin.expedit.common.gui.visual;

import static org.junit.Assert.assertArrayEquals;

import e10.ImportDataProfile;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataProfileFilter;

public class AbstractViewFilterTest {

	private static ImportDataProfile profile(final String name, final String codePage) {
		final ImportDataProfile profile = ImportDataProfile.Factory.newInstance();
		profile.setName(name);
		profile.setCodePage(codePage);
		return profile;
	}

	private static Object[] shown(final AbstractViewFilter filter, final Object... elements) {
		// Passes null for both viewer and parent, which these filters accept, and returns the kept
		// elements in input order.
		return filter.filter(null, (Object) null, elements);
	}

	@Test
	public void keepsTheElementsContainingTheSearchTextIgnoringCase() {
		final ImportDataProfile shop = profile("Web shop orders", "UTF8");
		final ImportDataProfile excel = profile("Excel list", "CP1250");
		final ImportDataProfile stock = profile("Stock", "CP1252");
		final Object[] all = { shop, excel, stock };
		final AbstractViewFilter filter = new ImportDataProfileFilter();

		assertArrayEquals(all, shown(filter, all));
		// The spaces around the word also occur in the name, so this match holds whether or not
		// the text is trimmed.
		filter.setSearchText(" SHOP ");
		assertArrayEquals(new Object[] { shop }, shown(filter, all));
		filter.setSearchText("cp125");
		// CP1250 and CP1252 both contain cp125 once case is ignored; UTF8 does not.
		assertArrayEquals(new Object[] { excel, stock }, shown(filter, all));
	}

	@Test
	public void searchesRegexCharactersLiterally() {
		final ImportDataProfile dotted = profile("a.c (2)", "UTF8");
		final ImportDataProfile plain = profile("abc 2", "UTF8");
		final AbstractViewFilter filter = new ImportDataProfileFilter();

		filter.setSearchText("a.c (");
		// Read as a pattern, the dot would also match the b in the second name. Read literally,
		// only the first profile contains the text.
		assertArrayEquals(new Object[] { dotted }, shown(filter, dotted, plain));
	}
}
