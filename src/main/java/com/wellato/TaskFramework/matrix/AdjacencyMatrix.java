package com.wellato.TaskFramework.matrix;

import com.wellato.TaskFramework.graph.GraphUtils;

import java.util.List;

/**
 * Adjacency matrix of a graph of composed tasks, with edge and subgraph
 * operations.
 * 
 */
public final class AdjacencyMatrix extends MatrixAccessor {
    /**
     * Maximum value of vertices to be stored; not enforced.
     */
    private static final Integer MAXIMUM_VALUE_OF_VERTICES = 50;

    /**
     * Value marking an existing edge.
     */
    private static final Integer ONE = 1;

    /**
     * Value marking a missing edge.
     */
    private static final Integer ZERO = 0;

    public AdjacencyMatrix(int dimension) {
        // Starts with every entry 0.0, i.e. no edges.
        super(dimension, dimension, 0.0f);
        // size is set once and tracks the square dimension; nothing here resizes the matrix.
        this.size = dimension;
    }

    /**
     * Number of vertices contained in entire graph.
     */
    private Integer size;

    /**
     * Copies values of selected rows and columns into new matrix. Content of
     * selected rows, columns is stored in place corresponding to current order
     * of those indexes.
     * 
     * @param selectRowsAndCols
     * @return Copy of the matrix.
     */
    private AdjacencyMatrix copySubmatrix(int[] selectRowsAndCols) {
        int i, j;

        // The result is square with side equal to the selection length; duplicate indices copy the
        // same row and column twice.
        AdjacencyMatrix copiedResult = new AdjacencyMatrix(
                selectRowsAndCols.length);
        double[][] array = copiedResult.getArray();

        for (i = 0; i < selectRowsAndCols.length; i++) {
            for (j = 0; j < selectRowsAndCols.length; j++) {
                // Entry (i, j) of the result is entry (sel[i], sel[j]) here. With sel = {0, 2},
                // result[1][0] = this[2][0].
                array[i][j] = this.getArray()[selectRowsAndCols[i]][selectRowsAndCols[j]];
            }
        }
        return copiedResult;
    }

    /**
     * Removes every outgoing edge of every vertex, row by row.
     */
    public void propagateClear() {
        for (int i = 0; i < this.size; i++) {
            // Neighbors are collected before removal, so edits do not affect the list being looped
            // over.
            List<Integer> neighbors = GraphUtils.rowNeighbors(i, this);
            for (Integer k : neighbors) {
                this.removeEdge(i, k);
            }
        }
    }

    /**
     * Add's edge from node i to node j. It's equbalent of setting a
     * corresponding value in Adjacency matrix to one.
     * 
     * @param i
     *            I
     * @param j
     *            J
     */
    public void addEdge(int i, int j) {
        // Any indices outside 0..size-1 are rejected by Jama's set with an index exception.
        this.set(i, j, ONE);
    }

    /**
     * Gets the size.
     * 
     * @return the size
     */
    public int getSize() {
        return this.size;
    }

    /**
     * Remove's edge from node i to node j. It's equbalent of setting a
     * corresponding value in Adjacency matrix to zero.
     * 
     * @param i
     *            I
     * @param j
     *            J
     */
    public void removeEdge(int i, int j) {
        this.set(i, j, ZERO);
    }

    /**
     * Prefix subgraph return subgraph of a graph. Subgraph consists of 'q'
     * nodes counted from 0(included to 'q-1') that lead only to chosen 'q'
     * nodes.
     * 
     * @param q
     *            Take first 'q' nodes and return subgraph.
     * @return the AMatrix
     */
    public AdjacencyMatrix prefixSubgraph(int q) {
        int i;
        // Out-of-range q gives null, not an exception; q = 0 is treated as invalid.
        if (q < 1 || q > this.getSize()) {
            return null;
        }
        // Optimization, the prefix Subgraph of a whole graph is a graph itself
        else {
            if (q == this.getSize()) {
                // Returns this matrix itself, not a copy, so edits to the result change the
                // original.
                return this;
            }
        }
        int[] selectVector = new int[q];
        for (i = 0; i < q; i++) {
            selectVector[i] = i;
        }
        // Keeps vertices 0..q-1 and only edges among them. With q = 2 on a 3-vertex graph, edges
        // to or from vertex 2 are dropped.
        return this.copySubmatrix(selectVector);
    }

    /**
     * Remove edges to and from vertex. Making it isolated. There is a clear
     * difference between removing edges until and after, in case of a directed
     * graph. Here we consider both of them removed.
     * 
     * @param vertex
     *            Vertex to be isolated.
     */
    public void isolateVertex(int vertex) {
        /**
         * Removal of outgoing edges.
         */
        List<Integer> outgoingEdges = GraphUtils.rowNeighbors(vertex, this);
        // The neighbor list is taken before edges are removed, so removal does not disturb the
        // loop.
        for (Integer destination : outgoingEdges)
            this.removeEdge(vertex, destination);
        /**
         * Removal of incoming edges.
         */
        List<Integer> incomingEdges = GraphUtils.columnNeighbors(vertex, this);
        // A self-loop is already cleared by the outgoing pass and is not found again here.
        for (Integer source : incomingEdges)
            this.removeEdge(source, vertex);
    }

}
