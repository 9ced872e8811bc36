package com.drarotro.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListOperationUtils
{
    private ListOperationUtils()
    {
    }

    /**
     * Returns all possible list combinations from pOrigin, ensuring a minimum length
     *
     * @param pOrigin the list of which we want to get all possible combinations as a list of list
     * @param pMinSize the minimum size for one of the combinations
     * @param <T> the type of elements contained in pOrigin
     * @return the list of all combinations of sublists of size between minimum pMinSize and original list size
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize)
    {
        return getCartesianProductOfList(pOrigin, pMinSize, pOrigin.size());
    }


    /**
     * Returns all possible list combinations from pOrigin, ensuring a minimum length
     *
     * @param pOrigin the list of which we want to get all possible combinations as a list of list
     * @param pMinSize the minimum size for one of the combinations
     * @param <T> the type of elements contained in pOrigin
     * @return the list of all combinations of sublists of size between minimum pMinSize and the maximum pMaxSize
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize)
    {
        return getCartesianProductOfList(pOrigin, pMinSize, pMaxSize, null);
    }

    /**
     * Returns all possible list combinations from pOrigin, ensuring a minimum length
     *
     * @param pOrigin the list of which we want to get all possible combinations as a list of list
     * @param pMinSize the minimum size for one of the combinations
     * @param <T> the type of elements contained in pOrigin
     * @param pxFilter the function to be checked against each sublist to perform a prefix hyperarc filter
     * @return the list of all combinations of sublists of size between minimum pMinSize and the maximum pMaxSize
     */
    public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize, Predicate<List<T>> pxFilter)
    {
        // Results are grouped by ascending size, and each sublist keeps pOrigin's order. [a,b,c]
        // with pMinSize 2 gives [a,b], [a,c], [b,c], [a,b,c]. The count is the sum of C(n, k) over
        // the sizes, so it grows quickly.
        List<List<T>> result = new LinkedList<>();
        // A pMaxSize above the list size is capped, so the largest sublist is the whole list.
        int maxSize = pOrigin.size() > pMaxSize ? pMaxSize : pOrigin.size();

        // pMinSize must be at least 1. Size 0 creates an empty cursor array, and indexing its last
        // element throws.
        if (maxSize < pMinSize)
            return result;
        // We need to get all cartesian products of origin until we have a list of size = size
        for (int i = pMinSize; i <= maxSize; i++)
            result.addAll(getCartesianProductOfListSize(pOrigin, i, pxFilter));
        return result;
    }

    /**
     * Generic method to list the cartesian product of a list by computing cursors
     * for the list combinations
     *
     * @param pOrigin the list of elements
     * @param pFixedSize desired sublist combination size
     * @param pxFilter function to be checked against a sublist
     * @param <T> type of elements contained in the list
     * @return the cartesian product of specified size sublists of pOrigin, with elements order unchanged
     */
    private static <T> List<List<T>> getCartesianProductOfListSize(List<T> pOrigin, int pFixedSize, Predicate<List<T>> pxFilter)
    {

        // Cursors are strictly increasing indices into pOrigin and advance in lexicographic order.
        // With 4 elements and size 2 they run [0,1], [0,2], [0,3], [1,2], [1,3], [2,3]. The filter
        // must reject every extension of a rejected prefix, because a failing prefix skips all
        // combinations that start with it.
        int[] cursors = new int[pFixedSize];
        int lastElement = pFixedSize - 1;
        //Cursor algorithm limits himself to [k-1, .. , 1, 0]
        int originSize = pOrigin.size();

        List<List<T>> result = new LinkedList<>();
        // Initiate cursors
        for (int i = 0; i < pFixedSize; i++)
            cursors[i] = i;

        int cursorToIncrement;

        while (true)
        {
            cursorToIncrement = lastElement;

            /*
             * Before testing the result combination, we will improve filter performance by
             * checking if one of the prefixed sublists satisfy the filter (it is possible
             * to have one of these starred criteria : size=2, product > 10).
             * If one of our sublists satisfies the filter, we move the corresponding cursor by as much as possible
             */
            if (pxFilter != null)
            {
                // Using the fact that our cursors are ordered when building our predicate tree
                int maxIdToCheck;
                // we won't check from lastElement-1 in order to prevent us from checking the whole list
                // (which is done at the end of iteration) only when the first element of the combination is filled
                for (maxIdToCheck = lastElement - 1; maxIdToCheck > 1 && cursors[maxIdToCheck] == cursors[maxIdToCheck + 1] - 1; maxIdToCheck--)
                    ;
                // Prefixes are tested only when the scan moved below lastElement - 1, which needs
                // the last two cursors to be adjacent, as right after the tail is reset. Because
                // the scan stops at index 1, pruning needs at least four elements per combination.
                // With size 4 it tests the prefixes of length 2 and 3.
                if (maxIdToCheck < lastElement - 1)
                    // We might have checked twice this predicate on the same cursor value, only if cursors[maxIndex] == 1 and this test failed
                    // however it is negligible in terms of performance, so we won't check with maxIdToCheck > 0
                {
                    for (int i = maxIdToCheck; i < lastElement; i++)
                    {
                        int[] tmpCursors = new int[i + 1];
                        for (int j = 0; j <= i; j++)
                            tmpCursors[j] = cursors[j];
                        List<T> resultCombination = getCombination(pOrigin, tmpCursors);
                        if (!pxFilter.test(resultCombination))
                        {
                            // Advancing the last cursor of the failing prefix skips every
                            // combination that shares it.
                            cursorToIncrement = i;
                            break;
                        }
                    }
                }

            }

            if (cursorToIncrement == lastElement)
            {
                List<T> resultCombination = getCombination(pOrigin, cursors);
                // Adds if no filter is present or the filter has been triggered
                if (pxFilter == null || pxFilter.test(resultCombination))
                    result.add(resultCombination);
                // The last cursor may reach originSize - 1 before an earlier cursor has to move.
                cursors[lastElement]++;
                if (cursors[lastElement] < originSize)
                    continue;

                // Last cursor reached last possible value
                cursors[lastElement]--;

                // Search for the cursor to modify
                int idxToMove;
                // Finds the rightmost cursor with a gap before its successor. A cursor with no gap
                // cannot advance without colliding.
                for (idxToMove = pFixedSize - 2; idxToMove >= 0 && cursors[idxToMove] >= cursors[idxToMove + 1] - 1; idxToMove--) ;

                if (idxToMove >= 0)
                {
                    // Move it
                    cursors[idxToMove]++;

                    // Shift all consecutive cursors to their minimum possible value
                    for (int i = idxToMove + 1; i < pFixedSize; i++)
                        cursors[i] = cursors[i - 1] + 1;
                }
                else
                    break; // Reached the end, break
            }
            else
            {


                // A cursor already at its maximum position carries to the nearest earlier cursor
                // that can still move.
                for (; cursorToIncrement >= 0 && cursors[cursorToIncrement] == originSize - pFixedSize + cursorToIncrement; cursorToIncrement--) ;
                if (cursorToIncrement < 0)
                    break;

                // Increment cursor to increment
                cursors[cursorToIncrement]++;

                // And set all its successors to their minimum possible value
                for (int i = cursorToIncrement + 1; i < pFixedSize; i++)
                    cursors[i] = cursors[i - 1] + 1;

                // Verify if we are not exceeding the last cursor max value
                if (cursors[lastElement] < originSize)
                    continue;
                else
                    break;
            }
        }
        return result;
    }

    private static <T> List<T> getCombination(List<T> pOrigin, int[] pCursors)
    {
        // Cursors ascend, so elements appear in pOrigin order.
        List<T> result = new ArrayList<>(pCursors.length);
        for (int i = 0; i < pCursors.length; i++)
            result.add(pOrigin.get(pCursors[i]));
        return result;
    }

    public static <T> Stream<T> filterAndCastList(Stream<?> pStream, Class<T> pClass)
    {
        // Drops elements that are not pClass instances, nulls included, since isInstance(null) is
        // false.
        if (pStream != null)
            return pStream.filter(pClass::isInstance).map(pClass::cast);
        return Stream.empty();
    }

    public static <T> List<T> filterAndCastList(List<?> pList, Class<T> pClass)
    {
        if (pList != null)
            return filterAndCastList(pList.stream(), pClass).collect(Collectors.toList());
        // A null list gives the shared immutable empty list, so callers must not add to the
        // result.
        return Collections.emptyList();
    }


}
