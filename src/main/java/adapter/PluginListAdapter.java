/*
 * Lists PluginEntry items on top of BaseSelectableAdapter, using the plain ItemHolder and finding
 * views by id on each bind. The plugins list belongs to the caller and is read on every bind and
 * count. The base hooks each row's tap and long press after the row is filled.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;

import java.util.List;

import plugin.PluginEntry;

/** The plugin manager's list: each plugin of a game's js/plugins.js with its description and whether it is on. */
public final class PluginListAdapter extends BaseSelectableAdapter {
    public final List<PluginEntry> plugins;

    public PluginListAdapter(RecyclerView recyclerView, List<PluginEntry> plugins) {
        super(recyclerView);
        this.plugins = plugins;
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_plugin, parent, false));
    }

    @Override
    public void bindItem(int position, ItemHolder holder) {
        // ItemHolder keeps no view fields, so the three views are looked up on every bind. The
        // checkbox is set from the entry each time, so a recycled row never keeps another plugin's
        // state.
        PluginEntry plugin = plugins.get(position);
        ((TextView) holder.findView(R.id.tv_plugin_name)).setText(plugin.name);
        ((TextView) holder.findView(R.id.tv_plugin_description)).setText(plugin.description);
        ((CheckBox) holder.findView(R.id.cb_plugin_status)).setChecked(plugin.status);
        // Called after the views are filled so the tap and long press are hooked on the finished
        // row.
        super.bindItem(position, holder);
    }
}
