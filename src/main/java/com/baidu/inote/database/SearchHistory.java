/*
 * Keeps recent search strings in memory, newest first, with six at most after each add.
 */
package com.baidu.inote.database;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private List<String> history = new ArrayList<>();

    public void add(String content) {
        // Removing any earlier copy first means repeating a search moves it to the front instead
        // of duplicating it.
        history.remove(content);
        if (history.size() == 6) {
            history.remove(history.size() - 1);
        }
        history.add(0, content);
    }

    public List<String> getHistory() {
        return history;
    }

    public void clear() {
        history.clear();
    }
}
