/*
 * Holds one running process. The constructor fixes pid, name and uid, and the icon, app name and
 * size are added later through setters for display.
 */
package com.business.model;

import android.graphics.drawable.Drawable;

/**
 * 运行中的进程：进程号、进程名、uid，以及显示用的图标、应用名和内存大小。
 */
public class ProcessInfo {
	private int pid;
	private String processName;
	private int uid;
	private Drawable pIcon;
	private String appName;
	/**
	 * Kept as ready-made display text rather than a byte count, so it cannot be summed or compared
	 * as a number.
	 */
	private String pSize;

	public ProcessInfo(int pid, String processName, int uid) {
		this.pid = pid;
		this.processName = processName;
		this.uid = uid;
	}

	/**
	 * The packages of the process. Only the process name is known here, and a process is named
	 * after its package unless its manifest says otherwise, so that name is the one entry.
	 */
	public String[] getPkgnameList() {
		return new String[]{processName};
	}

	public Drawable getpIcon() {
		return pIcon;
	}

	public void setpIcon(Drawable pIcon) {
		this.pIcon = pIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getpSize() {
		return pSize;
	}

	public void setpSize(String pSize) {
		this.pSize = pSize;
	}
}
