package incendo.utility;

import android.telephony.PhoneStateListener;

import incendo.vectir.network.NetworkClient;

/**
 * Call-state listener a remote profile registers with the TelephonyManager while it is shown.
 * It is told the connection and the profile id of that remote and keeps the last call state
 * reported (TelephonyManager.CALL_STATE_*).
 */
public final class PhoneStateHandler extends PhoneStateListener {
    private NetworkClient connection;
    private String profileId;
    private int callState;

    public final void setConnection(NetworkClient connection) {
        this.connection = connection;
    }

    public final void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public final int getCallState() {
        return callState;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        this.callState = state;
    }
}
