/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which the registry does not serve,
 * under the names its callers use: the answer for one requested permission.
 */
package rxpermissions;

public class PermissionResult {

    public final String name;
    public final boolean granted;
    /** Denied and the system will not ask again (no rationale is to be shown). */
    public final boolean neverAskAgain;

    public PermissionResult(String name, boolean granted, boolean neverAskAgain) {
        this.name = name;
        this.granted = granted;
        this.neverAskAgain = neverAskAgain;
    }

    @Override
    public String toString() {
        return "PermissionResult{name='" + name + "', granted=" + granted + ", neverAskAgain=" + neverAskAgain + '}';
    }
}
