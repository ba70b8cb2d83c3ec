/*
 * An ArrayList that reports each addition, removal and replacement to one optional listener as
 * (added item, removed item, index), with null in the slot that does not apply. Each mutating
 * override calls validate on incoming items before touching the list, so a subclass can reject an
 * item by throwing and leave the list unchanged; the report is sent after the list has changed.
 */
package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base collection class.
 */
public class ChartCollection<E> extends ArrayList<E> {
	private static final long serialVersionUID = 8939892499583059207L;
	
	/**
	 * Transient, so after Java deserialization it is null and changes go unreported.
	 */
	private transient IChangeListener<E> m_collectionListener;

    public ChartCollection(IChangeListener<E> listener) {
    	m_collectionListener = listener;
    }
    
    /**
     * Hook for subclasses to reject items by throwing; the base accepts every item.
     */
    protected void validate(E e) {
    }

	@Override
	public final boolean add(E e) {
		validate(e);
		
		boolean result = super.add(e);
		if(result) {
			// The appended item is the last one, at size() - 1.
			onChanged(e, null, size() - 1);
		}
		
        return result;
	}

    @Override
	public void add(int index, E object) {
		validate(object);
        super.add(index, object);
        onChanged(object, null, index);
	}

	@Override
    public boolean addAll(Collection<? extends E> collection) {
        return addAll(size(), collection);
    }

	@Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        // Every item is checked before any is inserted, so one rejected item means none are added.
        for (E e : collection) {
            validate(e);
        }

        boolean result = super.addAll(index, collection);
        if(result) {
	        // Example: inserting [a, b] at index 3 reports a at 3 and b at 4.
	        for (E e : collection) {
	            onChanged(e, null, index++);
	        }
        }
        
        return result;
    }

    @Override
	public void clear() {
    	// Copied first because the list is empty after super.clear(); each old item is then
    	// reported with its former index, counting up from 0.
    	Object[] oldValues = this.toArray();
    	super.clear();
    	
    	int index = 0;
    	for (Object object : oldValues) {
			onChanged(null, (E)object, index++);
		}
    }

	@Override
	public E remove(int index) {
		E result = super.remove(index);
		onChanged(null, result, index);
		
		return result;
	}

	@Override
	public boolean remove(Object object) {
		// Taken before the removal because it is lost afterwards; indexOf finds the first equal
		// element, which is the one ArrayList.remove removes.
		int index = indexOf(object);
		boolean result = super.remove(object);
		if(result) {
			onChanged(null, (E)object, index);
		}
		
		return result;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		// As in clear, the list is copied first so that each removed element can be reported after
		// the removal at its old index.
		Object[] oldValues = this.toArray();
		boolean result = super.removeAll(collection);
		
		for (int index = 0; index < oldValues.length; index++) {
			if (collection.contains(oldValues[index])) {
				onChanged(null, (E)oldValues[index], index);
			}
		}
		
		return result;
	}

	@Override
	public E set(int index, E object) {
		validate(object);

		E removed = super.set(index, object);
        onChanged(object, removed, index);
        
        return removed;
	}

	protected void onChanged(E added, E removed, int index) {
		if(m_collectionListener != null) {
			m_collectionListener.onChanged(added, removed, index);
		}
	}

    /**
     * Primary interface for listen to collection changes.
     */
	public interface IChangeListener<E> {
		/**
		 * Called when one of collection item was changed, added or removed.
		 */
		void onChanged(E item, E prevItem, int index);
	}
}
