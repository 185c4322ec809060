// Stand-in for DataFixerUpper: Pair, the type TLM task signatures name (the project only compares classes with it).
package com.mojang.datafixers.util;

public class Pair<F, S> {
}
