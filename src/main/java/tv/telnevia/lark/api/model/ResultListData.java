package tv.telnevia.lark.api.model;

/**
 * The name some screens use for ListData: {"list":[...]}.
 */
public class ResultListData<T> extends ListData<T> {
}
