/*
 * Groups the home screen's model, presenter and view interfaces. The model fetches banners through
 * a list callback, and the view receives either the banner list or an error with a tag.
 */
package tv.telnevia.lark.home.presenter;

import java.util.List;

import tv.telnevia.lark.api.http.callback.ListCallback;
import tv.telnevia.lark.api.model.Carousel;
import tv.telnevia.lark.common.mvp.contract.IModel;
import tv.telnevia.lark.common.mvp.contract.IPresenter;
import tv.telnevia.lark.common.mvp.contract.IView;

public class HomeContract {
	public interface IHomeModel extends IModel{
		void httpHomeBannerInfo(ListCallback<Carousel> callback);
	}
	public interface IHomePresenter extends IPresenter{
	}
	public interface IHomeView extends IView{
		void showError(String tag, int code, String desc);
		void showBanners(List<Carousel> banners);
	}
}
