/*
 * Runs one fixed set-up sequence in onCreate for every screen: pick a layout, bind the views, then
 * call the hooks in order. Both layout hooks return 0 by default, so each screen must override one
 * of them.
 */
package base;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * What every screen stands on: the layout from the layout hook, ButterKnife bound to it, then the
 * view, data and toolbar hooks. The screens override these hooks under several names; each name is
 * declared here once and does nothing unless a screen overrides it.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // getLayoutId wins when it is non-zero, otherwise getLayoutResId is used; 0 from both is
        // no layout, and setContentView then fails.
        setContentView(layoutId != 0 ? layoutId : getLayoutResId());
        // Binding has to follow setContentView, because ButterKnife looks the views up in the
        // content that was just set.
        ButterKnife.bind(this);
        // Every hook runs after binding, so the bound views are usable in all of them.
        initViews(savedInstanceState);
        initActivity(savedInstanceState);
        initData(savedInstanceState);
        // A screen that overrides both forms of initData gets both calls, the Bundle form first;
        // the three toolbar names likewise all run, in this order.
        initData();
        initToolbar();
        initToolBar();
        setupToolbar();
    }

    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return 0;
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void initActivity(Bundle savedInstanceState) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void initToolbar() {
    }

    public void initToolBar() {
    }

    public void setupToolbar() {
    }
}
