/*
 * One question of a round: a song card, plus an ls_info block holding audio duration and URL, an
 * lsid, and a user's nick, photo and uid. Gson fills card from a key named card and the nested
 * fields from keys spelled like their names.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

public class QuestionBean
{
    private MusicCardBean card;

    @SerializedName("ls_info")
    private LsInfoBean lsInfo;

    public MusicCardBean getCard()
    {
        return card;
    }

    public void setCard(MusicCardBean card)
    {
        this.card = card;
    }

    public LsInfoBean getLsInfo()
    {
        return lsInfo;
    }

    public void setLsInfo(LsInfoBean lsInfo)
    {
        this.lsInfo = lsInfo;
    }

    public static class LsInfoBean
    {
        private int audio_time;
        private String audio_url;
        private int lsid;
        private String nick;
        private String photo_url;
        /**
         * uid is an int here, while the seat and ranking types hold uids as strings and compare
         * them through their decimal text.
         */
        private int uid;

        public int getAudio_time()
        {
            return audio_time;
        }

        public void setAudio_time(int audio_time)
        {
            this.audio_time = audio_time;
        }

        public String getAudio_url()
        {
            return audio_url;
        }

        public void setAudio_url(String audio_url)
        {
            this.audio_url = audio_url;
        }

        public int getLsid()
        {
            return lsid;
        }

        public void setLsid(int lsid)
        {
            this.lsid = lsid;
        }

        public String getNick()
        {
            return nick;
        }

        public void setNick(String nick)
        {
            this.nick = nick;
        }

        public String getPhoto_url()
        {
            return photo_url;
        }

        public void setPhoto_url(String photo_url)
        {
            this.photo_url = photo_url;
        }

        public int getUid()
        {
            return uid;
        }

        public void setUid(int uid)
        {
            this.uid = uid;
        }
    }
}
