/*
 * Shows the password book's strings with the platform's one-line list row. Holders hook their
 * listeners once, when created, and read the row position at the moment of the event, so a
 * recycled holder acts on the row it now shows. A tap hands the entry to the activity's edit
 * dialog. A long press opens a list dialog built from a string array, and ClipboardDialogListener
 * handles the choice with the entry and its position. items is public and not final, so the owner
 * may put in a new list and then notify.
 */
package adapters;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.setting.handlers.ClipboardDialogListener;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;

import java.util.List;

/**
 * The password book's rows, one per entry: a tap edits the entry, a long press offers copy and
 * delete (ClipboardDialogListener).
 */
public class PasswordAdapter extends RecyclerView.Adapter<PasswordAdapter.Holder> {
    public final SetPasswordNotebookActivity activity;
    public List<String> items;

    public PasswordAdapter(SetPasswordNotebookActivity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_1 holds a single TextView with the id text1, which Holder looks up.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class, so its listeners can reach activity and items.
     */
    public class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
            view.setOnClickListener(v -> activity.showPasswordDialog(items.get(getBindingAdapterPosition())));
            view.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // The DayNight wrapper makes the dialog follow the system's light or dark setting,
                // whatever the activity's own theme is.
                new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_DayNight))
                        .setItems(R.array.password_item_operation, new ClipboardDialogListener(activity, items.get(position), position))
                        .show();
                // Returning true consumes the long press, so no tap follows it.
                return true;
            });
        }
    }
}
