package rs.cynelin.expedit.common.gui.visual.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.statusBarContribution.CooperantsTotalInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.statusBarContribution.CutoffTimeInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.statusBarContribution.EmailSettingsInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.statusBarContribution.InternetAccessInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;

/**
 * Base of the editor views: a tool bar made of {@link #getToolbarEnabledItemsMap()}, each item running its
 * {@link EToolBar} command, above the scrolled content that the subclass creates.
 */
public abstract class AbstractEditorView extends ViewPart {

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private final int m_minWidth;
	private final int m_minHeight;
	private final Map<EToolBar, CommandToolbarItem> m_toolbarEnabledItemsMap = new LinkedHashMap<EToolBar, CommandToolbarItem>();
	private final Map<EToolBar, ToolItem> m_toolbarItemsMap = new HashMap<EToolBar, ToolItem>();
	private final Map<EEditorField, Control> m_pageControls = new LinkedHashMap<EEditorField, Control>();
	private final Map<EEditorField, Label> m_pageLabels = new HashMap<EEditorField, Label>();
	private ToolBar m_toolBar;
	private Composite m_content;
	private boolean m_tabFolderTraversalEnabled = true;

	/** The content scrolls when the view is smaller than the content needs. */
	public AbstractEditorView() {
		this(SWT.DEFAULT, SWT.DEFAULT);
	}

	/** The content scrolls when the view is smaller than the given size. */
	public AbstractEditorView(final int minWidth, final int minHeight) {
		m_minWidth = minWidth;
		m_minHeight = minHeight;
	}

	protected abstract void createPartControlContent(Composite parent, FormToolkitHelper toolkit) throws ExpeditException, ExpeditGUIException;

	@Override
	public void createPartControl(final Composite parent) {
		final FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		final Composite main = toolkit.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, true, true);
		m_toolBar = toolkit.createToolBar(main);
		for (final Map.Entry<EToolBar, CommandToolbarItem> entry : m_toolbarEnabledItemsMap.entrySet()) {
			final CommandToolbarItem item = entry.getValue();
			if (item == null) {
				toolkit.createToolbarSeparator(m_toolBar);
				continue;
			}
			final String commandID = entry.getKey().getCommandID();
			final ToolItem toolItem = toolkit.createToolItem(m_toolBar, item.getLabel(), item.getTooltip(), entry.getKey().getExpeditImage());
			toolItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					executeCommand(commandID, item.getParamsMap());
				}
			});
			m_toolbarItemsMap.put(entry.getKey(), toolItem);
		}

		final ScrolledComposite scrolled = new ScrolledComposite(main, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		m_content = toolkit.createComposite(scrolled, SWT.NONE, 1, 5, 5, 5, 5, true, true);
		scrolled.setContent(m_content);
		try {
			createPartControlContent(m_content, toolkit);
			getFancySaveControl(m_content, toolkit);
		} catch (final ExpeditException | ExpeditGUIException e) {
			AppUtils.getLogger().logException(e);
			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
		}
		final Runnable fitMinSize = () -> {
			final Point size = m_content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			scrolled.setMinSize(m_minWidth == SWT.DEFAULT ? size.x : m_minWidth, m_minHeight == SWT.DEFAULT ? size.y : m_minHeight);
		};
		fitMinSize.run();
		scrolled.addListener(SWT.Resize, e -> fitMinSize.run());

		addStatusBarFields(getViewSite(), setStatusBarFields());
	}

	/**
	 * Creates the control at the end of the content that saves the record on ENTER; editors without records have none.
	 */
	protected void getFancySaveControl(final Composite parent, final FormToolkitHelper toolkit) {
		// only record editors save
	}

	/** @return the status bar fields this view shows; none by default */
	public List<EStatusBarField> setStatusBarFields() {
		return new ArrayList<EStatusBarField>();
	}

	/** Refreshes this view's status bar fields. */
	public void updateStatusBar() {
		final IStatusLineManager manager = getViewSite().getActionBars().getStatusLineManager();
		for (final EStatusBarField field : setStatusBarFields()) {
			final IContributionItem item = manager.find(field.getFieldName());
			if (item != null) {
				item.update();
			}
		}
		manager.update(true);
	}

	/** Enables every tool bar item; editors with rules for their items override this. */
	protected void updateToolbar() {
		for (final ToolItem item : m_toolbarItemsMap.values()) {
			if (!item.isDisposed()) {
				item.setEnabled(true);
			}
		}
	}

	public void executeCommand(final String commandID) {
		executeCommand(commandID, null);
	}

	public void executeCommand(final String commandID, final Map<String, String> params) {
		new HandlerUtils().callParameterizedCommand(commandID, params, true);
	}

	public String getID() {
		return getClass().getSimpleName();
	}

	public boolean isThisViewVisible() {
		return getSite() != null && getSite().getPage() != null && getSite().getPage().isPartVisible(this);
	}

	/** @return the first shown and enabled field control, else the content */
	public Control getInitialFocusControl() {
		for (final Control control : m_pageControls.values()) {
			if (control != null && !control.isDisposed() && control.isVisible() && control.isEnabled()) {
				return control;
			}
		}
		return m_content;
	}

	@Override
	public void setFocus() {
		final Control control = getInitialFocusControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	public Map<EToolBar, CommandToolbarItem> getToolbarEnabledItemsMap() {
		return m_toolbarEnabledItemsMap;
	}

	public Map<EToolBar, ToolItem> getToolbarItemsMap() {
		return m_toolbarItemsMap;
	}

	public Map<EEditorField, Control> getPageControls() {
		return m_pageControls;
	}

	public Map<EEditorField, Label> getPageLabels() {
		return m_pageLabels;
	}

	public ToolBar getToolBar() {
		return m_toolBar;
	}

	/** @return whether ENTER on a tab folder moves into its next page rather than past the folder */
	public boolean isTabFolderTraversalEnabled() {
		return m_tabFolderTraversalEnabled;
	}

	public void setTabFolderTraversalEnabled(final boolean enabled) {
		m_tabFolderTraversalEnabled = enabled;
	}

	/** Adds the status line items of the fields to the view's status line. */
	static void addStatusBarFields(final IViewSite site, final List<EStatusBarField> fields) {
		final IStatusLineManager manager = site.getActionBars().getStatusLineManager();
		for (final EStatusBarField field : fields) {
			final String id = field.getFieldName();
			if (Arrays.stream(manager.getItems()).anyMatch(item -> id.equals(item.getId()))) { // find() sees other views' items too
				continue;
			}
			switch (field) {
			case STATUS_INFO_INTERNET_CONNECTION:
				manager.add(new InternetAccessInfoStatusLineContributionItem(id));
				break;
			case STATUS_INFO_CUTOFF_TIME:
				manager.add(new CutoffTimeInfoStatusLineContributionItem(id));
				break;
			case EMAIL_SETTINGS_INFO:
				// the mail settings are checked once, when the view opens: the item has no refresh of its own
				final EmailSettingsInfoStatusLineContributionItem emailSettings = new EmailSettingsInfoStatusLineContributionItem(id);
				manager.add(emailSettings);
				emailSettings.update();
				break;
			case COOPERANTS_INFO_TOTAL:
				manager.add(new CooperantsTotalInfoStatusLineContributionItem(id));
				break;
			default:
				manager.add(new StatusLineContributionItem(id, StatusLineContributionItem.CALC_TRUE_WIDTH));
				break;
			}
		}
		manager.update(true);
	}
}
