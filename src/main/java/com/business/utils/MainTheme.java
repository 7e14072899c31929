package com.business.utils;

public enum MainTheme {

	theme1(0), theme2(1), theme3(2), theme4(3), theme5(4), theme6(5);

	public int number;

	/**
	 * Unknown numbers, such as -1 or 6, fall back to theme1 instead of throwing.
	 */
	public static MainTheme fromFlag(int num) {
		for (MainTheme value : MainTheme.values()) {
			if (num == value.number) {
				return value;
			}
		}
		// Default to theme1.
		return theme1;
	}

	/**
	 * @param num
	 *            used to identify this theme.
	 */
	private MainTheme(int num) {
		this.number = num;
	}

}
