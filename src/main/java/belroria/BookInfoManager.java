/*
 * Looks up a textbook's name by its text code in BOOKINFO through a pooled connection and returns
 * it as a BookInfo; the single instance is created lazily under a lock.
 */
package belroria;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Reads textbooks from the BOOKINFO table.
 */
public class BookInfoManager {

	private static BookInfoManager __instance;

	public static synchronized BookInfoManager getInstance() {
		if (__instance == null) {
			__instance = new BookInfoManager();
		}
		return __instance;
	}

	public BookInfo getBookInfo(String textCode) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement("SELECT textname FROM BOOKINFO WHERE textcode = ?");
			ps.setString(1, textCode);
			rs = ps.executeQuery();
			// A missing row is a BelroRiaException of its own, which the first catch rethrows
			// unchanged instead of wrapping it again.
			if (!rs.next()) {
				throw new BelroRiaException("Book '" + textCode + "' not found");
			}
			return new BookInfo(rs.getString("textname"));
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reading book '" + textCode + "'");
		} finally {
			// Runs on return and on every exception, so the pooled connection goes back in all
			// cases.
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
}
