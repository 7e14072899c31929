/*
 * Mutable record for one APK file: its name, size and URL plus the flags isCheck, isDownEnd and
 * isCheckMode, each with a plain getter and setter.
 */
package com.business.model;

public class UselessApkInfo {

	private String apkFileName;
	private long apkFileSize;
	private String apkFileUrl;
	private boolean isCheck;
	private boolean isDownEnd;
	private boolean isCheckMode;

	/**
	 * The download flag comes first in the argument list; isCheck and isCheckMode start false
	 * until their setters are called.
	 */
	public UselessApkInfo(boolean isDownEnd, String apkFileName,
						  long apkFileSize, String apkFileUrl) {
		this.isDownEnd = isDownEnd;
		this.apkFileName = apkFileName;
		this.apkFileSize = apkFileSize;
		this.apkFileUrl = apkFileUrl;
	}

	public String getApkFileName() {
		return apkFileName;
	}

	public void setApkFileName(String apkFileName) {
		this.apkFileName = apkFileName;
	}

	public long getApkFileSize() {
		return apkFileSize;
	}

	public void setApkFileSize(long apkFileSize) {
		this.apkFileSize = apkFileSize;
	}

	public String getApkFileUrl() {
		return apkFileUrl;
	}

	public void setApkFileUrl(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean isDownEnd() {
		return isDownEnd;
	}

	public void setDownEnd(boolean isDownEnd) {
		this.isDownEnd = isDownEnd;
	}

	public boolean isCheckMode() {
		return isCheckMode;
	}

	public void setCheckMode(boolean isCheckMode) {
		this.isCheckMode = isCheckMode;
	}
}
