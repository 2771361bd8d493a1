/*
 * Supplies the home screen's ViewPager with three fragments and their tab titles. The page count
 * follows titles, so a new tab needs both a title and a case in getItem. FragmentPagerAdapter
 * calls getItem only when it has no fragment yet for a position, so each call builds a fresh page.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.FoundGamesFragment;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;
import com.ixlerio.app.module.home.node.HomeNodeFragment;

/**
 * The home page's three tabs: 0 the games found on this device, 1 the local games, 2 the nodes.
 * Pages learn that they are shown through setUserVisibleHint, which their lazy loading waits for.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    public final String[] titles;

    /**
     * The one-argument constructor is deprecated; it keeps the behaviour in which pages get
     * setUserVisibleHint calls, which the class comment relies on.
     */
    @SuppressWarnings("deprecation")
    public HomePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        titles = new String[]{context.getString(R.string.section_found_game),
                context.getString(R.string.section_local_game), context.getString(R.string.section_node)};
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FoundGamesFragment();
            case 1:
                return new HomeLocalGameFragment();
            // Any position other than 0 or 1 gives the nodes page; getCount keeps positions within
            // 0 to 2.
            default:
                return new HomeNodeFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
