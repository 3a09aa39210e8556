package tv.telnevia.lark.game.model;

/**
 * 游戏推送消息的公共父类
 */
public class GameBaseInfo
{
}
