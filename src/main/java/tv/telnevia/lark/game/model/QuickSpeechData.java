/*
 * Gson model of the quick-phrase list: a list of entries, each holding only its content text.
 */
package tv.telnevia.lark.game.model;

import java.util.List;

/**
 * 快捷发言列表
 */
public class QuickSpeechData
{
    private List<ListBean> list;

    public List<ListBean> getList()
    {
        return list;
    }

    public static class ListBean
    {
        private String content;

        public String getContent()
        {
            return content;
        }
    }
}
