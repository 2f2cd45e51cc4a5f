/*
 * Wraps the system InputMethodManager to show or hide the soft keyboard for an EditText, through
 * one helper from getInstance that a SoftReferenceSingleton builds from the passed Context.
 */
package miuix.view.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import miuix.core.util.SoftReferenceSingleton;

public class InputMethodHelper {

    private final static SoftReferenceSingleton<InputMethodHelper> instanceHolder
            = new SoftReferenceSingleton<InputMethodHelper>() {
        @Override
        protected InputMethodHelper createInstance(Object param) {
            Context context = (Context) param;
            return new InputMethodHelper(context);
        }
    };

    public static InputMethodHelper getInstance(Context context) {
        return instanceHolder.get(context);
    }

    private InputMethodManager inputMethodManager;

    private InputMethodHelper(Context context) {
        // Taking the application context keeps the helper from holding the Activity or view
        // context it was given.
        inputMethodManager = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focus an {@link EditText} and show the soft input panel if it's hidden
     */
    public void showKeyboard(EditText editText) {
        // Focus comes first so showSoftInput targets the view that now holds it.
        editText.requestFocus();
        inputMethodManager.viewClicked(editText);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public void hideKeyboard(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
