/*
 * Pairs a payload with an int type, so subscribers to this one class tell messages apart by type.
 */
package tv.telnevia.lark.common.data;

/**
 * EventBus messages: an int type and its payload.
 */
public class EventBusKeyDefine {

    public static class EventBusMsgData<T> {
        /**
         * The type is public and mutable, while data is private and set only by the constructor.
         */
        public int type;
        private T data;

        public EventBusMsgData(int type, T data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public T getData() {
            return data;
        }
    }
}
