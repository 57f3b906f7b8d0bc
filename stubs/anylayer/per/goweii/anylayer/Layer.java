/*
 * Stand-in for AnyLayer (com.github.goweii:AnyLayer), which the registry does not serve: the base of
 * a layer shown over the current screen, with show/dismiss and dismiss listeners.
 */
package per.goweii.anylayer;

import java.util.ArrayList;
import java.util.List;

public abstract class Layer {

    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public abstract void show();

    public Layer onDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
        return this;
    }

    protected void notifyDismissing() {
        for (OnDismissListener l : new ArrayList<>(dismissListeners)) {
            l.onDismissing(this);
        }
    }

    protected void notifyDismissed() {
        for (OnDismissListener l : new ArrayList<>(dismissListeners)) {
            l.onDismissed(this);
        }
    }

    public interface OnDismissListener {
        void onDismissing(Layer layer);

        void onDismissed(Layer layer);
    }
}
