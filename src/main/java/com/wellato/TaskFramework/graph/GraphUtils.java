package com.wellato.TaskFramework.graph;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.matrix.AdjacencyMatrix;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The Class GraphUtils.
 */
public final class GraphUtils {

    /**
     * Subgraph returns subgraph.
     * 
     * @param matrix
     *            matrix
     * @param k
     *            k
     * @return subgraph
     */
    public static AdjacencyMatrix subgraph(AdjacencyMatrix matrix, int k) {
        // A null matrix is returned as is; prefixSubgraph also gives null when k is out of
        // 1..size.
        if(matrix != null) return matrix.prefixSubgraph(k);
        return matrix;
    }

    /**
     * Constant function returning zero for every argument.
     * 
     * @param mask
     *            Mask
     * @return the Long
     */
    public static Long zeroMask(Long mask) {
        // The argument is ignored, so callers always get a fresh zero mask.
        return 0L;
    }

    /**
     * New unique id.
     * 
     * @return the string
     */
    public static String newUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns a list of neighbors of given vertex. Returns null in case of a
     * negative vertex.
     * 
     * @param vertex
     *            Vertice
     * @param matrix
     *            Matrix
     * @return list of neigbour
     */
    public static List<Integer> neighborsOf(int vertex, AdjacencyMatrix matrix) {
        // Negative vertices give null rather than an empty list; larger out-of-range values are
        // left to getRow.
        if (vertex < 0)
            return null;

        return rowNeighbors(vertex, matrix);
    }

    /**
     * Returns list of vertices whose column contains no '1', i.e. vertices
     * without incoming edges.
     * 
     * @param matrix
     *            matrix
     * @return the isolated vertices
     */
    public static List<Integer> isolatedVertices(AdjacencyMatrix matrix) {
        List<Integer> isolatedVertices = new LinkedList<Integer>();

        /*
         * For each columns we just look is it filled with at least one '1'
         */
        for (int i = 0; i < matrix.getSize(); i++) {
            double[] col = matrix.getColumn(i);
            int total = 0;
            for (double value : col)
                total |= (int) value;

            if (total == 0)
                isolatedVertices.add(i);
        }
        return isolatedVertices;
    }

    /**
     * Depth-first search from vertex k along outgoing edges. Returns true once
     * a vertex already marked in the intersection mask is reached.
     * 
     * @param k
     *            k
     * @param intersection
     *            intersection
     * @param union
     *            union
     * @param matrix
     *            matrix
     * @return true, if successful
     */
    public static boolean canExtendClique(int k, Long intersection, Long union,
            AdjacencyMatrix matrix) {
        // Reaching a vertex already on the current path means the walk has come back on itself.
        if (hasBit(intersection, k))
            return true;

        // Marks are added to local copies, so sibling branches do not see each other's path.
        Long localIntersection = intersection, localUnion = union;
        localIntersection = GraphUtils.setBit(localIntersection, k);
        localUnion = GraphUtils.setBit(localUnion, k);

        boolean result = false;

        // No visited set is kept beyond the path, so an acyclic graph can be walked many times
        // over shared descendants.
        List<Integer> neighbors = GraphUtils.rowNeighbors(k, matrix);
        for (Integer neighbor : neighbors) {
            result = canExtendClique(neighbor, localIntersection, localUnion,
                    matrix);
            if (result) {
                return result;
            }
        }
        return result;
    }

    /**
     * Same root task checks if two are from the same chained group of tasks. It
     * basically back traces tasks going left in chain of linearly linked tasks.
     * Tasks that are from different chains never return same beggining
     * regardles of their level.
     * 
     * @param a
     *            A
     * @param b
     *            B
     * @return true, if successful
     */
    public static boolean sameRootTask(Task a, Task b) {
        Task aParent = a;
        // Walks up to the topmost ancestor; a loop in the parent links would never end.
        while (aParent.getParentTask() != null) {
            aParent = aParent.getParentTask();
        }
        Task bParent = b;
        while (bParent.getParentTask() != null) {
            bParent = bParent.getParentTask();
        }
        // Roots are compared with equals, so identity depends on Task's equals.
        return aParent.equals(bParent);
    }

    /**
     * Checks 'k' i-th bit.
     * 
     * @param mask
     *            Mask
     * @param k
     *            K
     * @return true, if successful
     */
    public static boolean hasBit(Long mask, int k) {
        // Long shift uses only the low six bits of k, so k of 64 reads bit 0; masks only track
        // vertices 0..63.
        int result = (int) ((mask >> k) & 1);
        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets 'k' i-th bit.
     * 
     * @param mask
     *            Mask
     * @param k
     *            K
     * @return mask
     */
    public static Long setBit(Long mask, int k) {
        // Same six-bit wrap: with k = 65 this sets bit 1.
        return ((1L << k) | mask);
    }

    /**
     * Row neighbors returns a list of immidiate neighbors for given vertex:
     * the column indices whose value in the given row equals '1'.
     * 
     * @param row
     *            Row
     * @param matrix
     *            Matrix
     * @return the lList
     */
    public static List<Integer> rowNeighbors(int row, AdjacencyMatrix matrix) {
        int sizer;
        List<Integer> neighbors = new LinkedList<Integer>();

        double[] arr = matrix.getRow(row);

        for (sizer = 0; sizer < arr.length; sizer++) {

            // Only an exact 1.0 counts as an edge, unlike isolatedVertices, which accepts any
            // value truncating to nonzero.
            if (arr[sizer] == 1) {
                neighbors.add(sizer);
            }
        }
        return neighbors;
    }

    /**
     * Runs canExtendClique from every vertex with a fresh zero mask. Returns
     * true if any search reaches a vertex already on its path.
     * 
     * @param matrix
     *            Matrix
     * @return true, if successful
     */
    public static boolean hasClique(AdjacencyMatrix matrix) {
        Long mask = 0L;

        for (int i = 0; i < matrix.getSize(); i++) {
            // Reset before every start vertex, so the hasBit check below is always false and every
            // vertex is searched.
            mask = GraphUtils.zeroMask(mask);
            if (!GraphUtils.hasBit(mask, i)) {
                boolean result = canExtendClique(i, mask, 0L, matrix);
                if (result) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Returns neighbors of a matrix. Approach is similar to the row one. Just
     * instead of one row being anchor for rest of the neighbours we declare one
     * column to serve that initial purpose.
     * 
     * @param col
     *            Col
     * @param matrix
     *            Matrix
     * @return the lList
     */
    public static List<Integer> columnNeighbors(int col, AdjacencyMatrix matrix) {
        int sizer2;
        List<Integer> neighbors = new LinkedList<Integer>();
        double[] arr = matrix.getColumn(col);
        for (sizer2 = 0; sizer2 < arr.length; sizer2++) {
            // Row indices in the given column equal to exactly 1.0, i.e. sources of incoming
            // edges.
            if (arr[sizer2] == 1) {
                neighbors.add(sizer2);
            }
        }

        return neighbors;
    }

}
