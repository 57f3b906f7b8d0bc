/*
 * Stores the signed-in account in the "acc" preferences file through SessionUtils, with one short
 * key per field, and keeps the whole UserBean separately as an object under USER_DATA through
 * ObjectSpCache. Each getter returns a default (empty string, 0 or true) when its key has never
 * been written. Authorities are read straight from SharedPreferences and kept in a static field
 * after the first successful read. logout blanks the single fields and then asks NetWork for user
 * info with the caller's callback.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.ActionCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ObjectSpCache;
import com.mivivel.voice.utils.SessionUtils;

import java.util.Locale;
import java.util.Set;

public class AccountStore {
    private static final String PREF_ACC = "acc";
    private static final String KEY_UN = "un";
    private static final String KEY_AT = "at";
    private static final String KEY_VIP = "vip";
    private static final String KEY_TY = "ty";
    private static final String KEY_AUA = "aua";
    private static final String KEY_FL = "fl";
    private static final String KEY_ID = "id";

    private static final String KEY_USER_DATA = "USER_DATA";

    /**
     * Stays null until getAuthorities finds a stored set; after that the set is returned without
     * rereading "aua", unless something sets this field back to null.
     */
    public static Set<String> cachedAuthorities;

    public static String getUserName() {
        return SessionUtils.getStringPref(PREF_ACC, KEY_UN, "");
    }

    public static void setUserName(String userName) {
        SessionUtils.putStringPref(PREF_ACC, KEY_UN, userName);
    }

    public static String getAccessToken() {
        return SessionUtils.getStringPref(PREF_ACC, KEY_AT, "");
    }

    public static void setAccessToken(String accessToken) {
        SessionUtils.putStringPref(PREF_ACC, KEY_AT, accessToken);
    }

    public static long getVipExpiry() {
        return SessionUtils.getLongPref(PREF_ACC, KEY_VIP, 0L);
    }

    public static void setVipExpiry(long vipExpiry) {
        SessionUtils.putLongPref(PREF_ACC, KEY_VIP, vipExpiry);
    }

    /**
     * Uses the stored expiry, so a never-set value of 0 is formatted as that timestamp instead of
     * being turned into an empty string.
     */
    public static String getVipExpiryText() {
        return TimeFormatUtils.formatTimestamp(getVipExpiry(), "yyyy-MM-dd HH:mm");
    }

    public static String getUserType() {
        return SessionUtils.getStringPref(PREF_ACC, KEY_TY, "");
    }

    public static void setUserType(String userType) {
        SessionUtils.putStringPref(PREF_ACC, KEY_TY, userType);
    }

    public static Set<String> getAuthorities() {
        if (cachedAuthorities == null) {
            SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(PREF_ACC,
                    Context.MODE_PRIVATE);
            // With no stored set the default is null, so the field stays null and every later call
            // reads the preferences again.
            cachedAuthorities = pref.getStringSet(KEY_AUA, null);
        }
        return cachedAuthorities;
  }

  public static boolean isFirstLaunch() {
    // Defaults to true, so this reports a first launch until clearFirstLaunch has written false.
    return SessionUtils.getBooleanPref(PREF_ACC, KEY_FL, true);
  }

  public static void clearFirstLaunch() {
    SessionUtils.putBooleanPref(PREF_ACC, KEY_FL, false);
  }

  public static boolean isVip() {
    // Reads the cached UserBean, not the vip expiry field, and fetches it twice; a missing bean
    // gives false.
    return getUserBean() != null && getUserBean().getIsVip() == 1;
  }

  public static void logout(ActionCallback callback) {
    // Only these five keys are reset; the USER_DATA object and the authorities are left as they
    // are.
    setAccessToken("");
    setUserName("");
    setUserType("");
    setUserId("");
    setVipExpiry(0L);

    // Called after the fields are blanked, so the request is made with an empty access token.
    NetWork.requestUserInfo(callback);
  }

    public static UserBean getUserBean() {
        return (UserBean) ObjectSpCache.getInstance(PREF_ACC).getObject(KEY_USER_DATA);
    }

    public static void saveUserBean(UserBean userBean) {
        ObjectSpCache.getInstance(PREF_ACC).putObject(KEY_USER_DATA, userBean);
    }
  public static String getUserId() {
    return SessionUtils.getStringPref(PREF_ACC, KEY_ID, "");
  }

  public static void setUserId(String id) {
    SessionUtils.putStringPref(PREF_ACC, KEY_ID, id);
  }

  // Short ids are zero-padded to 8 digits, longer ones cut to 8 characters.
  public static String getFormattedUserId() {
    // An id of up to 8 characters is parsed as a number and padded: "123" gives "00000123". A
    // longer one is cut: "123456789" gives "12345678". A short id that is not all digits makes
    // Long.parseLong throw.
    return getUserId() != null && !getUserId().isEmpty() ? (
            getUserId().length() <= 8 ? (String.format(Locale.UK,
                    "%08d", Long.parseLong(getUserId()))) : getUserId().substring(0, 8)) : "";
  }
}
