/*
 * Fetches the first page of home banners over HTTP. It turns the server's result envelope into a
 * plain list, or an error, for the presenter's callback.
 */
package tv.telnevia.lark.home.model;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.http.callback.ListCallback;
import tv.telnevia.lark.api.model.Carousel;
import tv.telnevia.lark.api.model.ListData;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.mvp.BaseModel;
import tv.telnevia.lark.home.presenter.HomeContract;

public class HomeModel extends BaseModel<HomeContract.IHomePresenter> implements HomeContract.IHomeModel {

	public HomeModel(HomeContract.IHomePresenter presenter) {
		super(presenter);
	}

	@Override
	public void httpHomeBannerInfo(ListCallback<Carousel> callback) {
		new HttpRequest.Builder().setUrl(ApiUrls.banners)
				.addParam("page", 1)
				.build()
				.getJson(new ApiCallback<ResultData<ListData<Carousel>>>(){
					@Override
					public void onSuccess(ResultData<ListData<Carousel>> bean, String raw, int code) {
						// With a null callback the response is discarded.
						if(callback != null ) {
							// A body code of 0 means success. Any other code is forwarded with the
							// server's message, so server rejections and transport failures both
							// reach the callback's onError.
							if (bean.getCode() == 0) {
								callback.onSuccess(bean.getData().getList());
							} else {
								callback.onError(bean.getCode(), bean.getMessage());
							}
						}
					}

					@Override
					public void onError(int code, String desc) {
						if(callback != null){
							callback.onError(code,desc);
						}
					}
				});
	}
}
