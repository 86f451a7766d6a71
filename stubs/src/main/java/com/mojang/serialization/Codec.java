// Stand-in for DataFixerUpper's Codec: encodes a value with JsonOps.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Stand-in factory: a codec whose encoder builds the JSON (null: the encode fails). */
    @SuppressWarnings("unchecked")
    static <A> Codec<A> json(Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                JsonElement json = encoder.apply(input);
                // ops is ignored; always yields JsonElement.
                return json == null ? DataResult.error("Cannot encode " + input) : DataResult.success((T) json);
            }
        };
    }
}
