// Stand-in for DataFixerUpper's DynamicOps: the target format of an encode (only JsonOps here).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
