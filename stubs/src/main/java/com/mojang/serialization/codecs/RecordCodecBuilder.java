// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec of two named fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> entries) {
        T value = entries.get(field.name());
        return value == null ? DataResult.error("Missing field " + field.name()) : field.codec().parse(ops, value);
    }

    private <T> boolean encode(DynamicOps<T> ops, O input, Map<String, T> entries) {
        return field.codec().encodeStart(ops, getter.apply(input)).result()
                .map(value -> entries.put(field.name(), value) == null)
                .orElse(false);
    }

    public static final class Instance<O> {
        /**
         * Only two-field groups exist here; DataFixerUpper's Instance.group has overloads for one
         * up to sixteen fields.
         */
        public <F1, F2> Group2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new Group2<>(first, second);
        }
    }

    public record Group2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                @Override
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O input) {
                    Map<String, T> entries = new LinkedHashMap<>();
                    if (!first.encode(ops, input, entries) || !second.encode(ops, input, entries)) {
                        return DataResult.error("Cannot encode " + input);
                    }
                    return DataResult.success(ops.createMap(entries));
                }

                @Override
                public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                    return ops.getMap(input).flatMap(entries -> first.decode(ops, entries)
                            .flatMap(a -> second.decode(ops, entries).map(b -> constructor.apply(a, b))));
                }
            };
        }
    }
}
