package collections;

/** Kotlin's read-only collection base, whose toString prints its elements. */
public abstract class BaseCollection extends kotlin.collections.AbstractCollection<Object> {
}
