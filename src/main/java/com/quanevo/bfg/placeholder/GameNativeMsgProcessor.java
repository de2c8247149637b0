package com.quanevo.bfg.placeholder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages from Java to the native game. Java pushes them from any thread; the game takes them
 * from the queue, in order, on its own thread.
 */
public class GameNativeMsgProcessor {
    /** Unlock state changed; argument: the GameUnlockState value. */
    public static final int MSG_UNLOCK_STATE = 1000;
    /** Back was pressed; the game asks whether to quit. */
    public static final int MSG_QUIT_REQUEST = 1001;
    /** Product info; arguments: the product id and its JSON. */
    public static final int MSG_PRODUCT_INFO = 5000;
    /** Purchase result; arguments: the IAPPurchaseState code and the product or transaction id. */
    public static final int MSG_PURCHASE_RESULT = 6000;
    /** An ad was closed; arguments: 1 if it was watched (a rewarded video: the reward earned), else 0, and the ad unit id. */
    public static final int MSG_ADS_RESULT = 7000;

    public static class GameNativeMsg {
        public final int m_nId;
        public final String[] m_Args;

        GameNativeMsg(int nId, String[] args) {
            m_nId = nId;
            m_Args = args;
        }
    }

    /**
     * The purchase states the game reads in message 6000. States 0 to 8 are Play Billing's own
     * response codes, kept as they are (0 OK, 1 user cancelled, 2 service unavailable, 3 billing
     * unavailable, 4 item unavailable, 5 developer error, 6 error, 7 item already owned, 8 item not
     * owned); 10 is a payment made through YooKassa; 11 is an error. Every other store code (the
     * negative ones of a lost or timed-out service, 12 for a network error) becomes 11.
     */
    public static class IAPPurchaseState {
        public static int FromInAppBillingResponceCodeToAPPurchaseState(int nResponseCode) {
            return nResponseCode >= 0 && nResponseCode <= 8 ? nResponseCode : 11;
        }
    }

    private final ConcurrentLinkedQueue<GameNativeMsg> m_Messages = new ConcurrentLinkedQueue<>();

    public void pushMessage(int nId, String... args) {
        m_Messages.add(new GameNativeMsg(nId, args));
    }

    /**
     * Called by the native game; returns null when no message is waiting.
     */
    public GameNativeMsg popMessage() {
        return m_Messages.poll();
    }
}
