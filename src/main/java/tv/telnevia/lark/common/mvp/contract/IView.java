package tv.telnevia.lark.common.mvp.contract;

/**
 * The screen a presenter reports to.
 */
public interface IView {
}
