/*
 * Binds a list of option entries of any type T through five abstract accessors, so each entry kind
 * only says how to read its title, description, sort number and on state and how to write the sort
 * number. Row taps go through the overridable onItemClick and onItemLongClick, which by default
 * call selectListener and do nothing. When built sortable, an ItemTouchHelper lets rows be dragged
 * up or down. Items are swapped in the caller's list while the drag runs; only when it ends are
 * all sort numbers rewritten by renumber and onSorted called.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;

import java.util.Collections;
import java.util.List;

/**
 * A game option list (patches, patch groups, virtual gamepads): one row per entry with its title,
 * its sort number and whether it is on, and its description. A tap or a long press is handed on
 * with the row's position (a tap to selectListener unless a list says otherwise); in a sortable
 * list a long press drags the row to a new place and sortListener hears of the new order.
 */
public abstract class EntryListAdapter<T> extends RecyclerView.Adapter<EntryListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /** Told once a dragged row is dropped; the list is then in its new order and renumbered. */
    public interface OnSortListener {
        void onSorted();
    }

    public final List<T> items;
    public OnItemClickListener selectListener;
    public OnSortListener sortListener;

    /**
     * recyclerView is used only to attach the drag helper and is not kept.
     */
    public EntryListAdapter(RecyclerView recyclerView, List<T> items, boolean sortable) {
        this.items = items;
        if (sortable) {
            new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recyclerView);
        }
    }

    public abstract String getTitle(T item);

    public abstract String getDescription(T item);

    public abstract int getSort(T item);

    public abstract void setSort(T item, int sort);

    public abstract boolean isEnabled(T item);

    public void onItemClick(int position) {
        if (selectListener != null) {
            selectListener.onItemClick(position);
        }
    }

    /**
     * Does nothing by default, but the row still consumes the long press, because the listener in
     * onCreateViewHolder returns true.
     */
    public void onItemLongClick(int position) {
    }

    /** Numbers the entries 10, 20, 30... in their order and shows them. */
    public void renumber(List<T> list) {
        // The number comes from the list index: the item at index 2 gets (2 + 1) * 10 = 30. An
        // empty list sets nothing but still refreshes.
        for (int i = 0; i < list.size(); i++) {
            setSort(list.get(i), (i + 1) * 10);
        }
        // A full refresh, since every row's sort number may have changed.
        notifyDataSetChanged();
    }

    public void onSorted() {
        if (sortListener != null) {
            sortListener.onSorted();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_option_entry, parent, false);
        final Holder holder = new Holder(view);
        // Listeners are set once per created holder and read the position when clicked, because
        // the holder is later rebound to other rows.
        view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        view.setOnLongClickListener(v -> {
            onItemLongClick(holder.getAdapterPosition());
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.title.setText(getTitle(item));
        holder.state.setText(holder.itemView.getContext().getString(
                isEnabled(item) ? R.string.entry_state_on : R.string.entry_state_off, getSort(item)));
        holder.description.setText(getDescription(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;
        final TextView description;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_entry_title);
            state = view.findViewById(R.id.tv_entry_state);
            description = view.findViewById(R.id.tv_entry_description);
        }
    }

    private class DragCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * Set by any onMove, so a drag that is dropped without ever moving a row causes no
         * renumbering.
         */
        private boolean moved;

        DragCallback() {
            // Drags go only up and down; the swipe flags are 0, so rows cannot be swiped and
            // onSwiped stays empty.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            // A drag over several rows arrives as one swap per passed neighbour: with [a, b, c],
            // dragging a down two rows gives [b, a, c] and then [b, c, a].
            Collections.swap(items, from.getAdapterPosition(), to.getAdapterPosition());
            // Tells RecyclerView of the move so the row is animated into place without a full
            // rebind.
            notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            moved = true;
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView runs when the dragged row is released; the renumber and the listener call
            // happen only if the drag changed the order.
            if (moved) {
                moved = false;
                renumber(items);
                onSorted();
            }
        }
    }
}
