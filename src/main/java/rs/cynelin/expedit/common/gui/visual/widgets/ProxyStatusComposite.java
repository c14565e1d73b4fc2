/*
 * Shows whether a proxy is in use as an icon plus a text label side by side. The constructor
 * builds both labels and then calls setActive, so the first state is drawn through the same path
 * as later updates. setActive keeps m_proxyActive in step with what is shown.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * The two icons are static, so every instance shares the same two images.
 */
public class ProxyStatusComposite extends Composite
{
	/**
	 * Images
	 */
	private static final Image ACTIVE = ImagesProvider.getImage(EExpeditImage.ICON_PROXY_16);
	private static final Image INACTIVE = ImagesProvider.getImage(EExpeditImage.ICON_NOPROXY_16);

	private final Label m_labelImage;
	private final Label m_labelText;
	/**
	 * Mirrors the state shown by the labels; set only through setActive.
	 */
	private boolean m_proxyActive;

	public ProxyStatusComposite(Composite parent, boolean proxyActive)
	{
		super(parent, SWT.NONE);
		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());

		setLayout(new GridLayout(2, false));
		setBackground(parent.getBackground());
		
		m_labelImage = new Label(this, SWT.NONE);

		m_labelText = toolkit.createLabel(this, "");

		/** Labels take the composite's background */
		m_labelImage.setBackground(getBackground());
		m_labelText.setBackground(getBackground());

		// Draws the initial state, so the labels are never left blank.
		setActive(proxyActive);
	}

	public void setActive(boolean proxyActive)
	{
		m_proxyActive = proxyActive;
		if (proxyActive)
		{
			m_labelImage.setImage(ACTIVE);
			m_labelText.setText(Messages._LBL_PROXY_ACTIVE);
		}
		else
		{
			m_labelImage.setImage(INACTIVE);
			m_labelText.setText(Messages._LBL_PROXY_INACTIVE);
		}
		// Resizes the composite to fit, because the active and inactive texts can differ in
		// length.
		pack();
	}
	
	public boolean isProxyActive()
	{
		return m_proxyActive;
	}
}
