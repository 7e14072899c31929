// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): chat rooms in
// ChatService. Joining ends on a background thread; the room's latest messages then reach the
// message listeners on the main thread.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoomManager {

    /** How many of a room's latest messages a joining member receives. */
    private static final int HISTORY_ON_JOIN = 10;

    /**
     * A room holds only the users logged in, and on this device that is one user: no other
     * member's joining, leaving or removal ever happens to tell. So nothing is kept.
     */
    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMChatRoom room = null;
                HyphenateException failure = null;
                synchronized (ChatService.LOCK) {
                    try {
                        room = join(roomId);
                    } catch (HyphenateException e) {
                        failure = e;
                    }
                }
                if (failure == null) {
                    callback.onSuccess(room);
                } else {
                    callback.onError(failure.getErrorCode(), failure.getMessage());
                }
            }
        }).start();
    }

    private static EMChatRoom join(String roomId) throws HyphenateException {
        String me = ChatService.me().name;
        EMChatRoom room = ChatService.rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom();
            ChatService.rooms.put(roomId, room);
        }
        room.members.add(me);
        List<EMMessage> latest = new ArrayList<EMMessage>();
        int size = room.history.size();
        for (EMMessage message : room.history.subList(Math.max(0, size - HISTORY_ON_JOIN), size)) {
            latest.add(message.copy());
        }
        if (!latest.isEmpty()) {
            ChatService.onMain(new EMChatManager.Received(latest));
        }
        return room;
    }

    public void leaveChatRoom(String roomId) {
        synchronized (ChatService.LOCK) {
            EMChatRoom room = ChatService.rooms.get(roomId);
            if (room != null) {
                room.members.remove(ChatService.current);
            }
        }
    }
}
