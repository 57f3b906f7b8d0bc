/*
 * Single no-argument action that RequestAction.handle receives so the handler can run it.
 */
package permission;

public interface Executable {
    void execute();
}
