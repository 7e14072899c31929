/*
 * Holds grouped int codes and no behaviour: a three-way direction flag, definition levels, two
 * operation kinds and offline download states.
 */
package com.business.db;

public class DBConstants {

    public static final int F_UP_DOWN = 0;
    public static final int F_DOWN = 1;
    public static final int F_UP = 2;

    /**
     * The values do not follow LOW, MID, HIGH order (MID is 0, LOW is 1, HIGH is 3), so compare
     * these codes for equality, not by size.
     */
    public static final int DEFINITION_MID = 0;
    public static final int DEFINITION_LOW  =1;
    public static final int DEFINITION_HIGH =3;

    public static final int OP_NEXTEPISODE = 0;                    //下一集
    public static final int OP_NEXTPAGE = 1;                        //换一批

	//控制下载进程
	public static final int OFFLINE_DOING = 1;
	/**
	 * The codes in use are 1 to 10 and 12 to 14, with 11 unused, so these states are not a
	 * contiguous range and cannot index an array directly.
	 */
	public static final int OFFLINE_WAITING = 2;
	public static final int OFFLINE_PAUSE = 3;
	public static final int OFFLINE_FAIL = 4;
	public static final int OFFLINE_DONE = 5;
	public static final int OFFLINE_PAUSE_NO_NET = 6;
	public static final int OFFLINE_PAUSE_MOBILE_DATA = 7;
	public static final int OFFLINE_PAUSE_NO_MEMORY = 8;
	public static final int OFFLINE_PAUSE_SDCARD_UNAVAILABLE = 9;
	public static final int OFFLINE_PAUSE_SOCKET_TIMEOUT = 10;
	public static final int OFFLINE_PAUSE_CONNECTION_TIMEOUT = 12;
	public static final int OFFLINE_PAUSE_DO_NOT_SOPPORT_DOWNLOAD = 13;
	public static final int OFFLINE_PAUSE_CAN_NOT_CREATE_DIRECTORY = 14;

}
