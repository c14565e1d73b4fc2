/*
 * Fills a tool-item dropdown with each sticker print format from the StickerTemplateDescriptor
 * singleton, then shows on the tool item the format stored in the current user's workspace
 * configuration profile. Choosing a menu entry sets the tool item's text and image and writes the
 * chosen format back to that same profile record, which getActivePrintStickersFormat reads. Menu
 * entries appear in the order getPrintStickersFormats returns them.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.WorkspaceConfigurationProfile;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.print.StickerTemplateDescriptor;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.images.EExpeditImage;

/**
 * Selection listener for displaying panel for stickers format selection.
 * 
 * @see {@link EPrintStickersFormat}
 */
public class DropdownSelectionListenerStickersFormatSelection extends AbstractDropdownSelectionListener {
	
	public DropdownSelectionListenerStickersFormatSelection(ToolItem dropdown) {
		super(dropdown);
		
		for (final EPrintStickersFormat stickersFormat : StickerTemplateDescriptor.getInstance().getPrintStickersFormats()) {
			add(stickersFormat);
		}
		
		// Set current sticker format
		EPrintStickersFormat defaultFormat = getActivePrintStickersFormat();
		// Uses the same short label and descriptor image as the matching menu entry, so on open
		// the tool item looks as if that entry had just been chosen.
		String text = defaultFormat.getShortLabelText();
		EExpeditImage image = StickerTemplateDescriptor.getInstance().getImage(defaultFormat);
		setToolItemProps(text, image);
	}

	private void add(EPrintStickersFormat stickersFormat) {
		final String text = stickersFormat.getShortLabelText();
		final EExpeditImage image = StickerTemplateDescriptor.getInstance().getImage(stickersFormat);
		MenuItem menuItem = createMenuItem(text, image);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setToolItemProps(text, image);

				WorkspaceConfigurationProfile record = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
				// The enum name is stored, so getActivePrintStickersFormat can map the profile
				// string back through getValueOfSafely.
				record.setPrintStickersFormat(stickersFormat.name());
			}
		});
	}
	
	public static EPrintStickersFormat getActivePrintStickersFormat() {
		WorkspaceConfigurationProfile record = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
		return EPrintStickersFormat.getValueOfSafely(record.getPrintStickersFormat());
	}
}
