package tv.telnevia.lark.api.model;

import java.util.List;

/**
 * One page of a list: {"list":[...]}.
 */
public class ListData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
