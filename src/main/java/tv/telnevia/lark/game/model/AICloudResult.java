/*
 * Gson-shaped model of the humming recognition reply. The nested Status carries the result code
 * and Metadata carries the list of matched songs. Fields are only read, and any object missing
 * from the JSON stays null.
 */
package tv.telnevia.lark.game.model;

import java.util.List;

/**
 * 哼唱识别返回的结果：{"status":{"code":0,"msg":""},"metadata":{"humming":[...]}}
 */
public class AICloudResult
{
    private Status status;
    private Metadata metadata;

    public Status getStatus()
    {
        return status;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }

    public static class Status
    {
        private int code;

        public int getCode()
        {
            return code;
        }
    }

    public static class Metadata
    {
        private List<AIHummingBean> humming;

        public List<AIHummingBean> getHumming()
        {
            return humming;
        }
    }
}
