package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the MaterialSearchView library, which no registry here serves: a search bar laid
 * over the toolbar (a text field and a close button) with the saved suggestions that contain the
 * typed text listed below it. Hidden until its menu item is tapped. Only what the home page calls.
 */
public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText searchText;
    private final ListView suggestionList;
    private final ArrayList<String> shownSuggestions = new ArrayList<>();
    private final ArrayAdapter<String> suggestionAdapter;
    private String[] suggestions = new String[0];
    private boolean ellipsize;
    private boolean open;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setTextColor(Color.BLACK);
        bar.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> closeSearch());
        bar.addView(close);
        column.addView(bar);
        suggestionList = new ListView(context);
        suggestionAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, shownSuggestions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setSingleLine(ellipsize);
                row.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
                return row;
            }
        };
        suggestionList.setAdapter(suggestionAdapter);
        column.addView(suggestionList);
        addView(column);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterSuggestions();
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(GONE);
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    /**
     * The bar appears at once with no reveal animation, whereas the library animates it by
     * default.
     */
    public void showSearch() {
        if (open) {
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        filterSuggestions();
        searchText.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!open) {
            return;
        }
        open = false;
        searchText.setText("");
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return open;
    }

    /** Puts query into the field; with submit, hands it on as if the search key was pressed. */
    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        searchText.setSelection(searchText.length());
        if (submit) {
            submit();
        }
    }

    private void submit() {
        String query = searchText.getText().toString();
        if (TextUtils.getTrimmedLength(query) == 0) {
            return;
        }
        // A listener that does not take the query leaves the search closed.
        if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        } else {
            shownSuggestions.clear();
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    private void filterSuggestions() {
        String typed = searchText.getText().toString().toLowerCase(Locale.ROOT);
        shownSuggestions.clear();
        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase(Locale.ROOT).contains(typed)) {
                shownSuggestions.add(suggestion);
            }
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    public void setSuggestions(String[] suggestions) {
        this.suggestions = suggestions == null ? new String[0] : suggestions;
        filterSuggestions();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionList.setOnItemClickListener(listener);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** This stand-in has no voice button, so voice search is always off. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setCursorDrawable(int drawable) {
        // Below Android 10 this stub ignores the drawable, whereas the library sets it through
        // reflection on older versions too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(drawable);
        }
    }

    /** Whether long suggestions are cut to one line with an ellipsis. */
    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
        suggestionAdapter.notifyDataSetChanged();
    }
}
