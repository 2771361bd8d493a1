package androidx.constraintlayout.core.state;

import java.util.List;

import plugin.PluginEntry;

import rx.functions.Action1;

/**
 * An action its caller numbers. 6: a tap in the plugin manager (target the list of PluginEntry,
 * value the tapped position) turns that plugin on or off.
 */
public final class a_2 implements Action1<Object> {
    public final Object target;
    public final int action;

    public a_2(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object value) {
        switch (action) {
            case 6:
                PluginEntry plugin = ((List<PluginEntry>) target).get((Integer) value);
                plugin.status = !plugin.status;
                break;
        }
    }
}
