/*
 * Gives every page the same view life: inflate the chosen layout, bind the views, copy the
 * visibility hint, then run initViews and setupViews. When the pager shows the page, loadIfReady
 * runs, and binding is undone when the view goes away. isPrepared is never set in this class; each
 * page sets it itself.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * What every page of the home screen stands on: the layout from the layout hook, ButterKnife bound
 * to it, then the view hooks. A page loads lazily: {@link #loadIfReady()} runs when its views are
 * ready ({@code isPrepared}, set by the page) and it is shown ({@code isVisible}).
 */
public abstract class BaseFragment extends RxFragment {
    public boolean isPrepared;
    public boolean isVisible;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // The view is not attached here, because the fragment manager adds the returned view to
        // the container itself. The layout choice is the same as in BaseActivity, and 0 from both
        // hooks fails to inflate.
        return inflater.inflate(layoutId != 0 ? layoutId : getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The hint may have been set before the view existed, so it is read again here.
        isVisible = getUserVisibleHint();
        initViews();
        setupViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // setUserVisibleHint can be called before onCreateView, so loadIfReady may run before
            // any views are bound; the page's isPrepared tells those cases apart.
            loadIfReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null when no view was ever created, since only onViewCreated sets it.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public Context getAppContext() {
        // requireContext throws while the page is not attached.
        return requireContext().getApplicationContext();
    }

    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return 0;
    }

    public void initViews() {
    }

    public void setupViews() {
    }

    public void loadIfReady() {
    }
}
