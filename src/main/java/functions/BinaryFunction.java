package functions;

import kotlin.jvm.functions.Function2;

/** A Kotlin function of two arguments. */
public interface BinaryFunction extends Function2<Object, Object, Object> {
}
