package belroria.solution;

/** Who compiled a solution's XML, and with which version.
 */
public class SolutionInputter {

	private String compilerVersion;

	public SolutionInputter(String compilerVersion) {
		this.compilerVersion = compilerVersion;
	}

	public String getCompilerVersion() {
		return compilerVersion;
	}
}
