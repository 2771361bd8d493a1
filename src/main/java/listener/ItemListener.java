/*
 * Turns a tapped row into the matching entry of the fragment's nodeList and opens AddNodeActivity
 * on it, passing null as the second argument.
 */
package listener;

import adapter.BaseSelectableAdapter;

import com.ixlerio.app.module.home.node.AddNodeActivity;
import com.ixlerio.app.module.home.node.HomeNodeFragment;

/**
 * A tap on a node of the node list: opens the node on the add page to edit it.
 */
public class ItemListener implements BaseSelectableAdapter.OnItemClickListener {
    public final HomeNodeFragment fragment;

    public ItemListener(HomeNodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, BaseSelectableAdapter.ItemHolder holder) {
        // position indexes nodeList directly, so the adapter's rows must stay in the same order as
        // that list.
        AddNodeActivity.start(fragment.getActivity(), null, fragment.nodeList.get(position));
    }
}
