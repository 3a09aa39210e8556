// Stand-in for the game's song library and for the ACRCloud humming recognition service, written for this project.
package tv.telnevia.lark.stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The songs that the stand-in game asks, each with a short clip: a tune of four tones, 8 kHz mono
 * 16-bit WAV, served at /static/audio/N.wav. identify() finds which clip a PCM buffer holds by its
 * tune (the pitch of each 100 ms, held for at least two windows), as ACRCloud's identify answers.
 */
final class SongClips {
    static final int RATE = 8000;
    private static final int NOTE_MS = 400;

    static final class Song {
        final int id;
        final String name, singer, lyric, nextLyric;
        final int[] tune; // semitones above 440 Hz

        Song(int id, String name, String singer, String lyric, String nextLyric, int... tune) {
            this.id = id;
            this.name = name;
            this.singer = singer;
            this.lyric = lyric;
            this.nextLyric = nextLyric;
            this.tune = tune;
        }
    }

    static final List<Song> SONGS = List.of(
            new Song(1, "晴天", "云雀乐队", "故事的小黄花,从出生那年就飘着", "童年的荡秋千", 0, 4, 7, 12),
            new Song(2, "海风", "林小北", "海风吹过你的发梢,我在岸边等", "等一艘船靠岸", 12, 7, 4, 0),
            new Song(3, "夜空", "星河", "抬头看夜空,星星一闪一闪", "你在哪一颗", 2, 9, 5, 11),
            new Song(4, "远方", "阿木", "背起行囊走向远方,路还很长", "风会带我回家", 7, 0, 10, 3),
            new Song(5, "小城", "青柠", "小城的雨下个不停,街灯亮起", "我撑伞等你", 5, 12, 2, 8));

    static Song song(int id) {
        for (Song s : SONGS) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The song's clip as 16-bit little-endian PCM. */
    static byte[] pcm(Song song) {
        int perNote = RATE * NOTE_MS / 1000;
        byte[] out = new byte[song.tune.length * perNote * 2];
        for (int n = 0; n < song.tune.length; n++) {
            double freq = 440 * Math.pow(2, song.tune[n] / 12.0);
            for (int i = 0; i < perNote; i++) {
                int v = (int) (8000 * Math.sin(2 * Math.PI * freq * i / RATE));
                int at = (n * perNote + i) * 2;
                out[at] = (byte) v;
                out[at + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }

    static byte[] wav(Song song) {
        byte[] pcm = pcm(song);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + pcm.length, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, RATE, 4);
        le(out, RATE * 2, 4);   // bytes per second
        le(out, 2, 2);          // block align
        le(out, 16, 2);         // bits
        out.writeBytes("data".getBytes());
        le(out, pcm.length, 4);
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }

    /** ACRCloud's answer for a 16-bit PCM buffer: the songs whose tune it holds, or no result. */
    static String identify(byte[] pcm, int rate, int channels) {
        List<Integer> heard = tune(pcm, rate, Math.max(1, channels));
        StringBuilder found = new StringBuilder();
        for (Song s : SONGS) {
            if (Collections.indexOfSubList(heard, toList(s.tune)) >= 0) {
                found.append(found.length() == 0 ? "" : ",").append("{\"title\":\"").append(s.name).append("\"}");
            }
        }
        if (found.length() == 0) {
            return "{\"status\":{\"msg\":\"No result\",\"code\":1001,\"version\":\"1.0\"}}";
        }
        return "{\"status\":{\"msg\":\"Success\",\"code\":0,\"version\":\"1.0\"},\"metadata\":{\"humming\":[" + found + "]}}";
    }

    /** Semitones above 440 Hz of each tone held for two 100 ms windows or more; silence breaks a tone. */
    private static List<Integer> tune(byte[] pcm, int rate, int channels) {
        int window = rate / 10;
        int frame = 2 * channels;
        int samples = pcm.length / frame;
        List<Integer> notes = new ArrayList<>();
        Integer last = null;
        int run = 0;
        for (int start = 0; start + window <= samples; start += window) {
            long energy = 0;
            int crossings = 0;
            int prev = 0;
            for (int i = start; i < start + window; i++) {
                int v = (short) ((pcm[i * frame] & 0xff) | (pcm[i * frame + 1] << 8));
                energy += (long) v * v;
                if (i > start && (v >= 0) != (prev >= 0)) {
                    crossings++;
                }
                prev = v;
            }
            Integer note = null;
            if (energy / window > 500 * 500) {
                double freq = crossings * (double) rate / (2.0 * window);
                note = (int) Math.round(12 * Math.log(freq / 440) / Math.log(2));
            }
            if (note != null && note.equals(last)) {
                if (++run == 2) {
                    notes.add(note);
                }
            } else {
                run = 1;
            }
            last = note;
        }
        return notes;
    }

    private static List<Integer> toList(int[] a) {
        List<Integer> l = new ArrayList<>();
        for (int v : a) {
            l.add(v);
        }
        return l;
    }
}
