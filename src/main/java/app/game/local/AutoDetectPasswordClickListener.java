/*
 * Click handler for the auto-detect checkbox that matches the dialog to its state: the text field
 * is enabled only while the box is unchecked, and the four progress views are visible only while
 * it is checked.
 */
package app.game.local;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/** The password dialog's "try the password book" box: on, it hides typing and shows the progress views. */
public final class AutoDetectPasswordClickListener implements View.OnClickListener {
    private final CheckBox checkBox;
    private final EditText editText;
    private final View[] progressViews;

    public AutoDetectPasswordClickListener(CheckBox checkBox, EditText editText, View progressTitle, View progressBar, View percent, View percentSign) {
        this.checkBox = checkBox;
        this.editText = editText;
        this.progressViews = new View[]{progressTitle, progressBar, percent, percentSign};
    }

    @Override
    public void onClick(View v) {
        // The box toggles itself before the click listener runs, so this is already the new state.
        boolean auto = checkBox.isChecked();
        editText.setEnabled(!auto);
        for (View view : progressViews) {
            // GONE, so hidden progress views take no space in the dialog.
            view.setVisibility(auto ? View.VISIBLE : View.GONE);
        }
    }
}
