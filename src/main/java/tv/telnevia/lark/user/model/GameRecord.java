/*
 * Holds a user's game statistics and finishing places as parsed by Gson. The rank object's JSON
 * keys "1", "2" and "3" are mapped to named fields. Each record element carries three counters
 * read by their own field names.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏的数据统计 和 排名数据
 */
public class GameRecord {


    /**
     * rank : {"1":0,"2":0,"3":1}
     * record : [{"games":0,"gets":0,"success":0},{"games":0,"gets":0,"success":0},{"games":3,"gets":24,"success":24},{"games":0,"gets":0,"success":0},{"games":0,"gets":0,"success":0}]
     */


    private Rank rank;

    /**
     * games : 0
     * gets : 0
     * success : 0
     */

    private List<Record> record;

    /**
     * Null if the JSON has no rank object.
     */
    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    /**
     * Null if the JSON has no record array; the order of elements is kept as in the JSON.
     */
    public List<Record> getRecord() {
        return record;
    }

    public void setRecord(List<Record> record) {
        this.record = record;
    }

    /**
     * Gson fills each field from the numeric key shown on it, so a JSON object like
     * {"1":0,"2":0,"3":1} sets thirdPlace to 1.
     */
    public static class Rank {
        /**
         * 1 : 0
         * 2 : 0
         * 3 : 1
         */
        @SerializedName("1")
        private int champion;

        /**
         * Read from the key "2".
         */
        @SerializedName("2")
        private int runnerUp;

        /**
         * Read from the key "3".
         */
        @SerializedName("3")
        private int thirdPlace;

        public int getChampion() {
            return champion;
        }

        public void setChampion(int champion) {
            this.champion = champion;
        }

        public int getRunnerUp() {
            return runnerUp;
        }

        public void setRunnerUp(int runnerUp) {
            this.runnerUp = runnerUp;
        }

        public int getThirdPlace() {
            return thirdPlace;
        }

        public void setThirdPlace(int thirdPlace) {
            this.thirdPlace = thirdPlace;
        }
    }

    /**
     * No serialized names are given, so the JSON keys must be exactly games, gets and success.
     */
    public static class Record {
        /**
         * Public and also exposed through the getters and setters below, so writes can go either
         * way.
         */
        public int games;
        public int gets;
        public int success;

        public int getGames() {
            return games;
        }

        public void setGames(int games) {
            this.games = games;
        }

        public int getGets() {
            return gets;
        }

        public void setGets(int gets) {
            this.gets = gets;
        }

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }
    }
}
