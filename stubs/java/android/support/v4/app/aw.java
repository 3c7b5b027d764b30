// Stand-in for android.support.v4.app.aw, the support library's FragmentTransaction (obfuscated
// name), over the platform android.app.FragmentTransaction.
package android.support.v4.app;

public class aw {
    private final android.app.FragmentTransaction transaction;

    aw(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(containerViewId, fragment) */
    public aw a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace(containerViewId, fragment) */
    public aw b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** remove(fragment) */
    public aw a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** hide(fragment) */
    public aw b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show(fragment) */
    public aw c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit() */
    public int b() {
        return transaction.commit();
    }
}
