package tv.telnevia.lark.common.mvp;

import tv.telnevia.lark.common.mvp.contract.IModel;
import tv.telnevia.lark.common.mvp.contract.IPresenter;

/**
 * A model that knows the presenter it works for.
 */
public abstract class BaseModel<P extends IPresenter> implements IModel {

	protected P presenter;

	public BaseModel(P presenter) {
		this.presenter = presenter;
	}
}
