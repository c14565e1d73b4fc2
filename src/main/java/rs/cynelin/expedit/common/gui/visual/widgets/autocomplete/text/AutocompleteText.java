/*
 * Binds an SWT Text control to the autocomplete base class through the JFace TextContentAdapter,
 * and narrows getControl to return the Text, cast from the base result.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.text;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.AutocompleteWidget;

public abstract class AutocompleteText extends AutocompleteWidget {
	public AutocompleteText(Text control, String[] autocompleteArray) {
		super(control, new TextContentAdapter(), autocompleteArray);
	}

	@Override
	public Text getControl() {
		return (Text) super.getControl();
	}
}
