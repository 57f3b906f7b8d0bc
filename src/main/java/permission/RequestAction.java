/*
 * Handler that receives a context, a value of type T and an Executable to run.
 */
package permission;

import android.content.Context;

public interface RequestAction<T> {
    void handle(Context context, T rationale, Executable executable);
}
