package adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import log.ConsoleLogEntry;

/**
 * The lines of the game player's console, one text row each (with "(n)" for a repeated line).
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
        holder.text.setText(entry.count > 1 ? "(" + entry.count + ") " + entry.text : entry.text);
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
