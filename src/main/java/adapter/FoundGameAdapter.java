/*
 * Lists the game files found by the home page. It reads them straight from the fragment's gameList
 * on every bind and count, so the fragment owns the data and must notify this adapter when it
 * changes. Each entry's gameId is used as a file path: its name, size and parent folder come from
 * the file system at bind time. A tap starts AddLocalGameActivity through the fragment, passing
 * the same path.
 */
package adapter;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.module.home.HomePageFragment;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;

import java.io.File;

/**
 * The home page's found-games list: a row per game package (name, size and folder); a tap opens
 * the add-game screen for that file.
 */
public class FoundGameAdapter extends RecyclerView.Adapter<FoundGameAdapter.Holder> {
    private final HomePageFragment home;

    public FoundGameAdapter(HomePageFragment home) {
        this.home = home;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_found_game, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Every element of gameList must be a ScannedGame, or this cast fails.
        ScannedGame game = (ScannedGame) home.gameList.get(position);
        File file = new File(game.gameId);
        holder.name.setText(file.getName());
        // Size and folder are read from disk now, not from the scan; length() is 0 for a file that
        // no longer exists.
        holder.detail.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.length()) + "  " + file.getParent());
        // The listener is set on every bind and captures this row's game, so a recycled row opens
        // the file it now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), AddLocalGameActivity.class);
            intent.putExtra(AddLocalGameActivity.EXTRA_GAME_FILE, game.gameId);
            home.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return home.gameList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_game_name);
            detail = itemView.findViewById(R.id.tv_game_detail);
        }
    }
}
