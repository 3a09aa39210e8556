/*
 * Holds the seat list of a game room from JSON and derives room state from it. markRelation marks
 * which seat belongs to the current user and computes the seat number, the full and all-ready
 * flags and the ready count, which the getters then return. isMe and updateUserState address seats
 * by a 1-based seat number.
 */
package tv.telnevia.lark.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomUsersInfo {
    private int seq;
    @SerializedName("room_id")
    private String roomId;
    /**
     * A null entry, or one with an empty uid, counts as an empty seat.
     */
    private List<GamingUserInfo> seats;
    private boolean isFull = false;
    private boolean isAllReady = false;
    private int mySeatNum = 0;
    private int readyNum = 0;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<GamingUserInfo> getSeats() {
        return seats;
    }

    public void setSeats(List<GamingUserInfo> seats) {
        this.seats = seats;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public boolean isAllReady() {
        return isAllReady;
    }

    public void setAllReady(boolean allReady) {
        isAllReady = allReady;
    }

    /**
     * Any empty seat makes the room neither full nor all-ready, whatever the others' ready values.
     */
    public void markRelation(int userId) {
        int size = seats.size();
        boolean needMore = false;
        boolean allReady = false;
        for (int i = 0; i < size; i++) {
            GamingUserInfo ui = seats.get(i);
            if (ui == null
                    || TextUtils.isEmpty(ui.getUid())) {
                needMore = true;
                continue;
            }
            if (ui.getUid().equals(userId + "")) {
                mySeatNum = ui.getSeatNum();
                ui.setSelf(true);
            } else {
                ui.setSelf(false);
            }
            // The local allReady is set when some occupied seat has ready 0, and isAllReady is its
            // negation. Seats [A ready, B not ready] give isFull true and isAllReady false; once
            // B's ready is non-zero, both are true.
            if (ui.getReady() == 0) {
                allReady = true;
            } else {
                readyNum++;
            }
        }
        if (needMore) {
            isAllReady = false;
            isFull = false;
        } else {
            isFull = true;
            isAllReady = !allReady;
        }
    }

    /**
     * A seat number outside 1..size, a null list or a null entry gives false.
     */
    public boolean isMe(int seatNum) {
        if (seatNum > 0
                && seats != null
                && seats.size() >= seatNum) {
            GamingUserInfo ui = seats.get(seatNum - 1);
            if (ui != null) {
                return ui.isSelf();
            }
        }
        return false;
    }

    public int getMySeat() {
        return mySeatNum;
    }

    public int getReadyNum() {
        return readyNum;
    }

    public void updateUserState(int seatNum, int outState) {
        if (seatNum > 0
                && seats != null
                && seats.size() >= seatNum) {
            GamingUserInfo ui = seats.get(seatNum - 1);
            if (ui != null) {
                ui.setOut(outState);
            }
        }
    }
}
