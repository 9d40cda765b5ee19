// Stand-in for DataFixerUpper's DynamicOps: the few ints, strings and string-keyed maps the codecs here need.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    T createString(String value);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Map<String, T>> getMap(T input);
}
