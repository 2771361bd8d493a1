/*
 * Shows console log entries in a RecyclerView, one plain TextView per entry, built in code with no
 * layout. The entries list is shared with its owner and read on every bind and count, so the owner
 * must notify this adapter after changing it.
 */
package adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import log.ConsoleLogEntry;

/**
 * The lines of the game player's console, one text row each (with "(n)" for a repeated line); a
 * page message also shows its source and line, errors in red and warnings in amber.
 */
public class ConsoleAdapter extends RecyclerView.Adapter<ConsoleAdapter.LineHolder> {
    public final List<ConsoleLogEntry> entries;

    public ConsoleAdapter(List<ConsoleLogEntry> entries) {
        this.entries = entries;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        ConsoleLogEntry entry = entries.get(position);
        // A repeat count prefixes the text: count 3 with text "x" gives "(3) x", and a count of 1
        // or less shows the text alone.
        String text = entry.count > 1 ? "(" + entry.count + ") " + entry.text : entry.text;
        ConsoleMessage message = entry.consoleMessage;
        // The colour is reset to white on every bind because TextViews are recycled; otherwise a
        // row reused from an error line would stay red.
        int color = Color.WHITE;
        if (message != null) {
            // Only entries that carry a ConsoleMessage get this second line of the form
            // source:line.
            text += "\n" + message.sourceId() + ":" + message.lineNumber();
            if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                color = 0xFFFF5252;
            } else if (message.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                color = 0xFFFFC107;
            }
        }
        holder.text.setText(text);
        holder.text.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static final class LineHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LineHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
