/*
 * Base class for a translation state machine whose int state is mapped to one abstract hook: 0
 * ready, 1 error, 2 idle, 3 translating, 4 finished. The state starts at 2. Registered listeners
 * are other managers that receive every applied state and message and apply it themselves, so
 * chains of managers follow one another.
 */
package garvevex.machine.utils;

import java.util.ArrayList;

public abstract class TranslationStateManager {



    public int state = 2;




    private ArrayList<TranslationStateManager> listeners;

    /**
     * Ignores a call that repeats the current state, and always passes a null message.
     */
    public void setState(int state) {
        if (state != this.state) {
            setStateWithMessage(state, null);
        }
    }

    // applies the state without comparing it to the current one, then passes it on to the listeners
    public void setStateWithMessage(int state, final String message) {
        // A value outside 0–4 is still stored and forwarded, but it calls no hook.
        this.state = state;
        switch (state) {
            case 0:
                onReady();
                break;
            case 1:
                onError(message);
                break;
            case 2:
                onIdle();
                break;
            case 3:
                onTranslating();
                break;
            case 4:
                onFinished();
                break;
        }



        notifyListeners(state, message);
    }

    /**
     * Each listener forwards to its own listeners in turn, so registrations must not form a loop
     * or the recursion never ends.
     */
    private void notifyListeners(int state, final String message){
        if(listeners != null) {
            for (TranslationStateManager listener : listeners) {
                listener.setStateWithMessage(state, message);
            }
        }
    }

    /**
     * Creates the list on first use and does not check for duplicates; a manager added twice is
     * notified twice.
     */
    public void addListener(TranslationStateManager listener){
        if(listeners == null)
            listeners = new ArrayList<TranslationStateManager>();
        listeners.add(listener);
    }

    public abstract void onFinished();

    public abstract void onTranslating();

    public abstract void onReady();

    public abstract void onIdle();

    public abstract void onError(String message);




}
