/*
 * Defines three integer message-type codes, spaced a hundred apart.
 */
package com.jalrarex.trafficSpotHK.common;

public class MessageSystem {
    public static final int MSG_TYPE_FACEBOOK = 100;
    public static final int MSG_TYPE_DATALOADER = 200;
    public static final int MSG_TYPE_NEWSLOADER = 300;
}
