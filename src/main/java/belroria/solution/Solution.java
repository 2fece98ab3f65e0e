/*
 * Holds a solution's problem id, label, guid, inputter and step units exactly as given to the
 * constructor; the step array is stored by reference, not copied.
 */
package belroria.solution;

import belroria.StepUnit;

/** A worked solution, as SolutionManager reads it from its SOLUTIONXML.
 */
public class Solution {

	private ProblemID id;
	private String label;
	private String guid;
	private SolutionInputter inputter;
	private StepUnit[] stepUnits;

	public Solution(ProblemID id, String label, String guid, SolutionInputter inputter, StepUnit[] stepUnits) {
		this.id = id;
		this.label = label;
		this.guid = guid;
		this.inputter = inputter;
		this.stepUnits = stepUnits;
	}

	public ProblemID getID() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getGUID() {
		return guid;
	}

	public SolutionInputter getInputter() {
		return inputter;
	}

	public StepUnit[] getStepUnits() {
		return stepUnits;
	}

	/**
	 * Delegates to the problem id, so a Solution built with a null id throws here.
	 */
	public String getStatement() {
		return id.getStatement();
	}
}
