/*
 * Rebuilds the SOLUTION_INFO table with one row of statistics per active solution, grouped by
 * book. The constructor does all the work: it drops and recreates the table, lists book titles
 * with a query, then for each book loads every active solution, counts its step units by type and
 * inserts a row through one prepared statement. The main method runs it over the textcodes of the
 * test definitions table and then ends the program.
 */
package belroria.solution;

import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.StepUnit;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbUtilities;

public class SolutionWalker {
	DataSource _source;
	PreparedStatement _prepSt;
	Logger _logger = LoggerFactory.getLogger(SolutionWalker.class);

	public SolutionWalker(String sqlToGetBooks) throws SbException {
		Connection conn = null;
		Statement stm = null;
		try {
			_source = BelroRiaProperties.getInstance()
					.getDataSourceObject();
			
			// recreate the SOLUTION_INFO table
			String s =  "INSERT INTO " + "SOLUTION_INFO(" +
				"problemindex, compiler_version, xml_length, " +
				 "step_count, hint_count, question_count, proof_count, problem_statement)" +
				 "VALUES(?,?,?,?,?,?,?,?)";
			
			conn = _source.getConnection();
			_prepSt = conn.prepareStatement(s);

			stm = conn.createStatement();
			try {
				// Dropping a table that does not exist throws; the error is ignored so the create
				// below runs whether or not the table was there.
				stm.executeUpdate("DROP TABLE SOLUTION_INFO");
			}
			catch(Exception e) {
				// table may not exist yet
			}
			
			String siq = "CREATE TABLE SOLUTION_INFO( "
                + "problemindex varchar(100) PRIMARY KEY, "
                + "compiler_version varchar(50), "
                + "xml_length integer, "
                + " step_count integer, "
                + "hint_count integer, "
                + "question_count integer, "
                + "proof_count integer, "
                + "problem_statement text)";
            System.out.println(siq);
            stm.executeUpdate(siq);
            
				

			// With no query given, each distinct book title not matching '%cpm%' is used; a query
			// passed in must return a BOOKTITLE column.
			String sSQL = (sqlToGetBooks!=null)
            ?sqlToGetBooks:"select DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE NOT LIKE '%cpm%'";
			SbRecordSet rsB =_source.getSbDBConnection().createRecordSet("", sSQL);
			for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
				String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");
				// Single quotes in the title are doubled so a title containing an apostrophe stays
				// inside the SQL string literal.
				sSQL = "select PROBLEMINDEX, length(SOLUTIONXML) FROM SOLUTIONS S WHERE " + "BOOKTITLE = '"
				        + sBook.replace("'", "''") + "' AND ACTIVE = 1";
				SbRecordSet rs =_source.getSbDBConnection().createRecordSet("", sSQL);
				_logger.info("Processing '" + rs.getTotalRowCount() + "' from '" + sBook + "'");
				for (int i = 0, t = rs.getTotalRowCount(); i < t; i++) {
					SbRecordSetRow row = rs.getRow(i);
					String sID = row.getString("PROBLEMINDEX");
					
					int xml_length = SbUtilities.getInt(row.getColumnValue(1));

					Solution solution = SolutionManager.getSolution(sID);
					String compilerVersion = solution.getInputter().getCompilerVersion();
					String problemStatement = solution.getStatement();
					String html = (problemStatement != null) ? problemStatement.trim() : "";
					// A statement starting with an h1 tag is only reported on standard output; it
					// is still counted and inserted.
					if (html.toLowerCase().startsWith("<h1")) {
						System.out.println("starts with h1: " + sID);
					}

					int step_count = 0;
					int hint_count = 0;
					int question_count = 0;
					int proof_count = 0;

					StepUnit[] su = solution.getStepUnits();

					// Each step unit counts toward one of four types; any other type is logged and
					// left out of every count. For example, types step, step, hint and note give
					// step_count 2, hint_count 1 and the rest 0.
					for (int c = 0, ct = su.length; c < ct; c++) {
						String type = su[c].getType();
						if (type.equals("question"))
							question_count++;
						else if (type.equals("step"))
							step_count++;
						else if (type.equals("hint"))
							hint_count++;
						else if (type.equals("proofstep"))
							proof_count++;
						else {
							BelroRiaLogger.logMessage("solution_walker", "unknown step type: '" + type  + "'", "");
						}
					}
					
					// problemindex is the primary key, so a PROBLEMINDEX listed under two books
					// makes the second insert fail, which ends the whole walk with an SbException.
					_prepSt.setString(1, sID);
					_prepSt.setString(2, compilerVersion);
					_prepSt.setInt(3, xml_length);
					_prepSt.setInt(4,step_count);
					_prepSt.setInt(5, hint_count);
					_prepSt.setInt(6,question_count);
					_prepSt.setInt(7,proof_count);
					_prepSt.setString(8, problemStatement);
						
					_prepSt.execute();
				}
			}
		}
		catch(Exception e) {
			throw new SbException(e, "Error creating Solution Checker object");
		} finally {
			// Both release calls sit in finally, so the prepared statement, statement and
			// connection are passed back after success or failure alike.
			SqlUtilities.releaseResources(null, _prepSt, null);
			SqlUtilities.releaseResources(null, stm, conn);
		}
		_logger.info("SolutionWalker complete");
	}
	
	public static void main(String args[]) {
		try {

    
			SbUtilities.isStandAlone(true);
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

			new SolutionWalker("select distinct textcode as BOOKTITLE from HA_TEST_DEF where textcode > ''" +
					" order by textcode");
			
			System.out.println("Complete!!");
		}			
		catch(Exception e) {
			SbLogger.postMessage(e);
		}
		// Runs after success and after a logged failure, so the program ends with status 0 either
		// way.
		System.exit(0);
	}
    
}
