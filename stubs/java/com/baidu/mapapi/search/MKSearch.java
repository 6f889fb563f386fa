// Stand-in for the Baidu map SDK's MKSearch: the map search service; with no map service it finds nothing.
package com.baidu.mapapi.search;

public class MKSearch {
}
