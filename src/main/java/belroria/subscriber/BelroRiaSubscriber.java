/*
 * Loads, creates and updates subscriber rows in the SUBSCRIBERS table, and drives a purchase from
 * payment through service grants, activation, confirmation email and a transaction record. An
 * instance is filled either by the key constructor or lookupByEmail, which copy one row into the
 * fields through setObjectData, or by the creating constructor, which inserts a new row. Setters
 * only change memory; saveChanges writes most fields back in one update, while addComment,
 * invalidate, registrationComplete and setReferrer write their own columns directly. Static
 * helpers generate collision-free ids, bulk-create accounts and update single account columns by
 * key.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;
import belroria.paypal.PayPalManager;
import belroria.subscriber.id.IdCreateStategy;
import belroria.subscriber.id.IdCreateStategyImpDefault;
import belroria.subscriber.service.HmServiceManager;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceVideoCombined;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

/** This class represents various subscription types and user data
 * associated with a given subscriber.
 */

public class BelroRiaSubscriber {	
	/**
	 * Row key; also used as the initial password for newly created subscribers.
	 */
	String _id;
	String _email;
	String _emailPassword;
	String _name;
	String _linkedAccount;
	/**
	 * Running comment log; starts empty so addComment can append to it before any row is loaded.
	 */
	String _comments="";
	/**
	 * One of the STATUS_ constants below; isValid treats only the active value as valid.
	 */
	String _status;
	String _method;
	String _zip;
	String _timeZoneCode;
	List<PurchasePlan> _plan;		
	String _school_type;
	String _subscriptionType;
	/**
	 * Holds "Y" or "N", derived from the integer check_geo_location column.
	 */
	String _checkGeoLocation;
	BelroRiaSubscriberSignupInfo _signupInfo;
	String _salesZone;
	int _isCollege;
	
	static String STATUS_ACTIVE = "A";
	static String STATUS_INACTIVE = "N";
	static String STATUS_CANCELED = "C";
	static String METHOD_PAYPAL = "P";
	static String METHOD_LINKSYS = "L";
	static String METHOD_PAYPAL_PAYMENTS_PLUS = "PPP";
	static String METHOD_SPECIAL = "X";
	
	Logger _logger = LoggerFactory.getLogger(BelroRiaSubscriber.class);
	
	public BelroRiaSubscriber() {
		// can only set by using lookup methods
		_id = "";		
	}


	/**
	 * Loads the row whose id equals key; a missing row raises the user-unknown exception, and any
	 * other failure is wrapped with a generic message.
	 */
	public BelroRiaSubscriber(String key) throws BelroRiaException {
		Connection conn=null;
		PreparedStatement ps = null;
		ResultSet rs=null;
		try {		
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SUBSCRIBER_BY_ID_QUERY);
			ps.setString(1,key);
			rs = ps.executeQuery();
			if(!rs.next()){
				throw new BelroRiaExceptionUserUnknown(key);
			}
			setObjectData(rs);
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error creating subscriber");
		} finally {
			// Runs on success and failure alike, so the pooled connection is always returned.
			SqlUtilities.releaseResources(rs,ps,conn);
		}
	}
	
	public void setId(String id) {
		this._id = id;
	}
	public String getStatus() {
		return _status;
	}
	public void setStatus(String status) {
		_status = status;
	}
	
	private static final String SUBSCRIBER_BY_ID_QUERY="SELECT * FROM SUBSCRIBERS WHERE id = ?";
	private static final String SUBSCRIBER_BY_EMAIL_QUERY="SELECT * FROM SUBSCRIBERS WHERE student_email = ? ";
	private static final String ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY="SELECT * from SUBSCRIBERS WHERE student_email = ?  AND status = ? and type = 'PS' ";    
	/**
	 * Fills this instance from the first row matching the email; with onlyActive it also requires
	 * status active and type 'PS'.
	 */
	public void lookupByEmail(String email, boolean onlyActive) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {				
			conn = HMConnectionPool.getConnection();
			if (onlyActive) {
				ps = conn.prepareStatement(ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY);
				// Parameter 2 exists only in the active-only query; the email goes into parameter
				// 1 for both queries below.
				ps.setString(2, STATUS_ACTIVE);
			} else {
				ps = conn.prepareStatement(SUBSCRIBER_BY_EMAIL_QUERY);				
			}
			ps.setString(1,email);
			rs = ps.executeQuery();
			if(!rs.next()){
				throw new BelroRiaException("Subscriber with email '" + email + "' not found");
			}
			setObjectData(rs);
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps,conn);
		}
	}
	
	/**
	 * Copies one SUBSCRIBERS row into the fields; the geo flag becomes "Y" only when the stored
	 * integer is above zero, so 0 or a negative value gives "N".
	 */
	private void setObjectData(ResultSet row) throws SQLException {
		_email = row.getString("student_email");
		_emailPassword = row.getString("password");
		_linkedAccount = row.getString("linked_account");
		_name = row.getString("responsible_name");
		_id = row.getString("id");
		_comments=row.getString("comments");
		_zip=row.getString("student_zip");
		_school_type = row.getString("school_type");
		_subscriptionType=row.getString("type");
		_status=row.getString("status");
		_timeZoneCode=row.getString("time_zone_code");
		_checkGeoLocation=row.getInt("check_geo_location")>0?"Y":"N";
		_salesZone=row.getString("sales_zone");
		_isCollege=row.getInt("is_college");
	}
	
	/** This is the constructor for creating a NEW subscriber.
	 * 
	 * @throws BelroRiaException
	 */
	
	public BelroRiaSubscriber(
			String type, 
			String responsible_name, 
			String responsible_email, 
			String student_name,	
			String student_email, 
			String student_zip,
			String how_heard, String store_code, String comments, String school_type, String payment_method, boolean isCollege)
		throws BelroRiaException {
		
		// Inserts a new active subscriber; an empty or null student email is rejected before
		// anything is written. The generated id doubles as the password.
		Connection conn=null;
		PreparedStatement stmt=null;

		try {
			conn = HMConnectionPool.getConnection();
			if (student_email == null || student_email.length()==0) {
				throw new BelroRiaException("assert: student_email is null or empty");
			}			
			_email = student_email;
			_zip = student_zip;
			_name = responsible_name;
			_school_type = school_type;
			// Passing null gives the default id strategy no plan to work from.
			_id = createUniqueID(null);			
			_emailPassword=_id;
			
			String query="INSERT INTO SUBSCRIBERS( id, date_created, status, type, responsible_name, responsible_email, student_email, student_zip, comments,password, is_college) VALUES(?,now(),?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(query);
			_status = STATUS_ACTIVE;
			
			stmt.setString(1, _id);
			stmt.setObject(2, _status);
			stmt.setObject(3, type);
			stmt.setObject(4, responsible_name);
			stmt.setObject(5, responsible_email);
			stmt.setObject(6, student_email);
			stmt.setObject(7, student_zip);
			stmt.setObject(8, comments);
			stmt.setObject(9, _id);		
			// The boolean is stored as 1 or 0 in is_college.
			stmt.setInt(10, isCollege?1:0);
			_logger.info("Creating new Subscriber: " + stmt.toString()); 

			stmt.execute();
			
		} catch (BelroRiaException hme) {
			throw hme;		
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error modifing subscriber info");
		} finally {
			SqlUtilities.releaseResources(null,stmt,conn);
		}
	}
	
	/**
	 * Grants every service of every plan in list order, one addService call per service.
	 */
	public void purchaseServices(List<PurchasePlan> plans) throws BelroRiaException {
    	
    	for (PurchasePlan pp: plans) {  
			for (BelroRiaSubscriberService service: pp.getServices()) {
				addService(service, pp);				
			}
    	}
    	    	
	}
	
	/**
	 * Asks the strategy for candidate keys until one matches no existing id, password, admin
	 * subscriber id or admin user name, compared case-insensitively. Because the counter is
	 * decremented before each try, starting from 20, at most 19 candidates are checked before
	 * giving up.
	 */
	public static String createUniqueIDByStategy(IdCreateStategy idCreateStategy) throws BelroRiaException {
		
			
		PreparedStatement prep=null;
		ResultSet rs=null;
		Connection connection=null;
		try {
			
			DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
			connection = source.getConnection();

			prep = connection
					.prepareStatement(SQL);
			String key;
			int max_attempts = 20;

			do {
				if(--max_attempts <= 0) {
					throw new BelroRiaException("Too many attempts trying to create a new unique ID");					
				}
				key = idCreateStategy.getNextId();
				
				prep.setString(1, key);
				prep.setString(2, key);
				prep.setString(3, key);
				prep.setString(4, key);
				rs = prep.executeQuery();
			} while (rs.next());
			return key;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BelroRiaException(e,"Cannot create unique key: " + e.getMessage());
		} finally {
			SqlUtilities.releaseResources(rs,prep,connection);
		}
	}	
	
	/**
	 * All four placeholders take the same candidate key; the UNION returns a row if the key is
	 * taken in either table.
	 */
	private static final String SQL = "SELECT upper(id) "
			+ "FROM SUBSCRIBERS " + "WHERE upper(id) = upper(?) "
			+ "OR upper(password) = upper(?) "
			+ "UNION "
			+ "SELECT upper(subscriber_id) as id "
			+ "FROM HA_ADMIN "
			+ "WHERE upper(subscriber_id) = upper(?) "
			+ "OR upper(user_name) = upper(?)";
	
	public static String createUniqueID(PurchasePlan plan) throws BelroRiaException {
		return createUniqueIDByStategy(new IdCreateStategyImpDefault(plan));					
	}
	
	/**
	 * Inserts numToCreate accounts with generated ids and payment method "X". The ids array is
	 * filled from the end, so with 3 accounts the first id lands in ids[2] and the last in ids[0].
	 */
	public static String[] createAccountsFromTemplate(int numToCreate, 
		String type, String status, String planType, String email, String comments)
	throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {

			PurchasePlan plan = new PurchasePlan(planType);
			
			conn = 
			BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			// One prepared statement is reused for every insert, with all parameters rebound on
			// each pass.
			ps = conn.prepareStatement("insert into SUBSCRIBERS(id, date_created, type, status, payment_method, comments)values(?,?,?,?,?,?)");;
			String[] ids = new String[numToCreate];
			while(numToCreate-- > 0) {
				String id = createUniqueID(plan);
				ids[numToCreate] = id;
				ps.setString(1, id);
				ps.setDate(2, new Date(new java.util.Date().getTime()));
				ps.setString(3, type);
				ps.setString(4, status);
				ps.setString(5, "X");
				ps.setString(6, comments);
	
				int effected = ps.executeUpdate();
				// A zero row count is only logged; the id still stays in the returned array.
				if(effected == 0) {
					SbLogger.postMessage("Error creating new account");
				}
			}
	
			return ids;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating accounts");
		} finally {
			SqlUtilities.releaseResources(null,ps,conn);
		}
	}
	
	/**
	 * Inserts numToCreate accounts whose ids come from the template, with each $ marker replaced
	 * by a running number. With template "demo$", startNum 5 and numToCreate 2 the ids are demo5
	 * and demo6, stored in order from index 0. Every account takes its expiry from the plan and
	 * uses the email for both email columns.
	 */
	public static String[] createAccountsFromTemplate2(PurchasePlan plan, int numToCreate, int startNum, String template, 
		String type, String status, String planType, String email, String comments)
	throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {

			conn = 
			BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			ps = conn.prepareStatement("insert into SUBSCRIBERS(id, date_created, type, status, payment_method, date_expire, comments, student_email, responsible_email )values(?,?,?,?,?,?,?,?,?)");
			String[] ids = new String[numToCreate];
			for(int i=startNum, c=0;i < startNum + numToCreate; i++, c++) {
				String id = SbUtilities.replaceSubString(template, "$",Integer.toString(i) );
				ids[c] = id;
				LoggerFactory.getLogger(BelroRiaSubscriber.class).info("Creating ID: " + id);
				ps.setString(1, id);
				ps.setDate(2, new Date(new java.util.Date().getTime()));
				ps.setString(3, type);
				ps.setString(4, status);
				ps.setString(5, "X");
				// The plan's expiration is read once per row, so every created account shares it.
				ps.setDate(6, new Date(plan.getExpiration().getTime()));				
				ps.setString(7, comments);
				ps.setString(8, email);
				ps.setString(9, email);
				
	
				int effected = ps.executeUpdate();
				if(effected == 0) {
					SbLogger.postMessage("Error creating new account");
				}
			}
	
			return ids;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating accounts");
		} finally {
			SqlUtilities.releaseResources(null,ps,conn);
		}
	}	

	public void setTimeZoneCode(String timeZoneCode) {
		this._timeZoneCode = timeZoneCode;
	}
	
	public void setCheckGeoLocation(String checkGeoLocation) {
		this._checkGeoLocation = checkGeoLocation;
	}
	
	public String getTimeZoneCode() {
		return _timeZoneCode;
	}

	public String getSubscriberType() {
		return _subscriptionType;
	}
	
	public String getCheckGeoLocation() {
		return _checkGeoLocation;
	}	
	
	/**
	 * True only for status "A"; a null status counts as invalid.
	 */
	public boolean isValid() {
		if(_status != null && _status.equals(STATUS_ACTIVE))
			return true;
		else
			return false;
	}

	/**
	 * Deletes the solution and all video services, sets status active and clears the linked
	 * account. addComment saves the comment column right away, then saveChanges writes the status,
	 * the cleared link and the rest of the fields.
	 */
	public void resetAccount() throws BelroRiaException {
		Connection conn=null;
		Statement stmt = null;

		try {
			
			conn = HMConnectionPool.getConnection();
			stmt = conn.createStatement();
			String sql = "delete from SUBSCRIBERS_SERVICES where (service_name = 'solution' or service_name like 'video%') and subscriber_id = '" + 
			getId() + "'";  
			stmt.executeUpdate(sql);
			_status = "A";
			setLinkedAccount(null);
			addComment("Subscriber record reset to Active");
			saveChanges();
						
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reseting account");
		} finally {
			SqlUtilities.releaseResources(null,stmt,conn);
		}		
	}
	
	/**
	 * Sends the template named "Registration".
	 */
	public void sendEmailConfirmation() throws BelroRiaException {
				
		String defaultEmailID="Registration";
		
		sendEmailConfirmation(defaultEmailID);
	}
	
	public void sendEmailConfirmation(String emailTemplate) throws BelroRiaException {
		sendEmailConfirmation(emailTemplate, null);	
	}
	
	/**
	 * Reads subject, body and reply-to from the first EMAIL_TEMPLATES row with this name; no row
	 * raises an exception, and the send itself is left to sendEmailTemplate.
	 */
	public void sendEmailConfirmation(String emailTemplate, final String ccEmails) throws BelroRiaException {
	
		try {
			SbLogger.postMessage("Sending email template '" + emailTemplate + "'");
			SbRecordSet rs = 
			BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",
				"select template_text, template_subject, reply_to from EMAIL_TEMPLATES where template_name = '" + emailTemplate + "'" );
				
			if(rs.getTotalRowCount() == 0) {
				throw new BelroRiaException("No email template found '" + emailTemplate + "'");
			}

			// Send subject and message
			final String msg = rs.getRow(0).getString("template_text");
			final String subject = rs.getRow(0).getString("template_subject");
			String replyTo= rs.getRow(0).getString("reply_to");

			sendEmailTemplate(subject,msg,ccEmails,replyTo);
			
		} catch (BelroRiaException sbe) {
			throw sbe;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error sending email confirmation");
		}
	}
	
	public void sendEmailTemplate(final String subject, final String template) throws BelroRiaException {
		sendEmailTemplate(subject,template,null,null);
	}
	
	public void sendEmailTemplate(final String subject, final String template, final String ccEmails) throws BelroRiaException {
		sendEmailTemplate(subject,template,ccEmails,null);
	}
	
	/**
	 * Merges the template and sends the mail on a new background thread, so this method returns
	 * before the mail goes out. Merge or send failures inside the thread are only logged and never
	 * reach the caller; a null reply-to falls back to a fixed default address.
	 */
	public void sendEmailTemplate(final String subject, final String template, final String ccEmails, String replyTo) throws BelroRiaException {
		try {

			final String asTo = getEmail();
			final String replyToEmail = 
			replyTo==null?"registration@mathsite.example":replyTo;
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Starts as the raw template, but a failed merge returns before any send, so
					// unmerged text is never mailed.
					String templateProcessed = template;
					try {
						Map htReplacements = new HashMap();
						// The template can refer to this subscriber and to its solution,
						// video_all, tutoring and catchup services; each is null when getService
						// finds no service with that name.
						htReplacements.put("sub",BelroRiaSubscriber.this);
						htReplacements.put("serviceSolution",getService("solution"));
						htReplacements.put("serviceVideo",getService("video_all"));
						htReplacements.put("serviceTutoring",getService("tutoring"));						
						htReplacements.put("serviceCatchup",getService("catchup"));						
						htReplacements.put("accountStatus",getServicesStatusAsText());
						
						templateProcessed = VelocityTemplateFromStringManager.getInstance().
						processTemplate(template, htReplacements);						
					} catch(Exception e) {
						// send no mail with the template's placeholders in it
						SbLogger.postMessage(e);
						return;
					}
	
					
					try {
						SbMailManager.getInstance().sendMessage(subject, templateProcessed, asTo, replyToEmail,"text/plain",ccEmails);
					} catch(SbException sb) {
						LoggerFactory.getLogger(BelroRiaSubscriber.class).info("error sending subscriber email",sb);
					}
				}
	
			}).start();
			
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error sending email confirmation");
		}
	}	
		
	DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // mysql fmt
	
	private static final String UPDATE_LINKED_ACCOUNT_QUERY="update SUBSCRIBERS set linked_account = ? where id = ?";
	/**
	 * Marks the row verified and active in the database, then picks the confirmation email from
	 * the plan list. Only the row changes here; the in-memory status is left as it was.
	 */
	public void registrationComplete(List<PurchasePlan> plans) throws BelroRiaException {
		Connection conn=null;
		PreparedStatement pstat = null;

		try {
						
			conn = HMConnectionPool.getConnection();
			String sql = "UPDATE SUBSCRIBERS SET verified_date = now(), status = ? WHERE ID = ?";
			
			pstat = conn.prepareStatement(sql);
			pstat.setObject(1,STATUS_ACTIVE);
			pstat.setObject(2,_id);
			pstat.execute();
			
			// A single retail catch-up plan gets the catch-up template, a single pilot plan gets
			// no email, and any other list, including several plans, gets the default template.
			if(isACatchupMathRetailPlan(plans)) {
				sendEmailConfirmation("Registration_Catchup");
			} else if(isACatchupMathPilot(plans)) {
				// pilot plans get no confirmation email
			} else {			
				sendEmailConfirmation();
			}
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error completing registration");
		} finally {
			SqlUtilities.releaseResources(null,pstat,conn);
		}
	}

	/**
	 * True only for a list with exactly one plan whose name is one of the two pilot types.
	 */
	private boolean isACatchupMathPilot(List<PurchasePlan> plans) {
		if(plans != null && plans.size() == 1) {
			String n = plans.get(0).getName();
			if(n.equals("TYPE_SERVICE_CATCHUP_PILOT") || n.equals("TYPE_SERVICE_BELRORIA_PILOT")) {
				return true;
			}								
		}
		return false;
	}

	/**
	 * True only for a list with exactly one plan whose name is one of the four retail catch-up
	 * types.
	 */
	private boolean isACatchupMathRetailPlan(List<PurchasePlan> plans) {
		if(plans != null && plans.size() == 1) {
			String n = plans.get(0).getName();
			if(n.equals("TYPE_SERVICE_CATCHUP") 
					|| n.equals("TYPE_SERVICE_CATCHUP_YEAR")
					|| n.equals("TYPE_SERVICE_CATCHUP_GOODMATH15_3MON")
					|| n.equals("TYPE_SERVICE_CATCHUP_GOODMATH15_YEAR")) {
				return true;
			}								
		}
		return false;
	}

	public void setLinkedAccount(String linkedAccount) throws BelroRiaException {
		// only kept in memory; persisted by saveChanges()
		_linkedAccount = linkedAccount;		
	}
	
	public String getLinkedAccount() {
		return _linkedAccount;
	}

	private static final String UPDATE_STATUS_QUERY="UPDATE SUBSCRIBERS SET status = ? WHERE id = ?";
	/**
	 * Writes status "C" to the row; the in-memory status is not changed.
	 */
	public void invalidate() throws BelroRiaException {
		Connection conn=null;
		PreparedStatement ps = null;
		
		try {
						
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(UPDATE_STATUS_QUERY);
			ps.setString(1,STATUS_CANCELED);
			ps.setString(2,_id);
			ps.executeUpdate();
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error invalidating subscription");
		} finally {
			SqlUtilities.releaseResources(null,ps,conn);
		}
	}
	
	/**
	 * Appends "\nreferrer=<value>\n" to the comments column with SQL concat; null or empty input
	 * does nothing, and errors are only logged. _comments in memory is not updated, while
	 * saveChanges and addComment both rewrite the whole column from _comments.
	 */
	public void setReferrer(String referrer) throws BelroRiaException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			if(referrer == null || referrer.length()==0) {
				// nothing to save
				return;
			}
			conn = HMConnectionPool.getConnection();
			String sql = 
			  "UPDATE SUBSCRIBERS SET comments = concat(comments,?)" +  
			  " WHERE ID = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, "\nreferrer=" + referrer + "\n");
			ps.setString(2, _id);
			
			ps.execute();
		} catch(Exception e) {
			_logger.info("Error setting subscription referrer", e);
		} finally {
			SqlUtilities.releaseResources(null,ps,conn);
		}
	}

	
	public String getId() {
		return _id;
	}
	public String getZip() {
		return _zip;
	}
	
	public void setZip(String zip) {
		_zip = zip;
	}
	
	public void setSalesZone(String salesZone) {
		this._salesZone = salesZone;
	}
	
	public String getSalesZone() {
		return _salesZone;
	}
	
	/**
	 * Charges the summed plan amounts, then grants the services, activates the account and records
	 * the transaction, in that order. For plans A at 9.99 and B at 0 the charge is 9.99 and the
	 * recorded names are "A,B"; a total of 0 or less skips the charge and uses a successful result
	 * with no card data.
	 */
	public void purchaseBelroria(
			String ipAddress,
			List<PurchasePlan> plans,
			String ccNum,
			String ccType, 
			String ccv2,
			String expMonth, String expYear,
			String ccZip,
			String ccState,
			String ccAddress1,
			String ccAddress2,
			String ccCity,
			String ccFirstName,
			String ccLastName) throws BelroRiaException {		 
	 	 try {
	 		
        	double amount = 0;
        	String planNames = "";
        	for (PurchasePlan pp: plans) {
        		if(planNames.length() > 0) {
        			planNames += ",";
        		}
        		planNames += pp.getName();
        		amount += pp.getAmount();
        	}
        		
            PaymentResult result=null;
            // Month and year are parsed as integers here; text that is not a number throws and
            // lands in the generic error branch below.
            if (amount>0) {
            	int expMonthi = mapMonth(expMonth);
            	int expYeari = mapYear(expYear);
              BelroRiaPayment pay = new BelroRiaPayment(ccNum,
            			ccType,
            			ccv2, 
        		        expMonthi, expYeari,
        		        "US",
        		        ccZip,
        		        ccState,
        				ccAddress1,
        				ccAddress2,
        				ccCity,
        		        ccFirstName,
        		        ccLastName,
        		        getId(),
        		        ipAddress,
        		        amount);
            	result = PayPalManager.getInstance().doDirectPayment(pay);
            	  
	            // A declined payment leaves a comment and throws before any service is granted or
	            // the account is activated.
	            if (!result.isSuccess()) {
	                addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + 
	                        result.isSuccess() + ")");
	                throw new BelroRiaExceptionPurcaseException(result);
	            }
            }
            else {
            	result = new PaymentResult(getId(), true);
            }
            // Services come first so the confirmation email sent by registrationComplete can show
            // them.
            purchaseServices(plans);
            registrationComplete(plans);
            addComment("Purchase complete: " + getTimeStamp());
            
            String transComment=("plans: " + planNames + ", " + result.toString());
            
            // The transaction record keeps the order number, the plan names and the payment result
            // text.
            addTransactionRecord(result.getOrderNumber(),_email, transComment );
	 	 } catch(BelroRiaExceptionPurcaseException hmepe) {
	 		throw hmepe;
		 } catch (Throwable problem) {
			 problem.printStackTrace();
			SbLogger.postMessage("Error during purchase of Belroria","Error",problem);
				
			
			if(problem instanceof BelroRiaExceptionPurcaseException) {
				PaymentResult result = ((BelroRiaExceptionPurcaseException)problem).getResult();
				addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + 
				        result.isSuccess());
				throw (BelroRiaExceptionPurcaseException)problem;
			} else {
				throw new BelroRiaException(problem,"Sorry, we seem to be having difficulties completing this transaction.   " +
                "Please try again or use our PayPal service.");
			}
		}	        		        	        
	}
	
	private int mapMonth(String m) {
		return Integer.parseInt(m);
	}
	
	private int mapYear(String y) {
		return Integer.parseInt(y);
	}
	/**
	 * Formats the current time as hour (1 to 24), minute and second, unpadded, for example 9:5:3.
	 */
	public String getTimeStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("k:m:s");
		return sdf.format(new java.util.Date());
	}
	/**
	 * Inserts a TRANSACTIONS row stamped with today's date; failures are logged and never thrown,
	 * so a purchase that already succeeded is not undone.
	 */
	protected void addTransactionRecord(String oid, String email, String comment) {
		Connection conn = null;
		PreparedStatement pstat = null;
		try {
			String sql = "INSERT INTO TRANSACTIONS(email, order_id, subscriber_id, comments, trans_date)";
			sql += "VALUES(?, ?, ?, ?, ?)";
			DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
			conn = source.getConnection();
			pstat = conn.prepareStatement(sql);
			pstat.setString(1, email);
			pstat.setString(2, oid);
			pstat.setString(3, _id);
			pstat.setString(4, comment);
			pstat.setDate(5, new Date(new java.util.Date().getTime()));
			pstat.execute();
		} catch (Exception e) {
			SbLogger.postMessage("Error adding transaction record","error",e);
		} finally {
			SqlUtilities.releaseResources(null,pstat,conn);
		}
	}
    /**
     * Writes status, comments, linked account, time zone, zip, name, password and sales zone back
     * to the row. Email, type, school type and the geo flag are not written here. Exactly one row
     * must change, otherwise it throws.
     */
    public void saveChanges() throws BelroRiaException {
		Connection conn=null;
		PreparedStatement ps = null;
		ResultSet rs=null;
		try {						
			conn = HMConnectionPool.getConnection();
			String sql = "update SUBSCRIBERS set status = ?, " +
					"comments = ?, linked_account = ?, time_zone_code = ?, " +
					"student_zip = ?,responsible_name = ?,password = ?,sales_zone = ?  where id = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1,getStatus());
			ps.setString(2, _comments);
			ps.setString(3, getLinkedAccount());
			ps.setString(4, _timeZoneCode);
			ps.setString(5, _zip);
			ps.setString(6,_name);
			ps.setString(7,_emailPassword);
			// A null sales zone is stored as SQL NULL, bound with integer type.
			if(_salesZone != null)
				ps.setString(8,_salesZone);
			else
				ps.setNull(8,Types.INTEGER);
			ps.setString(9,getId());
			int cnt = ps.executeUpdate();			
			if(cnt != 1) {
				throw new BelroRiaException("Could not update subscriber record");
			}			
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps,conn);
		}
	}
	
	public String getPassword() {
		return _emailPassword;
	}
	public void setPassword(String password) {
		this._emailPassword = password;
	}
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		this._email = email;
	}	
		
	// account update
    private static Map<String, String> UPDATE_SUBSCRIBER_QUERY_MAP = new HashMap<String, String>();
    static {
    	UPDATE_SUBSCRIBER_QUERY_MAP.put("email", " student_email = ? ");
    	UPDATE_SUBSCRIBER_QUERY_MAP.put("linkedAccount", " linked_account = ? ");
    	UPDATE_SUBSCRIBER_QUERY_MAP.put("password", " password = ? ");
    }
	private static final String UPDATE_SUBSCRIBER_QUERY="update SUBSCRIBERS set XX where id = ?";
    
	private static final String OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY="SELECT * from SUBSCRIBERS WHERE type = 'PS' AND student_email = ?  AND status = ? AND id <> ?";    
    
	/**
	 * Updates one column, chosen by key, on the subscriber with id hmid. Only keys in
	 * UPDATE_SUBSCRIBER_QUERY_MAP are accepted; any other key throws IllegalArgumentException,
	 * which the generic catch wraps.
	 */
	public static void updateAccount(String key, String value, String hmid) throws BelroRiaException {
		Connection conn=null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {						
			conn = HMConnectionPool.getConnection();

			if ("email".equals(key)) {
				// Rejects an email already used by another active 'PS' subscriber; the subscriber
				// being updated is excluded by its id.
				ps = conn.prepareStatement(OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY);
				ps.setString(1, value);
				ps.setString(2, BelroRiaSubscriber.STATUS_ACTIVE);
				ps.setString(3, hmid);;
				rs = ps.executeQuery();
				if (rs.next()) {
					throw new BelroRiaException("The specified email address is an existing Belroria account, please contact help@mathsite.example for assistance");
				}
				// Closes the check statement before ps is reused for the update; the connection
				// stays open.
				SqlUtilities.releaseResources(null,ps,null);
			} else if ("linkedAccount".equals(key)) {
				// make sure it is not a student or other type of account
				if ("none".equalsIgnoreCase(value)) {
					value = null;
				} else if (!isLinkableSchoolAccount(value)) {
					throw new BelroRiaException("The specified school account is not valid");
				}
			}
			// lookup key
			String setSql = UPDATE_SUBSCRIBER_QUERY_MAP.get(key);			
			if (setSql == null) {
				throw new IllegalArgumentException("key value is invalid: " + key);
			}
			// The chosen SET fragment replaces the XX marker, so for "password" the SQL becomes
			// "update SUBSCRIBERS set  password = ?  where id = ?".
			ps = conn.prepareStatement(UPDATE_SUBSCRIBER_QUERY.replaceFirst("XX", setSql));
			ps.setString(1, value);
			ps.setString(2, hmid);
			int cnt = ps.executeUpdate();			
			if(cnt != 1) {
				throw new BelroRiaException("Could not update subscriber record");
			}			
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error updating subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps,conn);
		}
	}
			
	private static final String ACCOUNT_LINKABLE_QUERY="select * from SUBSCRIBERS where password = ? and status = ? and type = 'ST'";
	/**
	 * True when some active account of type 'ST' has this password.
	 */
	public static boolean isLinkableSchoolAccount(String linkedAccountPassword) throws BelroRiaException {		
		Connection conn=null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {						
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(ACCOUNT_LINKABLE_QUERY);
			ps.setString(1, linkedAccountPassword);
			ps.setString(2, BelroRiaSubscriber.STATUS_ACTIVE);
			rs = ps.executeQuery();
			return rs.next();
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {	
			throw new BelroRiaException(e, "Error finding subscriber");
		} finally {
			SqlUtilities.releaseResources(rs,ps,conn);
		}		
	}


	public String getUserKey() {				
		return _id;
	}
	
	/**
	 * Day of month is not zero-padded because of the single "d".
	 */
	SimpleDateFormat _formatComment=new SimpleDateFormat("yyyy-MM-d");
	
	/**
	 * Appends the comment with a date prefix, strips every semicolon from the whole log and saves
	 * it to the row at once. Save failures are only logged; the in-memory log keeps its semicolons
	 * and the new entry either way.
	 */
	public void addComment(String comment) throws BelroRiaException {
		try {
			String timeStamp = this._formatComment.format(new java.util.Date());
			
			comment = "\n" + timeStamp + ": " + comment;
						
			_comments += "  " + comment;
	
			String comments = SbUtilities.replaceSubString(_comments.trim(),";","");		
			
			Connection conn = null;
			PreparedStatement st = null;
			try {
			  conn = HMConnectionPool.getConnection();
			  String sql = "UPDATE SUBSCRIBERS SET COMMENTS = ? WHERE ID = ?";
			  st = conn.prepareStatement(sql);
			  st.setString(1, comments);
			  st.setString(2, getId());
			  st.execute();
			} catch (Exception ex) {
				_logger.info("Error saving comment", ex);
			} finally {
				SqlUtilities.releaseResources(null,st,conn);
			}
		} catch(Exception e) {
			throw new BelroRiaException(e, "Error updating comments");
		}		
	}
	
	/** Get add-on service status as text
	 */
	public String getServicesStatusAsText() throws Exception {
		
		// Reads the text template from a fixed path under the application home and trims it before
		// merging with the service list.
		String templateText = new 
		SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/java/belroria/subscriber/BelroRiaSubscriber_services_text.vm").
		getFileContents().toString("\n");
		templateText = templateText.trim();
			
		Map<String,List<BelroRiaSubscriberService>> map =new HashMap<String,List<BelroRiaSubscriberService>>();
		map.put("services", _getServicesDisplayMap());
		String res = VelocityTemplateFromStringManager.getInstance().
		processTemplate(templateText, map);

		return res;		
	}
	
	/**
	 * Moves every service whose name contains "video" into one combined entry appended at the end;
	 * that entry is added even when there are no video services.
	 */
	private List<BelroRiaSubscriberService> _getServicesDisplayMap() throws BelroRiaException {
		List<BelroRiaSubscriberService> serviceMap = HmServiceManager.getInstance().getAllServices(getId());
		List<BelroRiaSubscriberService> serviceMapNew = new ArrayList<BelroRiaSubscriberService>();
		
		BelroRiaSubscriberServiceVideoCombined vService = new BelroRiaSubscriberServiceVideoCombined();
		for(BelroRiaSubscriberService s: serviceMap) {
			if(s.getService().getName().indexOf("video")>-1)
				vService.addService(s);
			else
				serviceMapNew.add(s);
		}
		serviceMapNew.add(vService);		
		return serviceMapNew;
	}
	
	/**
	 * Get add-on service status as HTML
	 */
	public String getServicesStatusAsHtml() throws Exception {
		String templateText = new 
		SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/java/belroria/subscriber/BelroRiaSubscriber_services_html.vm").
		getFileContents().toString("\n");
		
		Map<String,Object> map =new HashMap<String,Object>();
		map.put("sub", this);
		map.put("services", _getServicesDisplayMap());
		String res = VelocityTemplateFromStringManager.getInstance().
		processTemplate(templateText, map);

		return res;
	}
	

	
		
	/**
	 * Creates the signup info on first use and keeps it for later calls.
	 */
	public BelroRiaSubscriberSignupInfo getSignupInfo() {
		if(_signupInfo==null)
			_signupInfo = new BelroRiaSubscriberSignupInfo(this);
		return _signupInfo;
	}
		
	/**
	 * A non-null info is given this subscriber's current id.
	 */
	public void setSignupInfo(BelroRiaSubscriberSignupInfo signupInfo) {
		_signupInfo=signupInfo;
		if(_signupInfo!=null)
			_signupInfo.setSubscriberId(this.getId());
	}
	
	DateFormat _simpleDateFormat=new SimpleDateFormat("MMM dd,  yyyy");
	
	/**
	 * Returns the same field as getEmail, which holds the student_email column.
	 */
	public String getResponsibleEmail() {
		return _email;
	}

	public String getSchoolType() {
		return _school_type;
	}

	public String getResponsibleName() {
		return _name;
	}

	public void setResponsibleName(String name) {
		_name = name;
	}
	
	public List<BelroRiaSubscriberService> getServices() throws BelroRiaException {
		return HmServiceManager.getInstance().getServices(getId());
	}
	
	/**
	 * Returns the first service whose name equals serviceName exactly, or null when none matches.
	 */
	public BelroRiaSubscriberService getService(String serviceName) throws BelroRiaException {
		for(BelroRiaSubscriberService s: getServices()) {
			if(s.getService().getName().equals(serviceName)) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Keeps one service per name from the latest-services list. A later entry replaces the kept
	 * one when nothing is kept yet, when it has not expired and is not from a linked account, or
	 * when it expires later than the kept one. Returns null when the name is absent.
	 */
	public BelroRiaSubscriberService getLatestService(String serviceName) throws BelroRiaException {
		List<BelroRiaSubscriberService> l= getLatestServices();
		Map<String,BelroRiaSubscriberService> m = new HashMap<String,BelroRiaSubscriberService>();
		for(BelroRiaSubscriberService s: l) {			
			String svcName = s.getService().getName();
			BelroRiaSubscriberService svc = m.get(svcName);
			if(svc == null || 								
					(s.getDateExpire().after(new java.util.Date()) && !s.getFromLinkedAcct()) ||
					s.getDateExpire().after(svc.getDateExpire())) {
				m.put(svcName, s);
			}				
		}
		return m.get(serviceName);
	}
	

	
	
	public List<BelroRiaSubscriberService> getLatestServices() throws BelroRiaException {
		return HmServiceManager.getInstance().getLatestServices(getId());		
	}
	
	public void addService(BelroRiaSubscriberService service, PurchasePlan plan) throws BelroRiaException {
		HmServiceManager.getInstance().addNewService(this, service,plan);
	}

	/**
	 * An empty list, not null, when no account is linked.
	 */
	public List<BelroRiaSubscriberService> getServicesForLinkedAccount() throws BelroRiaException {
		if(getLinkedAccount() != null) {
			return HmServiceManager.getInstance().getServices(getLinkedAccount());
		}
		return new ArrayList<BelroRiaSubscriberService>();
	}
	
	@Override
	public String toString() {
		return "id: " + getId() + ", type: " + _subscriptionType + ", email: " + getEmail() + ", linked: " + getLinkedAccount() 
		+ ", status: " + getStatus(); 
	}
}
