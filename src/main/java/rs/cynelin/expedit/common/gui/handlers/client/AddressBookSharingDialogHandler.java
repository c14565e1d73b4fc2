package rs.cynelin.expedit.common.gui.handlers.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import rs.cynelin.expedit.common.gui.dialogs.AddressBookSharingDialog;

/** Opens the dialog in which a power user shares the address book among the users or ends the sharing. */
public class AddressBookSharingDialogHandler extends AbstractHandler {

    /**
     * The id is the simple class name, so renaming the class changes the id.
     */
    public static final String ID = AddressBookSharingDialogHandler.class.getSimpleName();

    @Override
    public Object execute(final ExecutionEvent event) {
        new AddressBookSharingDialog().open();
        return Boolean.TRUE;
    }
}
