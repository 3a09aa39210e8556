/*
 * Connects the home view to a HomeModel. loadBanners asks the model for banners and forwards the
 * list or the error to the view, skipping delivery while the view reference is null.
 */
package tv.telnevia.lark.home.presenter;

import java.util.List;

import tv.telnevia.lark.api.http.callback.ListCallback;
import tv.telnevia.lark.api.model.Carousel;
import tv.telnevia.lark.common.mvp.BasePresenter;
import tv.telnevia.lark.common.mvp.contract.IModel;
import tv.telnevia.lark.home.model.HomeModel;

public class HomePresenter extends BasePresenter implements HomeContract.IHomePresenter {

	@Override
	protected IModel createModel() {
		return createHomeModel();
	}

	public HomePresenter(HomeContract.IHomeView view) {
		super(view);
	}

	/**
	 * Kept separate from createModel so a subclass can supply another home model. Whatever it
	 * returns is later cast to IHomeModel in loadBanners.
	 */
	protected HomeContract.IHomeModel createHomeModel() {
		return new HomeModel(this);
	}

	public void loadBanners(){
		((HomeContract.IHomeModel) model).httpHomeBannerInfo(new ListCallback<Carousel>() {
			@Override
			public void onSuccess(List<Carousel> bean) {
				if(HomePresenter.this.view != null){
					((HomeContract.IHomeView)view).showBanners(bean);
				}
			}

			@Override
			public void onError(int errorCode, String desc) {
				if(HomePresenter.this.view != null){
					((HomeContract.IHomeView)view).showError(null,errorCode,desc);
				}
			}
		});
	}
}
