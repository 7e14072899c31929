/*
 * Orders chat friends by firstLetter with "@" first, "#" last and other letters in
 * String.compareTo order.
 */
package com.business.utils;

import com.business.model.ChatFriendsModel;

import java.util.Comparator;

/**
 * 字母排序规则
 * 
 * 
 */
public class PinyinComparator implements Comparator<ChatFriendsModel> {

	@Override
	public int compare(ChatFriendsModel o1, ChatFriendsModel o2) {
		// Checked first so two "@" or two "#" entries tie instead of returning -1.
		if (o1.firstLetter.equals(o2.firstLetter)) {
			return 0;
		} else if (o1.firstLetter.equals("@") || o2.firstLetter.equals("#")) {
			return -1;
		} else if (o1.firstLetter.equals("#") || o2.firstLetter.equals("@")) {
			return 1;
		} else {
			return o1.firstLetter.compareTo(o2.firstLetter);
			// 按照首字母排序
		}
	}

}
