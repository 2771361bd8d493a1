/*
 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are left
 * empty.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

/** The local game list's filter: each change shows the first page of the games that match it. */
public final class FilterTextWatcher implements TextWatcher {
    public final HomeLocalGameFragment fragment;

    public FilterTextWatcher(HomeLocalGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes a filter of only spaces act like an empty one.
        fragment.filterText = s.toString().trim();
        // Resetting to page 1 before reloadPage stops a page number from the old filter from
        // pointing past the new, possibly shorter result.
        fragment.page = 1;
        fragment.reloadPage();
    }
}
