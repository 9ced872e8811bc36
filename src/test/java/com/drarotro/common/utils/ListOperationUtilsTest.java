package com.drarotro.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Combinations of a list, with a filter that prunes rejected prefixes.
 */
class ListOperationUtilsTest {

    @Test
    void aRejectedPrefixAtItsLastPositionDoesNotEndTheEnumeration() {
        List<String> origin = Arrays.asList("a", "b", "c", "d", "e", "f");
        // c and e never go together; every extension of a rejected list is rejected too
        List<List<String>> combinations = ListOperationUtils.getCartesianProductOfList(origin, 4, 4,
                list -> !(list.contains("c") && list.contains("e")));

        List<List<String>> expected = ListOperationUtils.getCartesianProductOfList(origin, 4, 4).stream()
                .filter(list -> !(list.contains("c") && list.contains("e")))
                .collect(Collectors.toList());
        assertEquals(9, expected.size());
        assertEquals(expected, combinations);
    }
}
