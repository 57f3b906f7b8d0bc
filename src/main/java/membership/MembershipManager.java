package membership;

import com.mivivel.voice.net.NetWork;

import account.AccountStore;

/**
 * The user's membership as the app reads it: VIP comes from the saved user (AccountStore), which
 * the server's /User/info fills; refresh asks the server again after a purchase.
 */
public class MembershipManager {

    private static final MembershipManager INSTANCE = new MembershipManager();

    /** The ad setting the server's config sends (0 when none). */
    private int adConfig;

    public static MembershipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return AccountStore.isVip();
    }

    public boolean isActive() {
        return isVip();
    }

    public boolean isNonMember() {
        return !isVip();
    }

    public boolean needVip() {
        return !isVip();
    }

    public boolean canShowDiscount() {
        return !isVip();
    }

    /** The guide pages (pay-ahead or welcome) are shown to users who are not members. */
    public boolean shouldShowGuide() {
        return !isVip();
    }

    /** Reloads the user from the server, so a finished purchase shows as VIP. */
    public void refresh() {
        NetWork.requestUserInfo(null);
    }

    public void reset() {
        refresh();
    }

    public void setAdConfig(int adConfig) {
        this.adConfig = adConfig;
    }
}
