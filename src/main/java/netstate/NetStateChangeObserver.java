package netstate;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Told by NetStateChangeReceiver when the network is lost or changes type.
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetStateChanged(NetworkUtils.NetworkType networkType);
}
