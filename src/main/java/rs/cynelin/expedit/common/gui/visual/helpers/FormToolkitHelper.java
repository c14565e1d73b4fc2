package rs.cynelin.expedit.common.gui.visual.helpers;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCombo;
import rs.cynelin.expedit.common.gui.visual.widgets.ImageCombo;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * A helper class providing easy interfaces for widget creations.
 */
public class FormToolkitHelper extends FormToolkit {

	/**
	 * Filled by the first button created through any instance of this class and never replaced
	 * afterwards; null until then. createButton sets the button to its parent's background first,
	 * so the recorded value is the background of the first button's parent.
	 */
	public static Color BGCOLOR_BUTTON_STANDARD = null;
	/**
	 * Set once from the first text, combo, image combo or spinner created through any instance and
	 * kept for the rest of the run; null until then. It is recorded at creation time, so a later
	 * focus highlight does not change it.
	 */
	public static Color BGCOLOR_TEXT_STANDARD = null;

	public static final String TRAVERSE_TARGET = "TRAVERSE_TARGET";

	public static final String TRAVERSE_PAGE = "TRAVERSE_PAGE";

	/**
	 * Used to highlight the field which caret is currently located in.
	 */
	private final FocusListener m_highlightControlFocusListener = new FocusListener() {

		// This runs on every focus loss, whether or not focusGained applied a highlight.
		// Afterwards the control always carries its parent's background, or the default when it
		// has no parent.
		public void focusLost(FocusEvent e) {
			Control c = (Control) e.widget;
			Composite p = c.getParent();
			if (p != null) {
				c.setBackground(p.getBackground());
			} else {
				c.setBackground(null);
			}
		}

		public void focusGained(FocusEvent e) {
			// The highlight setting lives in the user profile, so no highlighting happens before
			// login.
			if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
				return;
			}

			if (SessionDataProvider.getInstance().getDataProvider().getUserProfile()
					.getWorkspaceConfigurationProfile().getEditorsHighlightActiveField()) {
				GUIUtils.setControlBackgroundHighlight((Control) e.widget, true);
			}
		}
	};

	/**
	 * Moves the focus to the next control when TAB is pressed.
	 */
	private final KeyListener m_tabTraversalBehaviorControlKeyListener = new KeyListener() {

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.TAB) {
				// A multi-line text would otherwise insert a tab character. With doit cleared,
				// focus moves to the next control instead. Unlike the Enter listener, this one
				// ignores the workspace profile and login state.
				e.doit = false;
				((Control) e.widget).traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
	};

	/**
	 * Moves the focus to the next control when ENTER is pressed, if enabled in the workspace configuration.
	 */
	private final KeyListener m_enterTraversalBehaviorControlKeyListener = new KeyListener() {

		public void keyReleased(KeyEvent e) {
		}

		// Enter moves focus only while a user is logged in and the workspace profile enables
		// Enter-as-Tab. Otherwise the key keeps its normal effect, such as starting a new line in
		// a multi-line text.
		public void keyPressed(KeyEvent e) {
			if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
				return;
			}
			if (SessionDataProvider.getInstance().getDataProvider().getUserProfile()
					.getWorkspaceConfigurationProfile().getEditorsUseEnterBtnAsTab() && e.character == '\r') {
				// Clearing doit keeps the Enter from reaching the widget, so no newline is
				// inserted and no default action runs before focus moves.
				e.doit = false;
				Control control = (Control) e.widget;
				control.traverse(SWT.TRAVERSE_TAB_NEXT);
				// This is read after the traversal because e.widget is still the control that had
				// focus when Enter was pressed.
				Control focusControl = e.display.getFocusControl();

				// Plain traversal can leave focus on a tab folder's tab strip. The branch below
				// moves it past the folder or into a page, so Enter always ends on an input
				// control.
				if (focusControl instanceof TabFolder) {
					IWorkbenchPart part = PartManager.getInstance().getActivePart();
					// When the active editor disables tab folder traversal, the folder is skipped
					// and focus goes to the control after it. In every other case, including an
					// active part that is not an AbstractEditorView, the folder switches to its
					// next page and a second traversal moves focus into that page.
					if (part instanceof AbstractEditorView
							&& !((AbstractEditorView) part).isTabFolderTraversalEnabled()) {
						focusControl.traverse(SWT.TRAVERSE_TAB_NEXT);
					} else {
						focusControl.traverse(SWT.TRAVERSE_PAGE_NEXT);
						focusControl.traverse(SWT.TRAVERSE_TAB_NEXT);
					}
				}
			}
		}
	};

	/**
	 * Constructor.
	 */
	public FormToolkitHelper(Display display) {
		super(display);
	}

	/**
	 * Creates a scrolled form using the Verdana 14 font.
	 * 
	 * @param parent
	 *            Parent control.
	 */
	public ScrolledForm createScrolledFormWithFont(Composite parent) {
		// create scrolled form with standard font
		final ScrolledForm form = super.createScrolledForm(parent);
		// get standard font
		final Font oldFont = form.getFont();
		// create a new font
		final Font newFont = new Font(parent.getDisplay(), "Verdana", 14, SWT.NONE);
		// set new font
		form.setFont(newFont);
		return form;
	}

	/**
	 * The first call with a non-null color wins; later calls leave the field unchanged.
	 */
	private void setBackgroundColorStandardButton(Color color) {
		if (BGCOLOR_BUTTON_STANDARD == null) {
			BGCOLOR_BUTTON_STANDARD = color;
		}
	}

	/**
	 * The first call with a non-null color wins; later calls leave the field unchanged.
	 */
	private void setBackgroundColorStandardTextCombo(Color color) {
		if (BGCOLOR_TEXT_STANDARD == null) {
			BGCOLOR_TEXT_STANDARD = color;
		}
	}

	/**
	 * Creates a composite wrapped in a group.
	 * 
	 * @param parent
	 *            Parent.
	 * @param title
	 *            The group title.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @return The newly created composite.
	 */
	public Composite createGroupWrappedComposite(Composite parent, String title, int numColumns, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace) {
		return createGroupWrappedComposite(parent, title, numColumns, marginWidth, marginHeight, horizontalSpacing,
				verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, 1, 1, false);
	}

	/**
	 * Creates a composite wrapped in a group.
	 * 
	 * @param parent
	 *            Parent.
	 * @param title
	 *            The group title.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @param groupEqualColumnWidth
	 *            Set true to make all columns same width in length.
	 * @return The newly created composite.
	 */
	public Composite createGroupWrappedComposite(Composite parent, String title, int numColumns, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, boolean groupEqualColumnWidth) {
		return createGroupWrappedComposite(parent, title, numColumns, marginWidth, marginHeight, horizontalSpacing,
				verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, 1, 1, groupEqualColumnWidth);
	}

	/**
	 * Creates a composite wrapped in a group.
	 * 
	 * @param parent
	 *            Parent.
	 * @param title
	 *            The group title.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @param verticalSpan
	 *            Vertical span.
	 * @return The newly created composite.
	 */
	public Composite createGroupWrappedComposite(Composite parent, String title, int numColumns, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		return createGroupWrappedComposite(parent, title, numColumns, marginWidth, marginHeight, horizontalSpacing,
				verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, horizontalSpan, verticalSpan, false);
	}

	/**
	 * Creates a composite wrapped in a group.
	 * 
	 * @param parent
	 *            Parent.
	 * @param title
	 *            The group title.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @param verticalSpan
	 *            Vertical span.
	 * @param groupEqualColumnWidth
	 *            Set true to make all columns same width in length.
	 * @return The newly created composite.
	 */
	public Composite createGroupWrappedComposite(Composite parent, String title, int numColumns, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan, boolean groupEqualColumnWidth) {
		// The group itself has one column and no margins or spacing, so all caller spacing applies
		// to the inner composite. The spans and grab flags go on the group because the group is
		// the child in the caller's grid.
		final Group group = new Group(parent, SWT.NONE);
		setCustomFont(group);
		group.setBackground(parent.getBackground());
		group.setText(title);
		final GridLayout groupLayout = new GridLayout(1, false);
		groupLayout.marginWidth = 0;
		groupLayout.marginHeight = 0;
		groupLayout.horizontalSpacing = 0;
		groupLayout.verticalSpacing = 0;
		group.setLayout(groupLayout);
		GridData layoutData = new GridData(grabExcessHorizontalSpace ? GridData.FILL : GridData.BEGINNING,
				grabExcessVerticalSpace ? GridData.FILL : SWT.DEFAULT, grabExcessHorizontalSpace,
				grabExcessVerticalSpace);
		layoutData.horizontalSpan = horizontalSpan;
		layoutData.verticalSpan = verticalSpan;
		group.setLayoutData(layoutData);
		// The inner composite always spans 1x1 in the group's single column. It repeats the grab
		// flags so it grows with the group. Callers add their controls to this returned composite,
		// whose parent is the group.
		return createComposite(group, SWT.NONE, numColumns, marginWidth, marginHeight,
				horizontalSpacing, verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, 1, 1,
				groupEqualColumnWidth);
	}

	/**
	 * Builds a two-column block. The left column holds the right-aligned demo company name,
	 * address and phone lines, a separator and the demo licence label; the right column holds the
	 * demo logo.
	 */
	public void createCustomerDemoLicenseComposite(Composite parent) {
		//composite holding licensee info and logo
		final Composite companyInfoHolder = createComposite(parent, SWT.NONE, 2, 20, 5, 10, 0, true, false);

		//composite holding licensee info
		final Composite companyInfo = createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, true, false);
		//company name label
		final Label licensee = createLabel(companyInfo, Messages._DEMO_COMPANY_NAME);
		GUIUtils.setFontBold(licensee);
		licensee.setLayoutData(new GridData(SWT.RIGHT, 0, true, false));
		licensee.setAlignment(SWT.RIGHT);
		//contact data label
		final String contactData = String.format("%s, %s\n%s", Messages._F_ADDRESS,
				Messages._F_POSTALCODE_AND_CITY, Messages._F_PHONE_NUMBER);
		final Label contactLbl = createLabel(companyInfo, contactData);
		contactLbl.setLayoutData(new GridData(SWT.RIGHT, 0, true, false));
		contactLbl.setAlignment(SWT.RIGHT);
		//separator
		final Label separator = createSeparator(companyInfo, SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.RIGHT, 0, true, false));
		separator.setAlignment(SWT.RIGHT);
		//licence type label
		final Label licensedTo = createLabel(companyInfo, EUserLicenceType.DEMO.getLabel());
		licensedTo.setLayoutData(new GridData(SWT.RIGHT, 0, true, false));
		licensedTo.setAlignment(SWT.RIGHT);
		//demo logo
		final Label dummy = createLabel(companyInfoHolder, "");
		dummy.setImage(ImagesProvider.getImage(EExpeditImage.LOGO_LICENSEE_DEMO));
	}

	/**
	 * Creates a composite.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Composite style.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @return The newly created composite.
	 */
	public Composite createComposite(Composite parent, int style, int numColumns, int marginWidth, int marginHeight,
			int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace) {
		return createComposite(parent, style, numColumns, marginWidth, marginHeight, horizontalSpacing,
				verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, 1, 1);
	}

	/**
	 * Creates a composite.<br>
	 * Make sure you have defined margins, spacings which will be used on the composite, because default widget
	 * constructor will be used.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Composite style.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @param verticalSpan
	 *            Vertical span.
	 * @return The newly created composite.
	 */
	public Composite createComposite(Composite parent, int style, int numColumns, int marginWidth, int marginHeight,
			int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		return createComposite(parent, style, numColumns, marginWidth, marginHeight, horizontalSpacing, verticalSpacing,
				grabExcessHorizontalSpace, grabExcessVerticalSpace, horizontalSpan, verticalSpan, false);
	}

	/**
	 * Creates a composite.<br>
	 * Make sure you have defined margins, spacings which will be used on the composite, because default widget
	 * constructor will be used.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Composite style.
	 * @param numColumns
	 *            The number of columns.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @param grabExcessHorizontalSpace
	 *            Set true to grab excess horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Set true to grab excess vertical space.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @param verticalSpan
	 *            Vertical span.
	 * @param equalColumnWidth
	 *            All columns will have same width.
	 * @return The newly created composite.
	 */
	public Composite createComposite(Composite parent, int style, int numColumns, int marginWidth, int marginHeight,
			int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan, boolean equalColumnWidth) {
		final Composite composite = createComposite(parent, style);
		setCustomFont(composite);
		GridLayout layout = new GridLayout(numColumns, equalColumnWidth);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		composite.setLayout(layout);
		GridData layoutData = new GridData(grabExcessHorizontalSpace ? GridData.FILL : GridData.BEGINNING,
				grabExcessVerticalSpace ? GridData.FILL : SWT.DEFAULT, grabExcessHorizontalSpace,
				grabExcessVerticalSpace);
		layoutData.horizontalSpan = horizontalSpan;
		layoutData.verticalSpan = verticalSpan;
		composite.setLayoutData(layoutData);
		return composite;
	}

	/**
	 * Creates a scrolled composite whose content is a newly created grid composite.
	 * 
	 * @return The scrolled composite.
	 */
	public Composite createScrolledComposite(Composite parent, int style, int numColumns, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan, boolean equalColumnWidth) {
		final ScrolledComposite composite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// With both expand flags set, the content stretches to fill the viewport whenever the
		// viewport is larger than the minimum size.
		composite.setExpandHorizontal(true);
		composite.setExpandVertical(true);

		Composite child =
				createComposite(composite, style, numColumns, marginWidth, marginHeight, horizontalSpacing,
						verticalSpacing, grabExcessHorizontalSpace, grabExcessVerticalSpace, horizontalSpan,
						verticalSpan, equalColumnWidth);
		composite.setContent(child);
		// The minimum size is computed once, from the content as it is now, which is still empty.
		// Children added later do not enlarge the scrollable area unless setMinSize is called
		// again.
		composite.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// The returned widget is the ScrolledComposite itself. Controls belong in its content,
		// which getContent() returns.
		return composite;
	}

	/**
	 * Holding grid composite with 0 margin width and height, having equal column width = <code>true</code>.
	 * 
	 * @param parent
	 *            Parent.
	 * @param numColumns
	 *            The number of columns.
	 * @return The holder composite.
	 */
	public Composite createComponentHolderComposite(Composite parent, int numColumns) {
		// The defaults are a single-span holder with equal column widths that does not grab
		// vertical space.
		return createComponentHolderComposite(parent, SWT.NONE, numColumns, false, 1, true);
	}

	/**
	 * Holding grid composite with 0 margin width and height, having equal column width = <code>true</code>.
	 * 
	 * @param parent
	 *            Parent.
	 * @param numColumns
	 *            The number of columns.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @return The holder composite.
	 */
	public Composite createComponentHolderComposite(Composite parent, int numColumns, int horizontalSpan) {
		return createComponentHolderComposite(parent, SWT.NONE, numColumns, false, horizontalSpan, true);
	}

	/**
	 * Holding grid composite.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Style.
	 * @param numColumns
	 *            Number of columns.
	 * @param grabExcessVerticalSpace
	 *            Grab space vertically.
	 * @param horizontalSpan
	 *            Horizontal span.
	 * @param equalColumnWidth
	 *            Equal columns.
	 * @return The holder composite.
	 */
	public Composite createComponentHolderComposite(Composite parent, int style, int numColumns,
			boolean grabExcessVerticalSpace, int horizontalSpan, boolean equalColumnWidth) {
		// Zero margins and spacing make the cells line up with the holder's edges. The holder
		// always fills and grabs horizontally in its parent.
		final Composite composite = createComposite(parent, style);
		setCustomFont(composite);
		GridLayout layout = new GridLayout(numColumns, equalColumnWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		GridData layoutData =
				new GridData(GridData.FILL, grabExcessVerticalSpace ? GridData.FILL : SWT.DEFAULT, true,
						grabExcessVerticalSpace);
		layoutData.horizontalSpan = horizontalSpan;
		composite.setLayoutData(layoutData);
		return composite;
	}

	/**
	 * Creates a tool bar which is grab space horizontally.
	 * 
	 * @param parent
	 *            Parent.
	 * @return The newly created tool bar.
	 */
	public ToolBar createToolBar(Composite parent) {
		return createToolBar(parent, true);
	}

	/**
	 * Creates a tool bar.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Define whether the tool bar should grab space horizontally.
	 * @return The newly created tool bar.
	 */
	public ToolBar createToolBar(Composite parent, boolean grabExcessHorizontalSpace) {
		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
		setCustomFont(toolBar);
		// Top alignment keeps the tool bar at the top of its cell when neighbors in the row are
		// taller.
		toolBar.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.TOP,
				grabExcessHorizontalSpace, false));
		return toolBar;
	}

	/**
	 * Creates a tool bar item with text and image.
	 * 
	 * @param parent
	 *            Parent.
	 * @param label
	 *            Label.
	 * @param tooltip
	 *            Tooltip.
	 * @param image
	 *            Image.
	 * @return The newly created tool bar item.
	 */
	public ToolItem createToolItem(ToolBar parent, String label, String tooltip, EExpeditImage image) {
		// A null label, tooltip or image is skipped, so the item keeps the SWT default for that
		// property.
		final ToolItem item = new ToolItem(parent, SWT.PUSH);
		if (label != null) {
			item.setText(label);
		}
		if (tooltip != null) {
			item.setToolTipText(tooltip);
		}
		if (image != null) {
			item.setImage(ImagesProvider.getImage(image));
		}
		return item;
	}

	/**
	 * Creates a toggle tool bar item with text and image.
	 * 
	 * @param parent
	 *            Parent.
	 * @param label
	 *            Label.
	 * @param tooltip
	 *            Tooltip.
	 * @param image
	 *            Image.
	 * @return The newly created tool bar item.
	 */
	public ToolItem createToolItemToggle(ToolBar parent, String label, String tooltip, EExpeditImage image) {
		// A CHECK item stays pressed until clicked again; getSelection returns its state.
		final ToolItem item = new ToolItem(parent, SWT.CHECK);
		if (label != null) {
			item.setText(label);
		}
		if (tooltip != null) {
			item.setToolTipText(tooltip);
		}
		if (image != null) {
			item.setImage(ImagesProvider.getImage(image));
		}
		return item;
	}

	/**
	 * Creates a tool bar separator.
	 * 
	 * @param parent
	 *            Parent.
	 * @return The newly created tool bar item.
	 */
	public ToolItem createToolbarSeparator(ToolBar parent) {
		return new ToolItem(parent, SWT.SEPARATOR);
	}

	/**
	 * Creates a tab folder.
	 * 
	 * @param parent
	 *            The parent control.
	 * @return The newly created tab folder.
	 */
	public TabFolder createTabFolder(Composite parent) {
		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		setCustomFont(tabFolder);
		// The folder fills and grabs space in both directions, so the parent must use a
		// GridLayout.
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// move the focus into the selected tab
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a tab moves focus into the newly shown page instead of leaving it on
				// the tab strip.
				e.doit = false;
				tabFolder.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		});

		return tabFolder;
	}

	/**
	 * Creates a tab item in target tab folder.
	 * 
	 * @param parent
	 *            Parent.
	 * @param label
	 *            Label of a tab item.
	 * @return The newly created tab item.
	 */
	public TabItem createTabItem(TabFolder parent, String label) {
		final TabItem tabItem = new TabItem(parent, SWT.NONE);
		tabItem.setText(label);
		return tabItem;
	}

	/**
	 * Creates a label with default style and text.
	 * 
	 * @param parent
	 *            Parent.
	 * @param text
	 *            Text.
	 * @return The new label.
	 */
	public Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, false, 0);
	}

	/**
	 * Creates a label with given style and text.
	 * 
	 * @param parent
	 *            Parent.
	 * @param text
	 *            Text.
	 * @param style
	 *            Style.
	 * @return The new label.
	 */
	@Override
	public Label createLabel(Composite parent, String text, int style) {
		// Every label made by this class passes through this override, so each one gets the custom
		// font.
		final Label label = super.createLabel(parent, text, style);
		setCustomFont(label);
		return label;
	}

	/**
	 * Creates a label with default style and given text.
	 * 
	 * @param parent
	 *            Parent.
	 * @param text
	 *            Text.
	 * @param positionOnTop
	 *            If <code>true</code> the label will be bound to the top, otherwise to the middle center.
	 * @param topIndent
	 *            Top offset - is calculated only if <code>positionOnTop = true</code>.
	 * @return The new label.
	 */
	public Label createLabel(Composite parent, String text, boolean positionOnTop, int topIndent) {
		return createLabel(parent, SWT.NONE, text, positionOnTop, topIndent);
	}

	/**
	 * Creates a label with given style and text.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Style.
	 * @param text
	 *            Text.
	 * @param positionOnTop
	 *            If <code>true</code> the label will be bound to the top, otherwise to the middle center.
	 * @param topIndent
	 *            Top offset - is calculated only if <code>positionOnTop = true</code>.
	 * @return The new label.
	 */
	public Label createLabel(Composite parent, int style, String text, boolean positionOnTop, int topIndent) {
		final Label label = createLabel(parent, text, style);
		setCustomFont(label);
		// Labels keep their natural width and never grab space. Vertically they sit at the top or
		// in the center of the cell.
		GridData layoutData = new GridData(GridData.BEGINNING, positionOnTop ? SWT.TOP : SWT.CENTER, false, false);
		// indent is set only if positioned on top
		if (positionOnTop) {
			layoutData.verticalIndent =  topIndent;
		}
		label.setLayoutData(layoutData);
		// This copies the parent's background, so the label blends with the parent rather than
		// showing the toolkit's color.
		label.setBackground(parent.getBackground());
		return label;
	}
	
	public Label createLabelWithHorizontalIndent(Composite parent, String text, int horizontalIndent) {
		final Label label = createLabel(parent, text, SWT.NONE);
		setCustomFont(label);
		// The horizontal indent shifts the label right inside its cell; the label is always
		// vertically centered.
		GridData layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		layoutData.horizontalIndent = horizontalIndent;
		label.setLayoutData(layoutData);
		label.setBackground(parent.getBackground());
		return label;
	}

	/**
	 * Creates a button.
	 * 
	 * @param parent
	 *            Parent.
	 * @param text
	 *            Text.
	 * @param style
	 *            Style.
	 */
	@Override
	public Button createButton(Composite parent, String text, int style) {
		Button button = super.createButton(parent, text, style);
		setCustomFont(button);
		button.setBackground(parent.getBackground());
		// A plain GridData requires the parent to use a GridLayout. createRadioButton replaces it.
		button.setLayoutData(new GridData());

		// This must run after the background is set to the parent's color, because that is the
		// color recorded.
		setBackgroundColorStandardButton(button.getBackground());

		button.addFocusListener(m_highlightControlFocusListener);
		button.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return button;
	}

	/**
	 * Creates a radio button.
	 * 
	 * @param parent
	 *            Parent.
	 * @param text
	 *            Label.
	 * @param grabExcessHorizontalSpace
	 *            Define whether radio button should grab horizontal space.
	 * @param setSelected
	 *            Define whether radio button should be selected.
	 * @return The new radio button.
	 */
	public Button createRadioButton(Composite parent, String text, boolean grabExcessHorizontalSpace,
			boolean setSelected) {
		// createButton already attaches the highlight and Enter listeners and sets the background,
		// so only the selection and layout change here.
		final Button button = createButton(parent, text, SWT.RADIO);
		if (setSelected) {
			button.setSelection(true);
		}

		button.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT,
				SWT.CENTER, grabExcessHorizontalSpace, false));
		button.setBackground(parent.getBackground());

		setBackgroundColorStandardButton(button.getBackground());

		return button;
	}

	/**
	 * Creates a text field with SWT.BORDER style.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Define whether text field should grab horizontal space.
	 * @return The Text-widget.
	 */
	public Text createText(Composite parent, boolean grabExcessHorizontalSpace) {
		return createText(parent, SWT.BORDER, grabExcessHorizontalSpace);
	}

	/**
	 * Creates a text field with SWT.BORDER style, using number of cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param widthPart
	 *            Horizontal cells count.
	 * @return The Text-widget.
	 */
	public Text createText(Composite parent, int widthPart) {
		return createText(parent, SWT.BORDER, widthPart);
	}

	/**
	 * Creates a text field.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Define whether text field should grab horizontal space.
	 * @param style
	 *            Text style.
	 * @return The Text-widget.
	 */
	public Text createText(Composite parent, int style, boolean grabExcessHorizontalSpace) {
		final Text text = createText(parent, "", style);
		setCustomFont(text);
		text.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.CENTER,
				grabExcessHorizontalSpace, false));

		// The color is recorded before the focus listener is attached, so it is the widget's
		// unhighlighted color.
		setBackgroundColorStandardTextCombo(text.getBackground());

		text.addFocusListener(m_highlightControlFocusListener);
		text.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return text;
	}

	/**
	 * Creates a text field using number of cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param style
	 *            Text style.
	 * @param widthPart
	 *            Horizontal cells count.
	 * @return The Text-widget.
	 */
	public Text createText(Composite parent, int style, int widthPart) {
		// A widthPart below 2, including zero and negative values, gives an ordinary text that
		// fills its own cell.
		if (widthPart < 2) {
			return createText(parent, style, true);
		}
		// Otherwise the text sits in the first of widthPart equal-width columns with no spacing,
		// and empty labels fill the rest, so the text gets 1/widthPart of the row. For example,
		// widthPart 3 gives the text one third and two blank labels the other two thirds. The
		// returned text's parent is this holder, not the given parent.
		final Composite composite = createComponentHolderComposite(parent, widthPart);
		final Text text = createText(composite, style, true);
		for (int i = 1; i < widthPart; i++) {
			createLabel(composite, "");
		}
		return text;
	}

	/**
	 * Creates a text area field.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Define whether text field should grab horizontal space.
	 * @param heightHint
	 *            Area height.
	 * @param textLimit
	 *            The maximum number of characters that can be entered into the text widget.
	 * @param addTabTraversalBehavior
	 *            Define whether should add extended traverse behavior - setting tab size to 0 and moving the focus
	 *            to the next control on tab through key listener.
	 * @return The Text-widget.
	 */
	public Text createTextArea(Composite parent, boolean grabExcessHorizontalSpace, int heightHint, int textLimit,
			boolean addTabTraversalBehavior) {
		// No Enter listener is added here, so Enter always inserts a newline in this area.
		final Text text = createText(parent, "", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData layout =
				new GridData(grabExcessHorizontalSpace ? GridData.FILL : GridData.BEGINNING, SWT.TOP,
						grabExcessHorizontalSpace, false);
		// The height is fixed by the hint, and the area never grabs vertical space.
		layout.heightHint = heightHint;
		text.setLayoutData(layout);
		// A limit of zero or below leaves the widget's default limit in place.
		if (textLimit > 0) {
			text.setTextLimit(textLimit);
		}
		if (addTabTraversalBehavior) {
			// Tab width zero combined with the key listener means TAB moves focus and never
			// inserts a tab.
			text.setTabs(0);
			text.addKeyListener(m_tabTraversalBehaviorControlKeyListener);
		}

		setBackgroundColorStandardTextCombo(text.getBackground());

		text.addFocusListener(m_highlightControlFocusListener);
		return text;
	}

	/**
	 * Creates a text area field, which is grab space both vertically and horizontally and occupies all available
	 * cells.
	 * <p>
	 * Also adds the highlight focus listener and enter traversal using flag 'Use enter instead of tab' from
	 * workspace configuration.
	 * 
	 * @param parent
	 *            Parent.
	 * @param textLimit
	 *            The maximum number of characters that can be entered into the text widget.
	 * @param addTabTraversalBehavior
	 *            Whether to set tab size to 0 and add m_tabTraversalBehaviorControlKeyListener.
	 * @return The Text-widget.
	 */
	public Text createTextAreaFillParent(Composite parent, int textLimit, boolean addTabTraversalBehavior) {
		// This overload also enables Enter traversal. With the workspace flag on, Enter leaves the
		// area instead of starting a new line.
		return createTextAreaFillParent(parent, textLimit, true, addTabTraversalBehavior, true);
	}

	/**
	 * Creates a text area field, which is grab space both vertically and horizontally and occupies all available
	 * cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param textLimit
	 *            The maximum number of characters that can be entered into the text widget.
	 * @param addFocusListener
	 *            Whether to add m_highlightControlFocusListener.
	 * @param addTabTraversalBehavior
	 *            Whether to set tab size to 0 and add m_tabTraversalBehaviorControlKeyListener.
	 * @param addEnterTraversalBehavior
	 *            Whether to add m_enterTraversalBehaviorControlKeyListener.
	 * @return The Text-widget.
	 */
	public Text createTextAreaFillParent(Composite parent, int textLimit, boolean addFocusListener,
			boolean addTabTraversalBehavior, boolean addEnterTraversalBehavior) {
		final Text text = createText(parent, "", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData layout = new GridData(GridData.FILL, GridData.FILL, true, true);
		text.setLayoutData(layout);
		if (textLimit > 0) {
			text.setTextLimit(textLimit);
		}
		if (addTabTraversalBehavior) {
			// Tab width zero combined with the key listener means TAB moves focus and never
			// inserts a tab.
			text.setTabs(0);
			text.addKeyListener(m_tabTraversalBehaviorControlKeyListener);
		}

		setBackgroundColorStandardTextCombo(text.getBackground());

		if (addFocusListener) {
			text.addFocusListener(m_highlightControlFocusListener);
		}

		if (addEnterTraversalBehavior) {
			text.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		}
		return text;
	}

	/**
	 * Creates a combo viewer.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is combo read only.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @return The combo-widget.
	 */
	public ComboViewer createComboViewer(Composite parent, boolean readOnly, boolean grabExcessHorizontalSpace) {
		// READ_ONLY stops typing, so only list entries can be chosen.
		int style = SWT.FLAT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE);
		final ComboViewer comboViewer = new ComboViewer(parent, style);
		final Combo combo = comboViewer.getCombo();
		setCustomFont(combo);
		combo.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.CENTER,
				grabExcessHorizontalSpace, false));

		setBackgroundColorStandardTextCombo(combo.getBackground());

		combo.addFocusListener(m_highlightControlFocusListener);
		combo.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return comboViewer;
	}

	/**
	 * Creates a combo viewer, using number of cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is combo read only.
	 * @param widthPart
	 *            Horizontal cells count.
	 * @return The combo-widget.
	 */
	public ComboViewer createComboViewer(Composite parent, boolean readOnly, int widthPart) {
		// This follows the same split as createText with widthPart. Below 2 it makes a plain combo
		// filling the cell; otherwise the combo takes one of widthPart equal columns in a holder
		// composite.
		if (widthPart < 2) {
			return createComboViewer(parent, readOnly, true);
		}

		final Composite composite = createComponentHolderComposite(parent, widthPart);
		final ComboViewer comboViewer = createComboViewer(composite, readOnly, true);
		final Combo combo = comboViewer.getCombo();
		for (int i = 1; i < widthPart; i++) {
			createLabel(composite, "");
		}

		setBackgroundColorStandardTextCombo(combo.getBackground());

		return comboViewer;
	}

	/**
	 * Creates a combo with images.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is read only.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @return The combo-widget.
	 */
	public ImageCombo createImageCombo(Composite parent, boolean readOnly, boolean grabExcessHorizontalSpace) {
		int style = SWT.FLAT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE);
		final ImageCombo combo = new ImageCombo(parent, style);
		setCustomFont(combo);
		// If no text, combo or spinner was created before, BGCOLOR_TEXT_STANDARD is still null,
		// and setBackground(null) restores the default color. The next line then records whatever
		// color results.
		combo.setBackground(BGCOLOR_TEXT_STANDARD);
		combo.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.CENTER,
				grabExcessHorizontalSpace, false));

		setBackgroundColorStandardTextCombo(combo.getBackground());

		combo.addFocusListener(m_highlightControlFocusListener);
		// The image combo gets the same focus highlight and Enter traversal as plain combos.
		combo.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return combo;
	}

	/**
	 * Creates Expedit combo.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is read only.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @return The combo-widget.
	 */
	public ExpeditCombo createExpeditCombo(Composite parent, boolean readOnly, boolean grabExcessHorizontalSpace) {
		int style = SWT.FLAT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE);
		final ExpeditCombo combo = new ExpeditCombo(parent, style);
		setCustomFont(combo);
		combo.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.CENTER,
				grabExcessHorizontalSpace, false));

		setBackgroundColorStandardTextCombo(combo.getBackground());

		combo.addFocusListener(m_highlightControlFocusListener);
		combo.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return combo;
	}

	/**
	 * Creates Expedit combo, using number of cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is read only.
	 * @param widthPart
	 *            Horizontal cells count.
	 * @return The combo-widget.
	 */
	public ExpeditCombo createExpeditCombo(Composite parent, boolean readOnly, int widthPart) {
		// This follows the same split as createText with widthPart. Below 2 it makes a plain combo
		// filling the cell; otherwise the combo takes one of widthPart equal columns in a holder
		// composite.
		if (widthPart < 2) {
			return createExpeditCombo(parent, readOnly, true);
		}
		final Composite composite = createComponentHolderComposite(parent, widthPart);
		final ExpeditCombo combo = createExpeditCombo(composite, readOnly, true);
		for (int i = 1; i < widthPart; i++) {
			createLabel(composite, "");
		}

		setBackgroundColorStandardTextCombo(combo.getBackground());

		return combo;
	}

	/**
	 * Creates a combo.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is read only.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @return The combo-widget.
	 */
	public Combo createCombo(Composite parent, boolean readOnly, boolean grabExcessHorizontalSpace) {
		int style = SWT.FLAT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE);
		final Combo combo = new Combo(parent, style);
		setCustomFont(combo);
		combo.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL : SWT.DEFAULT, SWT.CENTER,
				grabExcessHorizontalSpace, false));

		setBackgroundColorStandardTextCombo(combo.getBackground());

		combo.addFocusListener(m_highlightControlFocusListener);
		combo.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return combo;
	}

	/**
	 * Creates a combo, using number of cells.
	 * 
	 * @param parent
	 *            Parent.
	 * @param readOnly
	 *            Is read only.
	 * @param widthPart
	 *            Horizontal cells count.
	 * @return The combo-widget.
	 */
	public Combo createCombo(Composite parent, boolean readOnly, int widthPart) {
		// This follows the same split as createText with widthPart. Below 2 it makes a plain combo
		// filling the cell; otherwise the combo takes one of widthPart equal columns in a holder
		// composite.
		if (widthPart < 2) {
			return createCombo(parent, readOnly, true);
		}
		final Composite composite = createComponentHolderComposite(parent, widthPart);
		final Combo combo = createCombo(composite, readOnly, true);
		for (int i = 1; i < widthPart; i++) {
			createLabel(composite, "");
		}

		setBackgroundColorStandardTextCombo(combo.getBackground());

		return combo;
	}

	/**
	 * Creates a spinner.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @param minValue
	 *            Minimal value.
	 * @param maxValue
	 *            Maximal value.
	 * @param defaultValue
	 *            Default (first) value.
	 * @param incrementValue
	 *            Increment value of arrow keys.
	 * @param pageIncrementValue
	 *            Increment value of page keys.
	 * @param numberOfDecimalDigits
	 *            The number of decimal places.
	 * @return The spinner-widget.
	 */
	public Spinner createSpinner(Composite parent, boolean grabExcessHorizontalSpace, int minValue, int maxValue, int defaultValue,
			int incrementValue, int pageIncrementValue, int numberOfDecimalDigits) {
		final Spinner spinner = new Spinner(parent, SWT.BORDER);
		setCustomFont(spinner);
		// SWT's setValues takes selection, minimum, maximum, digits, increment and page increment
		// in that order, which differs from this method's parameter order. With
		// numberOfDecimalDigits 2, a value of 1234 shows as 12.34, and the limits and increments
		// count in the same hundredths.
		spinner.setValues(defaultValue, minValue, maxValue, numberOfDecimalDigits, incrementValue, pageIncrementValue);
		GridData layout =
				new GridData(grabExcessHorizontalSpace ? GridData.FILL : GridData.BEGINNING, SWT.TOP, grabExcessHorizontalSpace,
						false);
		spinner.setLayoutData(layout);

		setBackgroundColorStandardTextCombo(spinner.getBackground());

		spinner.addFocusListener(m_highlightControlFocusListener);
		spinner.addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		return spinner;
	}

	/**
	 * Creates GridLayout.
	 * 
	 * @param numColumns
	 *            Number of columns.
	 * @param makeColumnsEqualWidth
	 *            All columns are the same width.
	 * @param marginWidth
	 *            Margin with.
	 * @param marginHeight
	 *            Margin height.
	 * @param horizontalSpacing
	 *            Horizontal spacing between children.
	 * @param verticalSpacing
	 *            Vertical spacing between children.
	 * @return The GridLayout.
	 */
	public GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth, int marginWidth, int marginHeight,
			int horizontalSpacing, int verticalSpacing) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return layout;
	}

	/**
	 * Creates GridData.
	 * 
	 * @param horizontalSpan
	 *            Number of columns to span.
	 * @param verticalSpan
	 *            Number of rows to span.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @param grabExcessVerticalSpace
	 *            Grab vertical space.
	 * @return The GridData.
	 */
	public GridData createGridData(int horizontalSpan, int verticalSpan, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace) {
		GridData gridData = new GridData();
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		// Unlike the composite helpers, a cell that does not grab vertically is aligned to the
		// top.
		gridData.horizontalAlignment = grabExcessHorizontalSpace ? GridData.FILL : GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		gridData.verticalAlignment = grabExcessVerticalSpace ? GridData.FILL : SWT.TOP;
		gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
		return gridData;
	}

	/**
	 * Creates a separator.
	 * 
	 * @param parent
	 *            Parent.
	 * @param grabExcessHorizontalSpace
	 *            Grab horizontal space.
	 * @return The separator label.
	 */
	public Label createHorizontalSeparator(Composite parent, boolean grabExcessHorizontalSpace) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(grabExcessHorizontalSpace ? GridData.FILL_HORIZONTAL : 1));
		return separator;
	}

	/**
	 * Hook for setting a custom font on the given control. Does nothing by default; subclasses may override it.
	 * 
	 * @param control
	 *            The control to set the custom font to.
	 */
	public void setCustomFont(Control control) {
	}

}
