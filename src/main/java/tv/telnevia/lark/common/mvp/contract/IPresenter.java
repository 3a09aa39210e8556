package tv.telnevia.lark.common.mvp.contract;

/**
 * Sits between a screen's view and its model.
 */
public interface IPresenter {
}
