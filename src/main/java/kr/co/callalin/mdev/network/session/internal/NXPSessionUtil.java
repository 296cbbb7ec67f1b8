/*
 * Static predicates over NXPReadyState that decide whether a connect or a disconnect is allowed,
 * plus a JSON parse helper that returns null instead of throwing.
 */
package kr.co.callalin.mdev.network.session.internal;

import org.json.JSONObject;

public class NXPSessionUtil
{
    public static boolean canConnectable(NXPReadyState readyState)
    {
        return readyState == NXPReadyState.NOT_YET_CONNECTED || readyState == NXPReadyState.DISCONNECTED;
    }

    public static boolean canDisconnectable(NXPReadyState readyState)
    {
        return readyState == NXPReadyState.CONNECTED || readyState == NXPReadyState.CONNECTING;
    }

    public static boolean isConnected(NXPReadyState readyState)
    {
        // CONNECTING counts as connected because this delegates to canDisconnectable, while
        // DISCONNECTING counts as neither connectable nor connected.
        return canDisconnectable(readyState);
    }

    public static boolean canNotConnectable(NXPReadyState readyState)
    {
        return !canConnectable(readyState);
    }

    public static boolean canNotDisconnectable(NXPReadyState readyState)
    {
        return !canDisconnectable(readyState);
    }

    public static boolean isNotConnected(NXPReadyState readyState)
    {
        return !isConnected(readyState);
    }

    public static JSONObject stringToJsonObject(String jsonStr)
    {
        try
        {
            return new JSONObject(jsonStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
