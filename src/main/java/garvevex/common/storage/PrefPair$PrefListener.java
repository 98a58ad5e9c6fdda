package garvevex.common.storage;

public interface PrefPair$PrefListener<T>
{

    /**
     * Receives the value just stored, on the thread that called setValue.
     */
    void onChanged(T t);
}
