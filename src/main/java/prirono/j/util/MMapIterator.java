package prirono.j.util;

/**
 * The map iterator that HashMap.iterator() returns.
 */
public interface MMapIterator extends IMapIterator {
}	/* MMapIterator */
