package com.soldario.aiCharts.Base;

/**
 * Collection of named chart items. Names are unique within the collection (null names are allowed
 * and never clash); items are found by name.
 */
public class ChartNamedCollection<E extends INamedChartItem> extends ChartCollection<E> {
    private static final long serialVersionUID = -2911706513312270154L;

    public ChartNamedCollection(IChangeListener<E> listener) {
        super(listener);
    }

    /**
     * Gets the item of that name, or null.
     */
    public E get(String name) {
        // A null name never matches, so items without a name never clash.
        if (name == null) {
            return null;
        }

        for (int i = 0, n = size(); i < n; i++) {
            final E item = get(i);
            // Calling equals on the argument lets items with a null name be compared without a
            // null check.
            if (name.equals(item.getName())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException when another item already has the name.
     */
    public void validateName(String name) {
        if (name != null && get(name) != null) {
            throw new IllegalArgumentException("Item with name '" + name + "' already exists");
        }
    }

    @Override
    protected void validate(E e) {
        if (e == null) {
            throw new NullPointerException("item");
        }
        // This is checked before the name, so re-adding an item reports that instead of a name
        // clash with itself.
        if (contains(e)) {
            throw new IllegalArgumentException("Item already belongs to the collection");
        }
        validateName(e.getName());
    }
}
