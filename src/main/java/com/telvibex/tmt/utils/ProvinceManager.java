/*
 * Loads the province list lazily from the india_provence.json config via UserUtils.getConfigJSON
 * and parses it with fastjson into the static provinces field, which is reached through a lazily
 * created singleton. getCitys reloads the list whenever the cached value is null or empty.
 */
package com.telvibex.tmt.utils;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.activity.other.IndiaProvenceSortAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProvinceManager {

    /**
     * Rechecks under the class lock so that concurrent first calls agree on one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) instance = new ProvinceManager();
    }

    public static ProvinceManager getInstance() {
        if (instance == null) {
            createInstance();
        } return instance;
    }

    private static ProvinceManager instance;
    public static List<IndiaProvenceSortAdapter.IndiaProvence> provinces;

    private List<IndiaProvenceSortAdapter.IndiaProvence> loadProvinces(){
        provinces = new ArrayList<>();
        String city = UserUtils.getConfigJSON(App.getApp(), "india_provence.json");
        // The parsed list, not the empty ArrayList assigned above, is what getCitys stores.
        return JSONObject.parseArray(city, IndiaProvenceSortAdapter.IndiaProvence.class);
    }

    //获取省份列表
    public List<IndiaProvenceSortAdapter.IndiaProvence> getCitys(){
        if (provinces == null || provinces.size() == 0) {
            provinces = loadProvinces();
        } return provinces;
    }

}
