/*
 * Lifecycle states of a session connection, read by the checks in NXPSessionUtil.
 */
package kr.co.callalin.mdev.network.session.internal;

public enum NXPReadyState
{
	NOT_YET_CONNECTED,
	CONNECTING,
	CONNECTED,
	DISCONNECTING,
	DISCONNECTED,
}
