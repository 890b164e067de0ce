/*
 * Empty marker class that carries no data; its type alone is the message.
 */
package com.alviren.yl.event;

public class VpnStopEvent {
}
