/*
 * Sends every item's tap and long press in these lists through one base adapter. onBindViewHolder
 * casts each holder to ItemHolder and calls bindItem; subclasses override bindItem to fill their
 * views and then call this version, which hooks the listeners. A tap reads the holder's current
 * position and runs itemClickHandler on it through a one-item Observable. It then redraws that
 * item and tells onItemClickListener. The handlers are public fields that the owner sets after
 * construction, and any of them may be null.
 */
package adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rx.Observable;
import rx.functions.Action1;

/**
 * Base of the app's item lists (local games, plugins, nodes): holders that find their views, and
 * each item's tap and long press handed on with its position. A tap goes to itemClickHandler (then
 * the item is drawn again; a failure goes to errorHandler, the list's error action) and to
 * onItemClickListener; a long press to onItemLongClickListener.
 */
public abstract class BaseSelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, ItemHolder holder);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position, ItemHolder holder);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }

    public final RecyclerView recyclerView;
    public Context context;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public Action1<? super Integer> itemClickHandler;
    public Action1<Throwable> errorHandler;

    public BaseSelectableAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Starts as the RecyclerView's context; subclasses replace it with the parent's context in
        // onCreateViewHolder.
        this.context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast needs every subclass's onCreateViewHolder to return an ItemHolder or a subclass
        // of it.
        bindItem(position, (ItemHolder) holder);
    }

    /** Hooks the item's tap and long press; subclasses fill the views first. */
    public void bindItem(int position, ItemHolder holder) {
        holder.itemView.setOnClickListener(v -> onItemTap(holder));
        // With no long-click listener this returns false, so the view treats the press as not
        // handled.
        holder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(holder.getBindingAdapterPosition(), holder));
    }

    private void onItemTap(ItemHolder holder) {
        // The position is read when the tap happens, not when the item was bound, so moves since
        // binding are followed. NO_POSITION, for a removed item or a pending layout, drops the
        // tap.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (itemClickHandler != null) {
            Observable<Integer> tap = Observable.just(position);
            // Only with errorHandler set does a failure inside itemClickHandler go to an error
            // action. No scheduler is given, so the handler runs right here, before the redraw
            // below.
            if (errorHandler != null) {
                tap.subscribe(itemClickHandler, errorHandler);
            } else {
                tap.subscribe(itemClickHandler);
            }
            // The redraw runs only when a handler ran, so a change the handler made, such as a new
            // selection, shows on this item.
            notifyItemChanged(position);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, holder);
        }
    }
}
