package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class TaskUtils {

	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	public static DependencyMatrix optimizeDependencyMatrixSize(DependencyMatrix graph, int numberOfSubTasks) {
		// the number of dependent/pre-requisite nodes is not limited here;
		// the matrix is simply cut down to a sub-matrix of the given size

		if (null != graph) {
			return graph.getSubMatrix(numberOfSubTasks);
		}
		else {
			return graph;
		}
	}

	/**
	 * A negative index yields null rather than an empty list, so callers must check for null.
	 */
	public static List<Integer> getDependentNodeIndices(int indexOfSubTask, DependencyMatrix dependencyGraph) {	 
		if (indexOfSubTask < 0) {
			return null;
		}
		return getDependentNodes(indexOfSubTask, dependencyGraph);
	}


	public static List<Integer> getDependentNodes(int indexOfSubTask, DependencyMatrix matrix) {
		List<Integer> dependentNodes = new LinkedList<Integer>();

		double[] cols = matrix.getRow(indexOfSubTask);
		// Column i of row indexOfSubTask holds 1 when node i depends on that task; any other value
		// is ignored.
		for (Integer i = 0; i < cols.length; ++i) {
			if (cols[i] == 1) {
				dependentNodes.add(i);
			}
		}
		return dependentNodes;  
	}

	public static List<Integer> getPreRequisiteNodes(int indexOfSubTask, DependencyMatrix matrix) {
		List<Integer> preReqNodes = new LinkedList<Integer>();

		// Row i of column indexOfSubTask holds 1 when node i is a prerequisite of that task.
		double[] rows = matrix.getColumn(indexOfSubTask);
		for (Integer i = 0; i < rows.length; ++i) {
			if (rows[i] == 1) {
				preReqNodes.add(i);
			}
		}
		return preReqNodes;  
	}

	public static List<Integer> getLeafNodes(DependencyMatrix matrix) {
		List<Integer> leafNodes = new LinkedList<Integer>();

		boolean isLeafNode;
		for (int i = 0; i < matrix.getNumberOfNodes(); ++i) {
			isLeafNode = false;
			// leafNodes are the ones which does not have any dependent nodes
			double[] cols = matrix.getRow(i);
			for (double col : cols) {
				// Any non-zero entry in the row, after truncation to int, marks the node as having
				// a dependent, so values like 0.5 count as no dependency here.
				isLeafNode |= ((int) col != 0);
			}
			if (!isLeafNode) {
				leafNodes.add(i);
			}
		}
		return leafNodes;
	}

	public static List<Integer> getInitialNodes(DependencyMatrix matrix) {
		List<Integer> initialNodes = new LinkedList<Integer>();

		// initial nodes are the tasks that does not require any other subTask's completion
		boolean isLeafNode;
		for (int i = 0; i < matrix.getNumberOfNodes(); ++i) {
			isLeafNode = false;
			// initial nodes are the ones which do not have any pre-requisite nodes
			double[] rows = matrix.getColumn(i);
			for (double row : rows) {
				isLeafNode |= ((int) row != 0);
			}
			if (!isLeafNode) {
				initialNodes.add(i);
			}
		}
		return initialNodes;
	}

	/**
	 * Walks each task up to its root; the two tasks share an ancestor only when their roots are
	 * equal.
	 */
	public static boolean haveCommonAncestorTask(Task task1, Task task2) {

		Task ancestorTask1 = task1;
		while(ancestorTask1.getParentTask() != null) {
			ancestorTask1 = ancestorTask1.getParentTask();
		}

		Task ancestorTask2 = task2;
		while(ancestorTask2.getParentTask() != null) {
			ancestorTask2 = ancestorTask2.getParentTask();
		}

		return ancestorTask1.equals(ancestorTask2);
	}

	public static boolean isCyclic(DependencyMatrix matrix) {
		// starting from each node, traverse its paths depth first and
		// report a cycle when a node is reached again on the same path

		boolean isCyclic = false;
		// Node sets are kept as bits of a long, so node indices must stay below 64; a shift by 64
		// or more wraps round in Java and aliases lower nodes.
		Long visitedNodes = 0L;
		Long traversedNodes = 0L;

		for(int i = 0; i < matrix.getNumberOfNodes(); ++i) {

			// The traversed set is cleared before each start node, so every node gets its own
			// fresh depth-first search.
			traversedNodes = resetAllBits(traversedNodes);
			if(isBitSet(traversedNodes, i))
				continue;

			isCyclic = checkForCyclesInPathOfNode(i, traversedNodes, visitedNodes, matrix);
			if(isCyclic) {
				break;
			}
		}

		return isCyclic;
	}

	/***
	 * This is a recursive function.
	 * @param node
	 * @param traversedNodes
	 * @param visitedNodes
	 * @param matrix
	 * @return true if a cycle is found on a path starting at the node
	 */
	public static boolean checkForCyclesInPathOfNode(int node, Long traversedNodes, Long visitedNodes, DependencyMatrix matrix) {

		boolean isCyclic = false;

		// Long values are immutable and passed by reference value, so setting bits here affects
		// only this call and its descendants: the set records exactly the current path.
		if(!isBitSet(traversedNodes, node)) {
			traversedNodes = setBit(traversedNodes, node);
			visitedNodes = setBit(visitedNodes, node);

			List<Integer> dependents = getDependentNodes(node, matrix);
			for(Integer dependent : dependents) {

				isCyclic = checkForCyclesInPathOfNode(dependent, traversedNodes, visitedNodes, matrix);
				if(isCyclic) {
					break;
				}
			}
		}
		else {
			// Reaching a node already on the current path means a cycle exists.
			return true;
		}

		return isCyclic;
	}

	public static Long setBit(Long longAsABitField, int index) {
		Long pos = 1L << (long) index;
		return longAsABitField | pos;
	}

	public static boolean isBitSet(Long longAsABitField, int index) {
		// Shifts right and masks the lowest bit; for value 0b101 and index 2 this gives 1.
		return ((longAsABitField >> (long) index) & 1) == 1;
	}

	public static Long resetBit(Long longAsABitField, int index) {
		Long pos = 1L << (long) index;
		return longAsABitField & ~ pos;
	}

	/**
	 * The argument is ignored; callers rely on the returned 0.
	 */
	public static Long resetAllBits(Long longAsABitField) {
		return 0L;
	}
}
