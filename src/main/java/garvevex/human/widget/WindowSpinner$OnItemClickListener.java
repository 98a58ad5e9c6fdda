package garvevex.human.widget;

/**
 * Gets the picked item and the spinner's stored value.
 */
public interface WindowSpinner$OnItemClickListener<T, V> {
    void onItemSelected(T item, V value);
}
