// Stand-in for the host platform's distributed session-less cache, in memory: values by type, then by key.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class DistributeSessionlessCache {
    private final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();

    public void put(String type, String key, String value) {
        values.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(key, value);
    }

    public String get(String type, String key) {
        Map<String, String> typeValues = values.get(type);
        return typeValues == null ? null : typeValues.get(key);
    }

    public void remove(String type, String key) {
        Map<String, String> typeValues = values.get(type);
        if (typeValues != null) {
            typeValues.remove(key);
        }
    }

    @Override
    public String toString() {
        return JSON.toJSONString(values);
    }
}
