package com.baidu.inote.model;

/**
 * Asks the search screen to show the search history.
 */
public class ShowSearchHistoryEvent {
}
