/*
 * Holds session variables in a map keyed by SESSIONVARS and publishes them to the workbench as
 * source values named by each variable's label. A Boolean becomes the TRUE or FALSE string, a
 * String is passed as it is, and anything else or missing becomes FALSE. The instance is looked up
 * among the active window's registered source providers instead of being constructed here. Setters
 * only change the map; fireStateChange pushes the recomputed state to the workbench.
 */
package rs.cynelin.expedit.common.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Publishes the session variables to the workbench as source values.
 */
public class ExpeditSourceProvider extends AbstractSourceProvider
{
	/**
	 * The strings published for Boolean variables. FALSE also stands for missing or non-string
	 * values, and for every variable before the session data provider exists.
	 */
	private static final String TRUE = "jeste";
	private static final String FALSE = "nije";
	
	private static ExpeditSourceProvider INSTANCE = null;
	private final Map<SESSIONVARS, Object> m_currentStateMap = new HashMap<SESSIONVARS, Object>();
	
	/**
	 * Returns null when there is no active workbench window. If no ExpeditSourceProvider is
	 * registered, INSTANCE stays null, and the lookup is repeated on the next call.
	 */
	public static final ExpeditSourceProvider getInstance()
	{
		if(INSTANCE == null)
		{
			synchronized(ExpeditSourceProvider.class)
			{
				final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if(window != null)
				{
					final ISourceProviderService service = window.getService(ISourceProviderService.class);
					for(final ISourceProvider provider: service.getSourceProviders())
					{
						if(provider instanceof ExpeditSourceProvider)
						{
							INSTANCE = (ExpeditSourceProvider)provider;
						}
					}
				}
				else
				{
					return null;
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public void dispose()
	{
		// Nothing to do
	}

	@Override
	public Map<String, String> getCurrentState()
	{
		final Map<String, String> currentStateMap = new HashMap<String, String>();
		for(final SESSIONVARS var: SESSIONVARS.values())
		{
			// Until the SessionDataProvider exists, every variable reads FALSE, whatever the map
			// holds.
			if(SessionDataProvider.isSessionDataProviderCreated())
			{
				// Example: Boolean.TRUE gives TRUE, "abc" gives "abc", and an Integer is neither
				// Boolean nor String, so it gives FALSE.
				final Boolean bValue = getBooleanValue(var);
				if(bValue == null)
				{
					final String sValue = getStringValue(var);
					if(sValue == null)
					{
						currentStateMap.put(var.getLabel(), FALSE);
					}
					else
					{
						currentStateMap.put(var.getLabel(), sValue);
					}
				}
				else
				{
					currentStateMap.put(var.getLabel(), bValue ? TRUE : FALSE);
				}
			}
			else
			{
				currentStateMap.put(var.getLabel(), FALSE);
			}
		}
		
		return currentStateMap;
	}

	@Override
	public String[] getProvidedSourceNames()
	{
		// One name per SESSIONVARS constant, using the same labels that getCurrentState uses as
		// keys.
		final List<String> namesList = new ArrayList<String>();
		for(final SESSIONVARS var: SESSIONVARS.values())
		{
			namesList.add(var.getLabel());
		}
		
		return namesList.toArray(new String[namesList.size()]);
	}
	
	public Boolean getBooleanValue(final SESSIONVARS sessionvar)
	{
		final Object object = m_currentStateMap.get(sessionvar);
		if(object instanceof Boolean)
		{
			return (Boolean)object;
		}
		else
		{
			return null;
		}
	}
	
	public String getStringValue(final SESSIONVARS sessionvar)
	{
		final Object object = m_currentStateMap.get(sessionvar);
		if(object instanceof String)
		{
			return (String)object;
		}
		else
		{
			return null;
		}
	}
	
	public void setBooleanValue(final SESSIONVARS sessionvar, boolean value)
	{
		m_currentStateMap.put(sessionvar, value);
	}
	
	/**
	 * A null value is ignored and leaves any earlier value in place; removeValue is the way to
	 * clear a variable.
	 */
	public void setStringValue(final SESSIONVARS sessionvar, String value)
	{
		if(value != null)
		{
			m_currentStateMap.put(sessionvar, value);
		}
	}
	
	/**
	 * A null value is ignored here as well. A value that is neither Boolean nor String is stored
	 * but published as FALSE.
	 */
	public void setValue(final SESSIONVARS sessionvar, Object value)
	{
		if(value != null)
		{
			m_currentStateMap.put(sessionvar, value);
		}
	}
	
	public void removeValue(final SESSIONVARS sessionvar)
	{
		m_currentStateMap.remove(sessionvar);
	}
	
	@SuppressWarnings("deprecation")
	public void fireStateChange()
	{
		// Sends the complete recomputed state, not only the changed variable, with the WORKBENCH
		// priority.
		fireSourceChanged(ISources.WORKBENCH, getCurrentState());
	}
	
}
