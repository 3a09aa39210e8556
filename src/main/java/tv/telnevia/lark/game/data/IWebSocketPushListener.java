/*
 * Callbacks for a push channel: messages arrive as strings, with events for socket open, close
 * (reason and code) and network error.
 */
package tv.telnevia.lark.game.data;

/**
 * 消息推送通道监听
 */

public interface IWebSocketPushListener
{
    void onPushMessage(String msg);

    void onSocketOpened();

    void onClosed(String reason, int code);

    void onNetWorkError(int code);
}
