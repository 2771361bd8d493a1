/*
 * Listens to the home pager and, on each page selection, sets the visibility of the fragment's
 * four toolbar menu items. Page 1 shows all four items, page 2 shows only the add item, and every
 * other page hides all four. The scroll callbacks do nothing. The menu items must already be set
 * on the fragment before a page is selected.
 */
package app.home.listeners;

import androidx.viewpager.widget.ViewPager;

import com.ixlerio.app.module.home.HomePageFragment;

public final class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    public final HomePageFragment fragment;

    public HomePageChangeListener(HomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        HomePageFragment fragment = this.fragment;
        // All four items are made visible first; each branch below then sets every item again, so
        // the final state depends only on the position.
        fragment.gamepadMenuItem.setVisible(true);
        fragment.addMenuItem.setVisible(true);
        fragment.searchMenuItem.setVisible(true);
        fragment.qrScanMenuItem.setVisible(true);
        // For example, position 0 hides all four items, and position 3 does the same.
        if (position != 1) {
            if (position != 2) {
                fragment.addMenuItem.setVisible(false);
                fragment.searchMenuItem.setVisible(false);
                fragment.qrScanMenuItem.setVisible(false);
                fragment.gamepadMenuItem.setVisible(false);
            } else {
                // Page 2 keeps only the add item.
                fragment.addMenuItem.setVisible(true);
                fragment.searchMenuItem.setVisible(false);
                fragment.qrScanMenuItem.setVisible(false);
                fragment.gamepadMenuItem.setVisible(false);
            }
        } else {
            fragment.addMenuItem.setVisible(true);
            fragment.searchMenuItem.setVisible(true);
            fragment.qrScanMenuItem.setVisible(true);
            fragment.gamepadMenuItem.setVisible(true);
        }
    }
}
