/*
 * Hosts two fragments in one container and switches between them by hiding one and showing the
 * other, so each keeps its state. initViews creates or recovers both, showPage is the only switch
 * and keeps the drawer's checked item in step, and both the drawer handler and the back key go
 * through it. The drawer's account entry opens sign-in or the user settings, depending on the
 * stored user.
 */
package com.ixlerio.app.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.google.android.material.navigation.NavigationView;
import com.ixlerio.app.R;
import com.ixlerio.app.module.entry.SettingFragment;
import com.ixlerio.app.module.home.HomePageFragment;
import com.ixlerio.app.module.user.LoginActivity;
import com.ixlerio.app.module.user.UserSettingActivity;

import base.BaseActivity;
import bean.LoginResponse;
import util.PrefsUtils;

/**
 * The main screen: a drawer that switches between the home page (its toolbar is the action bar)
 * and the settings page, and leads to sign-in, or to the profile of the user signed in. Back
 * closes the drawer, the search, the settings page, in that order, before it leaves.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    public HomePageFragment homePageFragment;
    public SettingFragment settingFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        navigationView.setNavigationItemSelectedListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // Looks the fragments up by tag first, so after the activity is recreated the ones the
        // fragment manager restored are reused instead of new copies being stacked over them.
        homePageFragment = (HomePageFragment) fm.findFragmentByTag("home");
        settingFragment = (SettingFragment) fm.findFragmentByTag("setting");
        // Both fragments are always added in one transaction, so checking the home one alone is
        // enough.
        if (homePageFragment == null) {
            homePageFragment = new HomePageFragment();
            settingFragment = new SettingFragment();
            // commitNow runs the transaction at once, so both fields point at attached fragments
            // before anything uses them; settings starts hidden.
            fm.beginTransaction().add(R.id.main_container, homePageFragment, "home")
                    .add(R.id.main_container, settingFragment, "setting").hide(settingFragment).commitNow();
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    // Shows one page and hides the other.
    public void showPage(Fragment page) {
        // Any page other than the home fragment is taken as settings, so the one to hide is then
        // home.
        Fragment other = page == homePageFragment ? settingFragment : homePageFragment;
        getSupportFragmentManager().beginTransaction().hide(other).show(page).commitNow();
        navigationView.setCheckedItem(page == homePageFragment ? R.id.drawer_home : R.id.drawer_settings);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.drawer_home) {
            showPage(homePageFragment);
        } else if (id == R.id.drawer_settings) {
            showPage(settingFragment);
        } else if (id == R.id.drawer_account) {
            LoginResponse.UserInfo user = (LoginResponse.UserInfo) PrefsUtils.getUserInfo();
            if (user == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, UserSettingActivity.class).putExtra("login_bean", user));
            }
            // Returning false leaves the checked item on the current page, since this entry opens
            // another screen rather than a page.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!homePageFragment.isHidden() && homePageFragment.isSearchOpen()) {
            homePageFragment.closeSearch();
        } else if (!settingFragment.isHidden()) {
            showPage(homePageFragment);
        } else {
            super.onBackPressed();
        }
    }
}
