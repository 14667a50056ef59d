/*
 * Stand-in for the map SDK's search results (com.baidu.mapapi.search), answered by a map-data
 * server that can't be had here. Every search of this stand-in answers RESULT_NOT_FOUND with no
 * data, on the main thread, as a server with no data for the place would.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
