/*
 * Integer codes for transition screens, from none (0) to member exit (9), with a source-retained
 * ViewType annotation and the calls a transition view implements to animate in and out.
 */
package tv.telnevia.lark.game.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ITransitionView
{
    /**
     * 无
     */
    int VIEW_NONE = 0;

    /**
     * 下一首
     */
    int VIEW_NEXT_SONG = 1;

    /**
     * 最后一首
     */
    int VIEW_LAST_SONG = 2;

    /**
     * 轮到我了
     */
    int VIEW_MY_CHANCE = 3;

    /**
     * 被抢麦
     */
    int VIEW_BE_ROBBED = 4;

    /**
     * 抢麦成功
     */
    int VIEW_SNATCH_SUCCESS = 5;

    /**
     * 抢麦失败
     */
    int VIEW_SNATCH_FAIL = 6;

    /**
     * 你被淘汰了
     */
    int VIEW_OUT = 7;

    /**
     * 全军覆没
     */
    int VIEW_ALL_FAIL = 8;

    /**
     * 成员退出
     */
    int VIEW_EXIT = 9;
    
    /**
     * With SOURCE retention the compiler discards the annotation, so nothing of it is visible at
     * runtime, and it lists no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType{}

    void transitionIn();

    void transitionOut();
}
