package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * An SNS's connection: its service name and type, isConnect 1 when connected.
 */
public class NXAuthConnectionStatus extends NXClassInfo {
    public String name;
    public int type;
    public int isConnect;
}
