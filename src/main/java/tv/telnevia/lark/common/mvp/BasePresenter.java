package tv.telnevia.lark.common.mvp;

import tv.telnevia.lark.common.mvp.contract.IModel;
import tv.telnevia.lark.common.mvp.contract.IPresenter;
import tv.telnevia.lark.common.mvp.contract.IView;

/**
 * Holds the view it reports to and the model the subclass creates. The view is dropped by
 * detachView, after which late results are not delivered.
 */
public abstract class BasePresenter implements IPresenter {

	protected IView view;
	protected IModel model;

	public BasePresenter(IView view) {
		this.view = view;
		this.model = createModel();
	}

	protected abstract IModel createModel();

	public void detachView() {
		view = null;
	}
}
