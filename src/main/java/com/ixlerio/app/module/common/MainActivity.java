package com.ixlerio.app.module.common;

import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;

import com.ixlerio.app.R;
import com.ixlerio.app.module.home.HomePageFragment;

import base.BaseActivity;

/**
 * The main screen: the home page inside a drawer, which the home page's toolbar opens and closes
 * (the home page sets its own toolbar as the action bar).
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentByTag("home") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomePageFragment(), "home").commitNow();
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
