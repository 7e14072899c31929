/*
 * Renders a section header that shows a contact group's first letter; it installs no listeners and
 * ignores the position.
 */
package com.business.adapterItem;

import android.view.View;
import android.widget.TextView;

import com.business.model.ChatFriendsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;

public class FriendsListLetterItem implements AdapterItem<ChatFriendsModel> {
	/*
	 *  显示名称的首字母
	 */
	private TextView showLetter;
	
	
	private String letter;

	@Override
	public int getLayoutResId() {
		return R.layout.fg_chat_friends_letter_item;
	}

	@Override
	public void bindViews(View root) {
		showLetter = (TextView) root.findViewById(R.id.fg_chat_friend_letter_tv);
	}

	@Override
	public void setViews() {
		
	}

	@Override
	public void handleData(ChatFriendsModel t, int position) {
		letter = t.firstLetter;
		// A null letter leaves the header's previous text unchanged.
		if(letter != null){
			showLetter.setText(letter);
		}
		
	}

}
