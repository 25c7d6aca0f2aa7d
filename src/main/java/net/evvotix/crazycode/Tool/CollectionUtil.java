/*
 * Sorts the list in place through Collections.sort, which is stable, so equal items keep their
 * order.
 */
package net.evvotix.crazycode.Tool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtil {

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }
}
