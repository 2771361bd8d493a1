/*
 * Shows stored games on top of BaseSelectableAdapter, which handles taps and long presses. The
 * owner sets itemLayout and layoutType to match each other: itemLayout picks the inflated row,
 * layoutType picks which image is loaded. bindItem fills the row and starts a Glide load into the
 * icon view. Only then does it call the base bindItem to hook the tap and long press.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;

import java.util.List;

/**
 * The local game list: one stored game per item, in the item layout of the list type (layoutType
 * 0 rows with the icon and the game's location, 1 cards and 2 covers with the cover), its image
 * loaded under requestOptions.
 */
public final class LocalGameAdapter extends BaseSelectableAdapter {
    public final List<LocalGameEntity> games;
    /**
     * A new value affects only holders inflated after the change.
     */
    public int itemLayout = R.layout.item_home_game_local;
    public int layoutType;
    /**
     * Applied to every image load; a fresh RequestOptions adds nothing.
     */
    public RequestOptions requestOptions = new RequestOptions();

    public final class GameHolder extends ItemHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;

        public GameHolder(View view) {
            super(view);
            // findView returns null for ids missing from the chosen layout; only subtitle is
            // checked later, so every layout needs item_icon and item_title.
            icon = (ImageView) findView(R.id.item_icon);
            title = (TextView) findView(R.id.item_title);
            subtitle = (TextView) findView(R.id.item_subtitle);
        }
    }

    public LocalGameAdapter(RecyclerView recyclerView, List<LocalGameEntity> games) {
        super(recyclerView);
        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed from the parent so inflation and Glide use the list's current context.
        context = parent.getContext();
        return new GameHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void bindItem(int position, ItemHolder holder) {
        GameHolder gameHolder = (GameHolder) holder;
        LocalGameEntity game = games.get(position);
        gameHolder.title.setText(game.getTitle());
        if (gameHolder.subtitle != null) {
            gameHolder.subtitle.setText(game.getLocation());
        }
        // Type 0 loads the icon URL; any other value loads the cover.
        String image = layoutType == 0 ? game.getIconUrl() : game.getCover();
        // Loading into the same view cancels the recycled row's earlier request. The placeholder
        // shows while the load runs, and also for a null image when no fallback is set.
        Glide.with(context).load(image).apply(requestOptions).placeholder(R.drawable.default_cover).into(gameHolder.icon);
        // Called last so the listeners are hooked after the views are filled.
        super.bindItem(position, holder);
    }
}
