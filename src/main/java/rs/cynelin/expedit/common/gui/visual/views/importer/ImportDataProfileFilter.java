/*
 * Matches import data profiles against a regular-expression search pattern. A profile is accepted
 * when the whole pattern matches its name or its code page.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.ImportDataProfile;

import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;

public class ImportDataProfileFilter extends AbstractViewFilter {
  @Override
  public boolean match(Object element, String searchPattern) {
    ImportDataProfile profile = (ImportDataProfile) element;

    // check name
    if (profile.getName().matches(searchPattern)) {
      return true;
    }

    // check codepage
    if (profile.getCodePage().matches(searchPattern)) {
      return true;
    }

    return false;
  }
}
