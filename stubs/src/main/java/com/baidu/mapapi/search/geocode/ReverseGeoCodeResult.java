/* Stand-in for the map SDK (com.baidu.mapapi); see search/core/SearchResult. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The address stays null and the POI list empty; the SDK fills both from its server.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
        public String district;
    }

    private final List<PoiInfo> poiList = new ArrayList<>();
    private final AddressComponent addressDetail = new AddressComponent();
    private String address;

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
