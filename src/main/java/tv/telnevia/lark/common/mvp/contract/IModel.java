package tv.telnevia.lark.common.mvp.contract;

/**
 * The data side of a screen: it fetches and hands results to its presenter.
 */
public interface IModel {
}
