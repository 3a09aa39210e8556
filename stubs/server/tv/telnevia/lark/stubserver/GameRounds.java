// Stand-in for the rounds of the game's socket server, written for this project from the app's socket client (the
// game's server is not rebuilt): it plays the questions of a started GameSocket room with its players and bots.
package tv.telnevia.lark.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A game of QUESTIONS songs. The start (6) lists them with their clips, then the lives and scores
 * (40). A player's round start (30) opens the question: in a snatch room (type 0) snatching opens
 * (33); in a segue room (type 1) the seats are asked in turn whether they take the song (31), and a
 * no (32, can 0) or silence opens snatching to the others. The first snatch (34), or a bot's after
 * BOT_SNATCH_MS, wins: the hand (38) and the singer (35). The singer's score (36), or a bot's song,
 * gives the result (37) and the ranking (40); in a snatch room a failed song costs a life, and no
 * life left puts the player out. After the last question comes the result (25), and each player's
 * record (user-record) gains the game. Every method runs holding the GameSocket.
 */
final class GameRounds {
    static final int QUESTIONS = 3, LIVES = 3;
    static final long BOT_SNATCH_MS = 6000, BOT_SING_MS = 5000, ASK_MS = 10000, SING_MS = 30000;
    private static final int WAITING = 0, ASKING = 1, SNATCHING = 2, SINGING = 3;

    private final GameSocket socket;
    private final StubServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "game-rounds");
        t.setDaemon(true);
        return t;
    });
    private final Map<GameSocket.Room, Game> games = new HashMap<>();

    private static final class Player {
        int hp = LIVES, score, robTimes;
    }

    private static final class Game {
        final List<SongClips.Song> songs = new ArrayList<>();
        final Map<Integer, Player> players = new HashMap<>(); // seat -> player
        final Set<Integer> givenUp = new HashSet<>();
        int question, state, seat, turn;
        ScheduledFuture<?> pending;
    }

    GameRounds(GameSocket socket, StubServer server) {
        this.socket = socket;
        this.server = server;
    }

    /** Sends the start (6) with the songs, and the first ranking (40). */
    void start(GameSocket.Room room, int fightId) {
        Game g = new Game();
        games.put(room, g);
        JsonArray list = new JsonArray();
        for (int i = 0; i < QUESTIONS; i++) {
            SongClips.Song s = SongClips.SONGS.get((fightId + i) % SongClips.SONGS.size());
            g.songs.add(s);
            JsonObject card = new JsonObject();
            card.addProperty("scid", s.id);
            card.addProperty("name", s.name);
            card.addProperty("singer", s.singer);
            card.addProperty("last_lrc", s.lyric);
            card.addProperty("next_lrc", s.nextLyric);
            GameSocket.Seat uploader = room.seats.get(i % room.seats.size());
            JsonObject ls = new JsonObject();
            ls.addProperty("lsid", s.id);
            ls.addProperty("audio_url", server.staticUrl("audio/" + s.id + ".wav"));
            ls.addProperty("audio_time", SongClips.pcm(s).length / 2 / SongClips.RATE);
            ls.addProperty("uid", Integer.parseInt(uploader.uid));
            ls.addProperty("nick", uploader.nick);
            ls.addProperty("photo_url", uploader.photo_url);
            JsonObject q = new JsonObject();
            q.add("card", card);
            q.add("ls_info", ls);
            list.add(q);
        }
        for (GameSocket.Seat s : room.seats) {
            g.players.put(s.seat_num, new Player());
        }
        JsonObject start = new JsonObject();
        start.addProperty("fight_id", fightId);
        start.add("question_list", list);
        socket.sendAll(room, 6, start);
        sendRanking(room, g);
    }

    /** A client frame of the rounds. */
    void handle(GameSocket.Room room, GameSocket.Seat from, int msgId, JsonObject data) {
        Game g = games.get(room);
        if (g == null) {
            return;
        }
        switch (msgId) {
            case 30:
                int q = data.has("question_id") ? data.get("question_id").getAsInt() : 0;
                if (g.state == WAITING && q == g.question + 1 && q <= g.songs.size()) {
                    g.question = q;
                    g.givenUp.clear();
                    if (room.type == 1) {
                        ask(room, g);
                    } else {
                        openSnatch(room, g);
                    }
                }
                break;
            case 32:
                if (g.state == ASKING && g.seat == from.seat_num) {
                    answer(room, g, data.has("can") && data.get("can").getAsInt() == 1);
                }
                break;
            case 34:
                if (g.state == SNATCHING && mayPlay(room, g, from.seat_num)) {
                    sing(room, g, from.seat_num);
                }
                break;
            case 36:
                if (g.state == SINGING && g.seat == from.seat_num) {
                    sung(room, g, data.has("score") ? data.get("score").getAsInt() : 0);
                }
                break;
        }
    }

    private boolean mayPlay(GameSocket.Room room, Game g, int seat) {
        return !g.givenUp.contains(seat) && !(room.type == 0 && g.players.get(seat).hp <= 0);
    }

    private GameSocket.Seat seat(GameSocket.Room room, int seatNum) {
        return room.seats.get(seatNum - 1);
    }

    /** Segue room: the next seat in turn is asked; a bot takes the song a second later. */
    private void ask(GameSocket.Room room, Game g) {
        g.state = ASKING;
        g.seat = room.seats.get(g.turn++ % room.seats.size()).seat_num;
        JsonObject ask = new JsonObject();
        ask.addProperty("question_id", g.question);
        ask.addProperty("seat_num", g.seat);
        socket.sendAll(room, 31, ask);
        boolean bot = seat(room, g.seat).conn == null;
        later(room, g, bot ? 1000 : ASK_MS, () -> answer(room, g, bot));
    }

    private void answer(GameSocket.Room room, Game g, boolean can) {
        if (can) {
            sing(room, g, g.seat);
        } else {
            g.givenUp.add(g.seat);
            openSnatch(room, g);
        }
    }

    /** Snatching opens; without a player's snatch, the first bot that may play snatches. */
    private void openSnatch(GameSocket.Room room, Game g) {
        g.state = SNATCHING;
        JsonObject open = new JsonObject();
        open.addProperty("question_id", g.question);
        socket.sendAll(room, 33, open);
        later(room, g, BOT_SNATCH_MS, () -> {
            for (GameSocket.Seat s : room.seats) {
                if (s.conn == null && mayPlay(room, g, s.seat_num)) {
                    sing(room, g, s.seat_num);
                    return;
                }
            }
            g.seat = 0;
            sung(room, g, 0);
        });
    }

    /** The seat sings; a bot's song succeeds on even questions, a player has SING_MS to send a score. */
    private void sing(GameSocket.Room room, Game g, int seatNum) {
        g.state = SINGING;
        g.seat = seatNum;
        g.players.get(seatNum).robTimes++;
        JsonObject seat = new JsonObject();
        seat.addProperty("seat_num", seatNum);
        socket.sendAll(room, 38, seat.deepCopy());
        seat.addProperty("question_id", g.question);
        socket.sendAll(room, 35, seat);
        boolean bot = seat(room, seatNum).conn == null;
        later(room, g, bot ? BOT_SING_MS : SING_MS, () -> sung(room, g, bot ? 1 - g.question % 2 : 0));
    }

    /** The result of the question (seat 0: nobody sang), the ranking, and after the last question the game's result. */
    private void sung(GameSocket.Room room, Game g, int score) {
        if (g.pending != null) {
            g.pending.cancel(false);
        }
        g.state = WAITING;
        int out = 0;
        if (g.seat > 0) {
            Player p = g.players.get(g.seat);
            if (score > 0) {
                p.score++;
            } else if (room.type == 0 && --p.hp <= 0) {
                out = 1;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("question_id", g.question);
        result.addProperty("seat_num", g.seat);
        result.addProperty("score", score > 0 ? 1 : 0);
        result.addProperty("out", out);
        socket.sendAll(room, 37, result);
        sendRanking(room, g);
        if (g.question >= g.songs.size()) {
            finish(room, g);
        }
    }

    private void sendRanking(GameSocket.Room room, Game g) {
        JsonArray rank = new JsonArray();
        for (GameSocket.Seat s : room.seats) {
            Player p = g.players.get(s.seat_num);
            JsonObject u = user(s);
            u.addProperty("seat_num", s.seat_num);
            u.addProperty("sex", s.sex);
            u.addProperty("hp", p.hp);
            u.addProperty("score", p.score);
            u.addProperty("out", room.type == 0 && p.hp <= 0 ? 1 : 0);
            rank.add(u);
        }
        JsonObject ranking = new JsonObject();
        ranking.addProperty("room_id", room.id);
        ranking.addProperty("current_question", g.question);
        ranking.addProperty("stage", 3);
        ranking.add("rank", rank);
        socket.sendAll(room, 40, ranking);
    }

    /** The players by songs sung, then by fewer snatches; equal ones share a rank. */
    private void finish(GameSocket.Room room, Game g) {
        games.remove(room);
        List<GameSocket.Seat> order = new ArrayList<>(room.seats);
        order.sort((a, b) -> compare(g.players.get(a.seat_num), g.players.get(b.seat_num)));
        JsonArray rank = new JsonArray();
        int place = 0;
        for (int i = 0; i < order.size(); i++) {
            Player p = g.players.get(order.get(i).seat_num);
            if (i == 0 || compare(g.players.get(order.get(i - 1).seat_num), p) != 0) {
                place = i + 1;
            }
            // recorded off the GameSocket's lock: StubServer takes its own first
            int uid = Integer.parseInt(order.get(i).uid), at = place, snatches = p.robTimes, songs = p.score;
            timer.execute(() -> server.recordGame(uid, at, snatches, songs));
            JsonObject u = user(order.get(i));
            u.addProperty("rank", place);
            u.addProperty("rob_times", p.robTimes);
            u.addProperty("score", p.score);
            rank.add(u);
        }
        JsonObject over = new JsonObject();
        over.add("rank", rank);
        socket.sendAll(room, 25, over);
    }

    private static int compare(Player a, Player b) {
        return a.score != b.score ? b.score - a.score : a.robTimes - b.robTimes;
    }

    private static JsonObject user(GameSocket.Seat s) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", s.uid);
        u.addProperty("nick", s.nick);
        u.addProperty("photo_url", s.photo_url);
        return u;
    }

    /** Runs the step after delayMs, holding the GameSocket, unless another step came first. */
    private void later(GameSocket.Room room, Game g, long delayMs, Runnable step) {
        if (g.pending != null) {
            g.pending.cancel(false);
        }
        int state = g.state, question = g.question;
        g.pending = timer.schedule(() -> {
            synchronized (socket) {
                if (games.get(room) == g && g.state == state && g.question == question) {
                    step.run();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
