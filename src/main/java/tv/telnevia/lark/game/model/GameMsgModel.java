/*
 * Holds the state of the current game round in one lazily created shared instance. That state
 * covers room info, seat snapshots, start, ranking, segue, result and per-song result payloads,
 * plus the current question id, the score, and the question ids sung correctly by this player or
 * by others. Setters take payloads as they arrive, and the queries combine them: getRoomState
 * compares the current seat snapshot with the previous one, getCurrentCard and isLastSong index
 * the start payload's questions by the one-based questionId, and getShareQuestion picks from the
 * success lists. reset clears round state but keeps roomInfo, speechData, gameRecord and msgId,
 * and destroy also drops roomInfo.
 */
package tv.telnevia.lark.game.model;

import java.util.ArrayList;
import java.util.List;

public class GameMsgModel
{
    /**
     * Shared instance made on the first getInstance call. The public constructor still allows
     * separate instances.
     */
    private static GameMsgModel gameMsgModel;
    /**
     * 房间当前状态
     */
    public static final int STATE_NO_CHANGING = 0;

    /**
     * 匹配中
     */
    public static final int STATE_MATCHING = 1;

    /**
     * 匹配成功
     */
    public static final int STATE_MATCHED = 2;

    /**
     * 游戏中
     */
    public static final int STATE_GAMING = 3;

    /**
     * 游戏结果展示中
     */
    public static final int STATE_GAMING_RESULT = 4;

    /**
     * Creates the instance on the first call and returns the same object afterwards; destroy does
     * not clear it.
     */
    public static GameMsgModel getInstance()
    {
        if (gameMsgModel == null)
        {
            gameMsgModel = new GameMsgModel();
        }

        return gameMsgModel;
    }

    /**
     * Clears round state through reset, then drops the room info. hasGivenUp and isOut read
     * roomInfo without a null check, so they must not run after this until setRoomInfo is called
     * again.
     */
    public void destroy()
    {
        reset();
        roomInfo = null;
    }

    public void reset()
    {
        // 房间座位信息
        usersInfo = null;
        lastUsersInfo = null;
        // 游戏开始信息
        startInfo = null;
        // 游戏中排名信息
        rankingInfo = null;
        // 过渡页信息
        segueInfo = null;
        // 游戏结果信息
        gameResultInfo = null;
        // 单人结果信息
        singResultInfo = null;
        // The numeric round state returns to 0, which getCurrentCard treats as no current question
        // and isLastSong treats as last.
        questionId = 0;
        serverId = 0;
        snatchedSeat = 0;
        speakCount = 0;

        score = 0;
        // The success lists are emptied in place rather than dropped, so lists obtained earlier
        // through the getters become empty too.
        if (mySuccessList != null)
        {
            mySuccessList.clear();
        }

        if (othersSuccessList != null)
        {
            othersSuccessList.clear();
        }
    }

    public GameMsgModel()
    {
    }

    private RoomUsersInfo usersInfo = null;

    /**
     * Previous seat snapshot, shifted in by setUsersInfo and compared with usersInfo in
     * getRoomState.
     */
    private RoomUsersInfo lastUsersInfo = null;

    public RoomUsersInfo getUsersInfo()
    {
        return usersInfo;
    }

    /**
     * Moves the current snapshot into lastUsersInfo before replacing it. Passing the same object
     * twice makes both references equal, so getRoomState then reports no change.
     */
    public void setUsersInfo(RoomUsersInfo usersInfo)
    {
        lastUsersInfo = this.usersInfo;
        this.usersInfo = usersInfo;
    }

    /**
     * Cumulative record outside the round. reset keeps it, and setScore writes score changes into
     * it.
     */
    private UserGameRecord gameRecord;

    /**
     * 用户分数
     */
    private int score;

    public UserGameRecord getGameRecord()
    {
        return gameRecord;
    }

    public void setGameRecord(UserGameRecord gameRecord)
    {
        this.gameRecord = gameRecord;
    }

    public int getScore()
    {
        return score;
    }

    /**
     * Adds only the change from the previous round score to the record. For example, record 100,
     * old score 20 and new score 35 give 100 + 35 - 20 = 115. reset sets score to 0 without
     * touching the record, so the next call adds the full new value.
     */
    public void setScore(int score)
    {
        if (gameRecord != null)
        {
            int oriScore = gameRecord.getScore();
            gameRecord.setScore(oriScore + score - this.score);
        }

        this.score = score;
    }

    /**
     * Returns the record's total, or 0 when no record is set.
     */
    public int getGameScore()
    {
        if (gameRecord != null)
        {
            return gameRecord.getScore();
        }

        return 0;
    }

    private int speakCount = 0;

    public int getSpeakCount()
    {
        return speakCount;
    }

    public void setSpeakCount(int speakCount)
    {
        this.speakCount = speakCount;
    }

    private int msgId;

    public int getMsgId()
    {
        return msgId;
    }

    public void setMsgId(int msgId)
    {
        this.msgId = msgId;
    }

    public RoomUsersInfo getLastUsersInfo()
    {
        return lastUsersInfo;
    }

    public void setLastUsersInfo(RoomUsersInfo lastUsersInfo)
    {
        this.lastUsersInfo = lastUsersInfo;
    }

    // 游戏开始信息
    private GameStartInfo startInfo;

    // 游戏中排名信息
    private RankingInfo rankingInfo;

    // 过渡页信息
    private SegueInfo segueInfo;

    // 游戏结果信息
    private GameResultInfo gameResultInfo;

    // 单人结果信息
    private SingResultInfo singResultInfo;

    public GameStartInfo getStartInfo()
    {
        return startInfo;
    }

    public void setStartInfo(GameStartInfo startInfo)
    {
        this.startInfo = startInfo;
    }

    public RankingInfo getRankingInfo()
    {
        return rankingInfo;
    }

    public void setRankingInfo(RankingInfo rankingInfo)
    {
        this.rankingInfo = rankingInfo;
    }

    public SegueInfo getSegueInfo()
    {
        return segueInfo;
    }

    public void setSegueInfo(SegueInfo segueInfo)
    {
        this.segueInfo = segueInfo;
    }

    public GameResultInfo getGameResultInfo()
    {
        return gameResultInfo;
    }

    public void setGameResultInfo(GameResultInfo gameResultInfo)
    {
        this.gameResultInfo = gameResultInfo;
    }


    /**
     * One-based position of the current question in the start payload's list; 0 means none.
     */
    private int questionId = 0;

    private int serverId = 0;

    public int getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(int questionId)
    {
        this.questionId = questionId;
    }

    public int getServerId()
    {
        return serverId;
    }

    public void setServerId(int serverId)
    {
        this.serverId = serverId;
    }

    private GameRoomBean roomInfo;

    public GameRoomBean getRoomInfo()
    {
        return roomInfo;
    }

    public void setRoomInfo(GameRoomBean roomInfo)
    {
        this.roomInfo = roomInfo;
    }

    public SingResultInfo getSingResultInfo()
    {
        return singResultInfo;
    }

    /**
     * The argument must be non-null, because its score is read right after it is stored. A
     * positive score appends the result's question id to mySuccessList or othersSuccessList,
     * chosen by isMe on the result's seat. Repeated results for one question append duplicate ids.
     */
    public void setSingResultInfo(SingResultInfo singResultInfo)
    {
        this.singResultInfo = singResultInfo;

        if (singResultInfo.getScore() > 0)
        {
            // 成功
            if (isMe(singResultInfo.getSeatNum()))
            {
                if (mySuccessList == null)
                {
                    mySuccessList = new ArrayList<>();
                }

                mySuccessList.add(singResultInfo.getQuestionId());
            }
            else
            {
                if (othersSuccessList == null)
                {
                    othersSuccessList = new ArrayList<>();
                }
                othersSuccessList.add(singResultInfo.getQuestionId());
            }
        }
    }

    /**
     * 被抢麦的座位
     */
    private int snatchedSeat;

    public int getSnatchedSeat()
    {
        return snatchedSeat;
    }

    public void setSnatchedSeat(int snatchedSeat)
    {
        this.snatchedSeat = snatchedSeat;
    }

    private QuickSpeechData speechData;

    public QuickSpeechData getSpeechData()
    {
        return speechData;
    }

    public void setSpeechData(QuickSpeechData speechData)
    {
        this.speechData = speechData;
    }

    /**
     * Question ids sung with a positive score; each list is created on its first success.
     * getShareQuestion reads the first entry of each.
     */
    private ArrayList<Integer> mySuccessList;
    private ArrayList<Integer> othersSuccessList;

    public ArrayList<Integer> getMySuccessList()
    {
        return mySuccessList;
    }

    public void setMySuccessList(ArrayList<Integer> mySuccessList)
    {
        this.mySuccessList = mySuccessList;
    }

    public ArrayList<Integer> getOthersSuccessList()
    {
        return othersSuccessList;
    }

    public void setOthersSuccessList(ArrayList<Integer> othersSuccessList)
    {
        this.othersSuccessList = othersSuccessList;
    }

    /**
     * Returns MATCHED only when the seats went from not full (or no previous snapshot) to full,
     * and MATCHING only when they went from full to not full. Every other case returns
     * NO_CHANGING, including a null usersInfo or unchanged fullness. For example, previous full
     * and current full give NO_CHANGING.
     */
    public int getRoomState()
    {
        if (usersInfo != null)
        {
            if (lastUsersInfo == null || !lastUsersInfo.isFull())
            {
                // 变满员了
                if (usersInfo.isFull())
                {
                    return STATE_MATCHED;
                }
            }
            else if(lastUsersInfo.isFull())
            {
                // 变不满员了
                if (!usersInfo.isFull())
                {
                    return STATE_MATCHING;
                }
            }
        }

        return STATE_NO_CHANGING;
    }

    /**
     * seatNum is one-based, so seat 1 reads index 0. The size check bounds only the upper end, so
     * callers must pass at least 1.
     */
    public GamingUserInfo getSeatUser(int seatNum)
    {
        if (usersInfo != null && usersInfo.getSeats() != null && usersInfo.getSeats().size() >= seatNum)
        {
            return usersInfo.getSeats().get(seatNum - 1);
        }

        return null;
    }

    /**
     * Compares each seat's uid string with the decimal text of uid, for example 42 with "42".
     * Every seat entry must be non-null.
     */
    public GamingUserInfo getUserById(int uid)
    {
        if (usersInfo != null && usersInfo.getSeats() != null)
        {
            for (int i = 0; i < usersInfo.getSeats().size(); i++)
            {
                GamingUserInfo user = usersInfo.getSeats().get(i);
                if (user.getUid().equals("" + uid))
                {
                    return user;
                }
            }
        }

        return null;
    }

    /**
     * rankingInfo去取用户
     * @param seatNum seatNum
     * @return GamingUserInfo
     */
    public GamingUserInfo getUserFromRanking(int seatNum)
    {
        // Matches entries by their own seatNum rather than their position. Because of the len >=
        // seatNum check, a seat number above the ranking size gives null even if an entry carries
        // it.
        if (rankingInfo != null && rankingInfo.getRank() != null)
        {
            int len = rankingInfo.getRank().size();
            if (len >= seatNum)
            {
                for (int i = 0; i < len; i++)
                {
                    GamingUserInfo user = rankingInfo.getRank().get(i);
                    if (user.getSeatNum() == seatNum)
                    {
                        return user;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获取当前问题对应的歌单歌曲
     * @return MusicCardBean
     */
    public MusicCardBean getCurrentCard()
    {
        // questionId is one-based into the start payload's list, so questionId 2 reads index 1. A
        // value of 0 or a short list gives null.
        if (startInfo != null && questionId > 0)
        {
            List<QuestionBean> questionBeans = startInfo.getQuestionList();
            if (questionBeans != null && questionBeans.size() >= questionId)
            {
                return questionBeans.get(questionId - 1).getCard();
            }
        }

        return null;
    }

    /**
     * 是否是我
     * @param seatNum 座位号
     * @return boolean
     */
    public boolean isMe(int seatNum)
    {
        if (usersInfo != null)
        {
           return usersInfo.isMe(seatNum);
        }

        return false;
    }

    /**
     * 是否是最后一首
     * @return boolean
     */
    public boolean isLastSong()
    {
        // Returns false only when size > questionId + 1. With 5 questions, questionId 3 gives
        // false (5 > 4) and questionId 4 gives true (5 > 5 fails). It is also true with no start
        // payload or with questionId 0.
        if (startInfo != null && startInfo.getQuestionList() != null)
        {
            List<QuestionBean> questionBeans = startInfo.getQuestionList();
            if (questionId > 0 && questionBeans.size() > questionId + 1)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取当前血量
     * @return 血量
     */
    public int getHp()
    {
        // Returns 0 until a ranking payload has arrived.
        if (rankingInfo != null)
        {
            return rankingInfo.getHp();
        }

        return 0;
    }

    /**
     * 热歌接唱 是否已经放弃接唱
     * @return 是否放弃接唱
     */
    public boolean hasGivenUp()
    {
        // True only in a segue room when the latest segue payload is for the current question and
        // names this player's seat. A segue payload left over from an earlier question does not
        // count.
        if (roomInfo.getRoomType() == GameRoomBean.TYPE_SEGUE && segueInfo != null && usersInfo != null
                && segueInfo.getQuestionId() == questionId && usersInfo.isMe(segueInfo.getSeatNum()))
        {
            return true;
        }

        return false;
    }

    /**
     * 是否已经被淘汰
     * @return 是否淘汰  (仅抢唱房间会淘汰；没有排名信息时未淘汰)
     */
    public boolean isOut()
    {
        // An hp of 0 or below counts as out.
        if (roomInfo.getRoomType() == GameRoomBean.TYPE_SNATCH)
        {
           return rankingInfo != null && rankingInfo.getHp() <= 0;
        }

        return false;
    }

    /**
     * 获取分享的问题
     */
    public QuestionBean getShareQuestion()
    {
        // Picks the first question this player sang successfully, else the first one another
        // player sang, else a random one; ids are one-based. The random case truncates
        // Math.random() * n + 1 to 1..n, so with 8 questions a draw of 0.99 gives 8.
        if (startInfo != null && startInfo.getQuestionList() != null)
        {
            int shareQuestionId = 0;
            if (mySuccessList != null && mySuccessList.size() > 0)
            {
                shareQuestionId = mySuccessList.get(0);
            }
            else if (othersSuccessList != null && othersSuccessList.size() > 0)
            {
                shareQuestionId = othersSuccessList.get(0);
            }

            if (shareQuestionId < 1)
            {
                if (getStartInfo() != null)
                {
                    List<QuestionBean> list = getStartInfo().getQuestionList();
                    if (list != null)
                    {
                        int index = list.size();
                        if (index > 0)
                        {
                            shareQuestionId = (int) (Math.random() * index + 1);
                        }
                    }
                }
            }

            // A stored id beyond the list length gives null instead of an index error.
            if (shareQuestionId > 0 && startInfo.getQuestionList().size() >= shareQuestionId)
            {
                return startInfo.getQuestionList().get(shareQuestionId - 1);
            }
            else
            {
                return null;
            }
        }

        return null;
    }

}
