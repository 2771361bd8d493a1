/*
 * Binds a list of NodeMetaEntity records into a RecyclerView, showing each node's name and loading
 * an image with Glide. Public fields select the look: itemType picks cover or icon, displayMode
 * picks rounded corners, a circle or no transformation, centerCrop decides whether covers are
 * center-cropped, and itemLayout sets the inflated row layout. onCreateViewHolder stores the
 * parent's context, which bindItem then uses for every Glide load.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import adapter.BaseSelectableAdapter;
import util.DisplayUtils;

import java.util.List;

public final class NodeAdapter extends BaseSelectableAdapter {
    /**
     * Left null by the one-argument constructor, so it must be assigned before the adapter is
     * counted or bound.
     */
    public List<NodeMetaEntity> nodes;
    public int itemType = 2;
    /**
     * 0 adds a CenterCrop to cover loads; any other value adds none.
     */
    public int centerCrop = 1;
    /**
     * 1 rounds corners by cornerRadius, 2 crops to a circle, and anything else loads without a
     * transformation.
     */
    public int displayMode = 1;
    public int cornerRadius = DisplayUtils.dp(10);
    public int itemLayout = R.layout.item_home_node;

    public final class NodeViewHolder extends ItemHolder {
        public final ImageView iconView;
        public final TextView titleView;

        public NodeViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) findView(R.id.item_icon);
            this.titleView = (TextView) findView(R.id.item_title);
        }
    }

    public NodeAdapter(RecyclerView recyclerView, List<NodeMetaEntity> list) {
        super(recyclerView);
        this.nodes = list;
    }

    public NodeAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public final int getItemCount() {
        return this.nodes.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ItemHolder) holder);
    }

    @Override
    public final void bindItem(int position, ItemHolder baseViewHolder) {
        if (baseViewHolder instanceof NodeViewHolder) {
            NodeViewHolder nodeViewHolder = (NodeViewHolder) baseViewHolder;
            NodeMetaEntity nodeMetaEntity = this.nodes.get(position);
            nodeViewHolder.titleView.setText(nodeMetaEntity.getName());
            // Only one of the two transforms is built, roundedCorners for mode 1 and
            // requestOptions otherwise, and each is used only by branches that test the same mode.
            int mode = this.displayMode;
            RoundedCorners roundedCorners = null;
            RequestOptions requestOptions = null;
            if (mode == 1) {
                roundedCorners = new RoundedCorners(this.cornerRadius);
            } else if (mode == 2) {
                requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
            } else {
                requestOptions = RequestOptions.noTransformation();
            }
            // Item types 1 and 2 show the node cover, all others the node icon
            if (this.itemType == 2 || this.itemType == 1) {
                String url = nodeMetaEntity.getRootUrl() + nodeMetaEntity.getCover();
                if (this.displayMode == 1) {
                    if (this.centerCrop == 0) {
                        // CenterCrop comes before RoundedCorners so the corners are cut on the
                        // already-cropped image.
                        Glide.with(this.context).load(url).placeholder(R.drawable.default_cover).transform(new CenterCrop(), roundedCorners).into(nodeViewHolder.iconView);
                    } else {
                        Glide.with(this.context).load(url).placeholder(R.drawable.default_cover).transform(roundedCorners).into(nodeViewHolder.iconView);
                    }
                } else if (this.centerCrop == 0) {
                    Glide.with(this.context).load(url).placeholder(R.drawable.default_cover).centerCrop().into(nodeViewHolder.iconView);
                } else {
                    Glide.with(this.context).load(url).placeholder(R.drawable.default_cover).into(nodeViewHolder.iconView);
                }
            } else {
                // Icons ignore centerCrop and use the launcher icon as placeholder.
                String iconUrl = nodeMetaEntity.getRootUrl() + nodeMetaEntity.getIcon();
                if (this.displayMode == 1) {
                    Glide.with(this.context).load(iconUrl).placeholder(R.mipmap.ic_launcher).transform(roundedCorners).into(nodeViewHolder.iconView);
                } else {
                    Glide.with(this.context).load(iconUrl).placeholder(R.mipmap.ic_launcher).apply(requestOptions).into(nodeViewHolder.iconView);
                }
            }
        }
        // Runs for every holder, including ones that are not a NodeViewHolder.
        super.bindItem(position, baseViewHolder);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // bindItem has no other source for the context; RecyclerView creates a holder before
        // binding it, so the field is set by the first bind.
        this.context = viewGroup.getContext();
        return new NodeViewHolder(LayoutInflater.from(this.context).inflate(this.itemLayout, viewGroup, false));
    }
}
