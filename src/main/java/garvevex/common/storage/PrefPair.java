/*
 * Binds one StringStore key to a typed value with an optional default and change listeners. The
 * key and default sit in the Pair fields first and second, and values pass through StringStore as
 * Gson JSON, decoded with the given TypeToken. setValue writes and notifies listeners. getValue
 * reads, and when nothing is stored and a default exists, it writes the default through setValue.
 */
package garvevex.common.storage;

import android.support.v4.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

public class PrefPair<T> extends Pair<String, T>
{

    ArrayList<PrefListener<T>> listeners;
    TypeToken typeToken;

    public PrefPair(String key, TypeToken typetoken)
    {
        super(key, null);
        listeners = new ArrayList<>();
        typeToken = typetoken;
    }

    public PrefPair(String key, T defaultValue, TypeToken typetoken)
    {
        super(key, defaultValue);
        listeners = new ArrayList<>();
        typeToken = typetoken;
    }

    public void addListener(PrefListener<T> preflistener)
    {
        listeners.add(preflistener);
    }

    public T getDefaultValue()
    {
        return second;
    }

    public String getKey()
    {
        return first;
    }

    public T getValue()
    {
        Object obj = StringStore.getTyped(getKey(), typeToken);
        if (obj == null)
        {
            // Writing the default persists it and fires the listeners with the default on the
            // first read.
            if (getDefaultValue() != null)
            {
                setValue(getDefaultValue());
            }
            obj = getDefaultValue();
        }
        return (T)obj;
    }

    public void remove()
    {
        // Deletes the stored value without notifying listeners; the next getValue then returns,
        // and rewrites, the default.
        StringStore.remove(getKey());
    }

    public void removeListener(PrefListener<T> preflistener)
    {
        listeners.remove(preflistener);
    }

    public PrefPair<T> setValue(T value)
    {
        StringStore.putObject(first, value);
        // A copy is iterated, so a listener may add or remove listeners inside onChanged.
        Iterator<PrefListener<T>> iterator = new ArrayList<>(listeners).iterator();
        while (iterator.hasNext())
        {
            PrefListener<T> preflistener = iterator.next();
            // Null entries in the listener list are skipped.
            if (preflistener != null)
            {
                preflistener.onChanged(value);
            }
        }
        // Returning this allows chained calls.
        return this;
    }

    public interface PrefListener<T>
    {

        void onChanged(T t);
    }

}
