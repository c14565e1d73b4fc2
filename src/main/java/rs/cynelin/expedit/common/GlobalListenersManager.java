/*
 * Keeps one shared registry of record-change listeners, grouped by record category, and notifies
 * them when records change. Components register under a category and later unregister.
 * informListeners maps a record class to categories through its interfaces and calls
 * onRecordChanged on each listener of every matched category. informAllListeners notifies every
 * category. Each category's list is created on its first registration, and a duplicate
 * registration is skipped.
 */
package rs.cynelin.expedit.common;

import e10.AbstractRecordType;
import e10.Customer;
import e10.MerchandiseType;
import e10.SenderContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;

public class GlobalListenersManager
{
	/**
	 * Created on the first getInstance call and then reused by every caller.
	 */
	private static GlobalListenersManager INSTANCE = null;
	
	public static enum RecordChangeListenerType
	{
		CUSTOMERS,
		MERCHANDISE_TYPES,
		SENDER_CONTACTS
	}
	
	/**
	 * A category gets a key only on its first registration, so notifying or unregistering a
	 * category that never had a registration does nothing.
	 */
	private final Map<RecordChangeListenerType, List<IExpeditRecordChangeListener>> m_recordChangeListeners;
	
	private GlobalListenersManager()
	{
		m_recordChangeListeners = new HashMap<RecordChangeListenerType, List<IExpeditRecordChangeListener>>();
	}
	
	public static GlobalListenersManager getInstance()
	{
		if(INSTANCE == null)
		{
			synchronized(GlobalListenersManager.class)
			{
				INSTANCE = new GlobalListenersManager();
			}
		}
		return INSTANCE;
	}
	
	/**
	 * A listener already present in the category (by equals) is not added again. The same listener
	 * may sit in several categories and is then called once for each category that is notified.
	 */
	public void registerRecordChangeListener(final RecordChangeListenerType listenerType, final IExpeditRecordChangeListener listener)
	{
		if(!m_recordChangeListeners.containsKey(listenerType))
		{
			final List<IExpeditRecordChangeListener> list = new ArrayList<IExpeditRecordChangeListener>();
			m_recordChangeListeners.put(listenerType, list);
			list.add(listener);
		}
		else
		{
			final List<IExpeditRecordChangeListener> list = m_recordChangeListeners.get(listenerType);
			if(!list.contains(listener))
			{
				list.add(listener);
			}
		}
	}
	
	/**
	 * Removing an unknown listener changes nothing, and a category whose list becomes empty keeps
	 * its key.
	 */
	public void unregisterRecordChangeListener(final RecordChangeListenerType listenerType, final IExpeditRecordChangeListener listener)
	{
		if(m_recordChangeListeners.containsKey(listenerType))
		{
			m_recordChangeListeners.get(listenerType).remove(listener);
		}
	}
	
	/**
	 * Listeners are called in registration order, on the calling thread.
	 */
	private void onRecordChange(final RecordChangeListenerType recordChangeType)
	{
		if(m_recordChangeListeners.containsKey(recordChangeType))
		{
			for(final IExpeditRecordChangeListener listener: m_recordChangeListeners.get(recordChangeType))
			{
				listener.onRecordChanged();
			}
		}
	}
	
	public void informAllListeners()
	{
		// values() follows declaration order, so customers are notified first, then merchandise
		// types, then sender contacts.
		for(final RecordChangeListenerType t: RecordChangeListenerType.values())
		{
			GlobalListenersManager.getInstance().onRecordChange(t);
		}
	}
	
	/**
	 * For a class, only the interfaces it declares directly are checked, not those of its
	 * superclasses. A class declaring Customer notifies CUSTOMERS. Passing Customer.class itself
	 * takes the interface branch and gives the same result. A class declaring none of the three
	 * notifies nobody.
	 */
	public void informListeners(Class<? extends AbstractRecordType> recordClass)
	{
		List<Class<?>> interfaces = new ArrayList<Class<?>>();
		if(!recordClass.isInterface())
		{
			Class<?> iFaces[] = recordClass.getInterfaces();
			for(Class<?> i: iFaces)
				interfaces.add(i);
		}
		else
		{
			interfaces.add(recordClass);
		}
		
		// Interfaces are visited in declaration order, and each match fires its own category, so a
		// class declaring both Customer and SenderContact notifies two categories.
		for(Class<?> i: interfaces)
		{
			if(i.equals(Customer.class))
				GlobalListenersManager.getInstance().onRecordChange(RecordChangeListenerType.CUSTOMERS);
			if(i.equals(MerchandiseType.class))
				GlobalListenersManager.getInstance().onRecordChange(RecordChangeListenerType.MERCHANDISE_TYPES);
			if(i.equals(SenderContact.class))
				GlobalListenersManager.getInstance().onRecordChange(RecordChangeListenerType.SENDER_CONTACTS);
		}
	}
}
