package tv.telnevia.lark.api.http.callback;

import java.util.List;

import tv.telnevia.lark.api.http.ResultListener;

/**
 * A ResultListener whose result is a list.
 */
public interface ListCallback<T> extends ResultListener<List<T>> {
}
