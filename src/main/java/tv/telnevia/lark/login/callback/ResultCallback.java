/*
 * Declares a serializable callback that reports a result as an integer type and a message.
 */
package tv.telnevia.lark.login.callback;

import java.io.Serializable;

/**
 * 类的描述：结果接口回调
 */
public interface ResultCallback extends Serializable {

    public void onResult(int type,String message);

}
