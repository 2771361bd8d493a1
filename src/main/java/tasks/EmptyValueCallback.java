package tasks;

import android.webkit.ValueCallback;

/**
 * The result of a script the game player runs only for its effect: nothing is done with it.
 */
public final class EmptyValueCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
    }
}
