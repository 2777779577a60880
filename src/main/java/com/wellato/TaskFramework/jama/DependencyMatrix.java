package com.wellato.TaskFramework.jama;

import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.matrix.MatrixAccessor;

import java.util.List;

public final class DependencyMatrix extends MatrixAccessor {

	private static final long serialVersionUID = -2351419228582952828L;

	private static final Integer DEFAULT_NUMBER_OF_NODES = 50;
	private static final Integer ADD_DEPENDENCY = 1;
	private static final Integer REMOVE_DEPENDENCY = 0;

	private Integer numberOfNodes;

	/**
	 * The matrix is square, with rows marking dependents and columns marking prerequisites, and
	 * every entry starts at 0.
	 */
	public DependencyMatrix(int numberOfNodes) {
		super(numberOfNodes, numberOfNodes, 0.0);
		this.numberOfNodes = numberOfNodes;
	}

	public DependencyMatrix() {	
		this(DEFAULT_NUMBER_OF_NODES);
	}

	/** Get a square submatrix.
	      @param r    Array of indices used for both rows and columns.
	      @return     A(r(:),r(:))
	      @exception  ArrayIndexOutOfBoundsException Submatrix indices
	   */

	private DependencyMatrix getMatrix(int [] r) {

		DependencyMatrix X = new DependencyMatrix(r.length);
		double [][] B = X.getArray();

		// Entry (i, j) of the result is entry (r[i], r[j]) of this matrix, so dependencies among
		// the chosen nodes keep their order.
		for (int i = 0; i < r.length; i++) {
			for (int j = 0; j < r.length; j++) {
				B[i][j] = this.getArray()[r[i]][r[j]];
			}
		}
		return X;
	}

	public DependencyMatrix getSubMatrix(int numberOfDesiredNodes) {
		// the sub-matrix has to lie within matrix boundaries
		if (numberOfDesiredNodes >= 1 && numberOfDesiredNodes <= getNumberOfNodes()) {
			// Returns the same instance, not a copy, so changes to the result also change this
			// matrix.
			if (numberOfDesiredNodes == getNumberOfNodes()) {
				// dont process anything, return as is
				return this;
			}
			else {
				// keep the first nodes and drop the rest,
				// for example, nodes = { 0..99} and we want to streamline the count down to 12
				// lets keep { 0..11 } nodes and drop the rest
				int[] desiredIndices = new int[numberOfDesiredNodes];
				for (int i = 0; i < numberOfDesiredNodes; ++i) {
					desiredIndices[i] = i;
				}
				return getMatrix(desiredIndices);
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Sets entry (source, destination) to 1, meaning destination depends on source.
	 */
	public void addDependency(int source, int destination) {
		set(source, destination, (double)ADD_DEPENDENCY);
	}

	public void removeDependency(int source, int destination) { 
		set(source, destination, (double)REMOVE_DEPENDENCY);
	}

	public void clearAllDependencies() {

		// Only row entries exactly equal to 1 are cleared; other non-zero values stay.
		for(int i = 0 ; i < numberOfNodes; ++i) {
			List<Integer> dependentIndices = TaskUtils.getDependentNodes(i, this);
			for(int target : dependentIndices) {
				removeDependency(i, target);
			}
		}
	}

	public void removeAllDependenciesForTask(int index) {
		List<Integer> linkedIndices = TaskUtils.getDependentNodes(index, this);
		for(int target: linkedIndices) {
			removeDependency(index, target);
		}

		// Outgoing links are cleared first, then incoming ones; a self-dependency has already been
		// removed by the first loop.
		List<Integer> prerequisiteIndices = TaskUtils.getPreRequisiteNodes(index, this);
		for(int source: prerequisiteIndices) {
			removeDependency(source, index);
		}
	}

	public int getNumberOfNodes() {
		return this.numberOfNodes;
	}
}
