/*
 * Works like BaseFragment, but has one required layout hook and two load hooks: initData after
 * each binding of the views, and queryNodes each time the page turns visible. Both load hooks do
 * nothing unless a page overrides them.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * A page that loads lazily: {@link #initData()} runs once its views are bound, and
 * {@link #queryNodes()} again whenever the page is shown ({@code isVisibleToUser}); the page itself
 * decides with {@code isPrepared} whether there is anything to load.
 */
public abstract class RxLazyFragment extends RxFragment {
    public boolean isPrepared;
    public boolean isVisibleToUser;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The hint is copied here too, for a page that is already shown when its view is made.
        isVisibleToUser = getUserVisibleHint();
        // initData runs every time the view is created, so a page whose view is rebuilt runs it
        // again.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisibleToUser = visible;
        if (visible) {
            // Each switch to visible calls queryNodes again, even before the view exists; a page
            // guards against that with isPrepared and isVisibleToUser.
            queryNodes();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Must return a real layout, because there is no fallback hook.
     */
    public abstract int getLayoutId();

    public void initData() {
    }

    public void queryNodes() {
    }
}
