// Stand-in for the support library's FragmentManager (android.support.v4.app): a() begins a
// transaction over the platform android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public aw a() {
        return new aw(manager.beginTransaction());
    }
}
