/*
 * Maps an index name to a new writer for that index.
 */
package belroria.search;

import belroria.BelroRiaException;

public class HMIndexWriterFactory {

	/**
	 * @param name pages, activities, inmh, book, video or solution
	 */
	public static HMIndexWriter getHMIndexWriter(String name) throws BelroRiaException {
		// Names must match exactly, including case. Each call builds a fresh writer, and null or
		// any other name ends in a BelroRiaException.
		if ("pages".equals(name))
			return new HMPagesIndexWriterImpl();
		if ("activities".equals(name))
			return new HMActivitiesIndexWriterImpl();
		if ("inmh".equals(name))
			return new HMInmhIndexWriterImpl();
		if ("book".equals(name))
			return new HMBookIndexWriterImpl();
		if ("video".equals(name))
			return new HMVideoIndexWriterImpl();
		if ("solution".equals(name))
			return new HMSolutionIndexWriterImpl();
		throw new BelroRiaException("Unknown index writer '" + name + "'");
	}
}
