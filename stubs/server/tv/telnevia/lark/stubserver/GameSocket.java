// Stand-in for the game's socket server, written for this project from the app's socket client: a plain room host on
// Java-WebSocket's server that lets the room's code run (the game's server is not rebuilt). StubServer starts it.
package tv.telnevia.lark.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Frames both ways are {"msg_id":N,"msg_data":{...}}; every frame sent carries a "seq" in msg_data, counted per
 * connection. A room made by matchingStart has SEATS seats. Joining (1) answers the login result (2), seats the user,
 * sends the seats (3), after matchingTime fills the empty seats with ready bots (StubServer users) and sends the seats
 * again; once every seat is ready (39) the game starts (6) and GameRounds plays it. A ping (4) gets a heartbeat (5).
 * A transmission (8) goes to the room's other players as 10 and is acknowledged (23) with its seq_c. Leaving (13)
 * frees the seat. To answer another client msg id, add a case to handle().
 */
public class GameSocket extends WebSocketServer {
    static final int SEATS = 6;

    /** Sent as game.model.GamingUserInfo; uid "" is an empty seat. */
    static final class Seat {
        String uid = "";
        String nick = "";
        String photo_url = "";
        int seat_num;
        int sex;
        int ready;
        transient WebSocket conn; // the player's socket; null for a bot or a player who dropped

        Seat(int seatNum) {
            seat_num = seatNum;
        }
    }

    static final class Room {
        final String id;
        final int type, tag;
        final List<Seat> seats = new ArrayList<>();
        boolean started;

        Room(String id, int type, int tag) {
            this.id = id;
            this.type = type;
            this.tag = tag;
            for (int i = 1; i <= SEATS; i++) {
                seats.add(new Seat(i));
            }
        }
    }

    private final StubServer server;
    private final Gson gson = new Gson();
    private final GameRounds rounds;
    private final CountDownLatch listening = new CountDownLatch(1);
    private final Timer timer = new Timer("game-socket-matching", true);
    /** How long a room waits for other players before it seats bots, in ms. */
    public volatile long matchingTime = 0;

    // state, guarded by this
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<WebSocket, Room> roomOf = new HashMap<>();
    private final Map<WebSocket, Integer> seqs = new HashMap<>();
    private final List<JsonObject> received = new ArrayList<>();
    private int nextRoom = 1, nextFight = 1;

    GameSocket(StubServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        this.rounds = new GameRounds(this, server);
    }

    /** Starts listening on a free port and returns once it does. */
    void open() throws InterruptedException {
        start();
        listening.await();
    }

    /** The address that matchingStart hands out. */
    public String addr() {
        return "ws://127.0.0.1:" + getPort();
    }

    synchronized String newRoom(int type, int tag) {
        Room room = new Room("room" + nextRoom++, type, tag);
        rooms.put(room.id, room);
        return room.id;
    }

    /** Every frame the clients sent, oldest first. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void onStart() {
        listening.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
        int msgId = frame.get("msg_id").getAsInt();
        JsonObject data = frame.has("msg_data") ? frame.getAsJsonObject("msg_data") : new JsonObject();
        // Looked up before taking this lock: StubServer calls newRoom while holding its own.
        StubServer.User user = msgId == 1 ? server.userByToken(str(data, "token")) : null;
        synchronized (this) {
            received.add(frame);
            handle(conn, msgId, data, user);
        }
    }

    /** One client frame. */
    private void handle(WebSocket conn, int msgId, JsonObject data, StubServer.User user) {
        switch (msgId) {
            case 1:
                join(conn, data, user);
                break;
            case 4:
                send(conn, 5, new JsonObject());
                break;
            case 8:
                transmit(conn, data);
                break;
            case 13:
                leave(conn);
                break;
            case 39:
                ready(conn);
                break;
            default: // 21 acknowledges a frame: nothing to answer
                Room room = roomOf.get(conn);
                if (room != null) {
                    for (Seat s : room.seats) {
                        if (s.conn == conn) {
                            rounds.handle(room, s, msgId, data);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // A dropped player keeps the seat and may join again after reconnecting.
        Room room = roomOf.remove(conn);
        seqs.remove(conn);
        if (room != null) {
            for (Seat s : room.seats) {
                if (s.conn == conn) {
                    s.conn = null;
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private void join(WebSocket conn, JsonObject data, StubServer.User user) {
        Room room = rooms.get(str(data, "room_id"));
        if (user == null || room == null) {
            send(conn, 2, result(1, user == null ? "登录已失效，请重新登录" : "房间已解散"));
            return;
        }
        String uid = String.valueOf(user.uid);
        Seat seat = seatOf(room, uid);
        if (seat == null) {
            seat = room.started ? null : seatOf(room, "");
            if (seat == null) {
                send(conn, 2, result(2, "房间已满"));
                return;
            }
            seat.uid = uid;
            seat.nick = user.nick;
            seat.photo_url = user.photo_url;
            seat.sex = user.sex;
            seat.ready = 0;
        }
        seat.conn = conn;
        roomOf.put(conn, room);
        send(conn, 2, result(0, ""));
        sendSeats(room);
        if (seatOf(room, "") != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Made before this socket's lock is taken, as StubServer's lock comes first.
                    List<StubServer.User> bots = new ArrayList<>();
                    for (int i = 1; i < SEATS; i++) {
                        bots.add(server.addBot());
                    }
                    seatBots(room, bots);
                }
            }, matchingTime);
        }
    }

    private synchronized void seatBots(Room room, List<StubServer.User> bots) {
        if (rooms.get(room.id) == room && seatOf(room, "") != null) {
            for (Seat s : room.seats) {
                if (s.uid.isEmpty()) {
                    StubServer.User bot = bots.remove(0);
                    s.uid = String.valueOf(bot.uid);
                    s.nick = bot.nick;
                    s.photo_url = bot.photo_url;
                    s.sex = bot.sex;
                    s.ready = 1;
                }
            }
            sendSeats(room);
        }
    }

    private void ready(WebSocket conn) {
        Room room = roomOf.get(conn);
        if (room == null) {
            return;
        }
        for (Seat s : room.seats) {
            if (s.conn == conn) {
                s.ready = 1;
            }
        }
        sendSeats(room);
        for (Seat s : room.seats) {
            if (s.uid.isEmpty() || s.ready == 0) {
                return;
            }
        }
        if (!room.started) {
            room.started = true;
            rounds.start(room, nextFight++);
        }
    }

    private void transmit(WebSocket conn, JsonObject data) {
        Room room = roomOf.get(conn);
        if (room != null) {
            JsonObject pass = new JsonObject();
            pass.add("msg", data.get("msg"));
            for (Seat s : room.seats) {
                if (s.conn != null && s.conn != conn) {
                    send(s.conn, 10, pass.deepCopy());
                }
            }
        }
        JsonObject ack = new JsonObject();
        ack.add("seq_c", data.get("seq_c"));
        send(conn, 23, ack);
    }

    private void leave(WebSocket conn) {
        Room room = roomOf.remove(conn);
        if (room == null) {
            return;
        }
        boolean playersLeft = false;
        for (int i = 0; i < room.seats.size(); i++) {
            Seat s = room.seats.get(i);
            if (s.conn == conn) {
                room.seats.set(i, new Seat(s.seat_num));
            } else if (s.conn != null) {
                playersLeft = true;
            }
        }
        if (playersLeft) {
            sendSeats(room);
        } else {
            rooms.remove(room.id);
        }
    }

    private Seat seatOf(Room room, String uid) {
        for (Seat s : room.seats) {
            if (s.uid.equals(uid)) {
                return s;
            }
        }
        return null;
    }

    private void sendSeats(Room room) {
        JsonObject seats = new JsonObject();
        seats.addProperty("room_id", room.id);
        seats.add("seats", gson.toJsonTree(room.seats));
        sendAll(room, 3, seats);
    }

    void sendAll(Room room, int msgId, JsonObject data) {
        for (Seat s : room.seats) {
            if (s.conn != null) {
                send(s.conn, msgId, data.deepCopy());
            }
        }
    }

    void send(WebSocket conn, int msgId, JsonObject data) {
        int seq = seqs.merge(conn, 1, Integer::sum);
        data.addProperty("seq", seq);
        JsonObject frame = new JsonObject();
        frame.addProperty("msg_id", msgId);
        frame.add("msg_data", data);
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
