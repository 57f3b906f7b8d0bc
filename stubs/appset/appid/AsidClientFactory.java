// Stand-in for Google Play services' app set ID (AppSet.getClient(context).getAppSetIdInfo()),
// which the registry does not serve; it keeps the callers' names. The id is an app-scoped random
// id kept in the app's preferences, so it stays the same from one start to the next.
package appid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AsidClientFactory {
    private final Context context;

    private AsidClientFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AsidClientFactory create(Context context) {
        return new AsidClientFactory(context);
    }

    public Task<AsidInfo> fetchAsidInfo() {
        SharedPreferences preferences = context.getSharedPreferences("app_set_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return Tasks.forResult(new AsidInfo(id));
    }
}
