/*
 * Exercises subscribers against the test database and mail folder: registering and lookup, buying
 * plans, the services that follow, confirmation mail, account updates and bulk creation. register
 * inserts a subscriber and loads it again by its id, purchase buys one plan with fixed card and
 * address values, and column reads one SUBSCRIBERS value by id. Each test registers its own email
 * address, so the tests do not share a subscriber.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.TestEnvironment;
import belroria.paypal.PayPalManager;
import belroria.subscriber.service.BelroRiaSubscriberService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import junit.framework.TestCase;

public class SubscriberTest extends TestCase {

	private static BelroRiaSubscriber register(String email) throws Exception {
		BelroRiaSubscriber sub = new BelroRiaSubscriber("PS", "Pat Parent", "pat@mathsite.example", "Sam", email,
				"12345", "web", "", "", "public", "X", false);
		// Loading again by the new id gives the stored state, as any later lookup would see it.
		return new BelroRiaSubscriber(sub.getId());
	}

	private static void purchase(BelroRiaSubscriber sub, String plan) throws Exception {
		// Paid plans go through only while the test switches on payment approval; free plans need
		// no approval.
		sub.purchaseBelroria("test-client", Arrays.asList(new PurchasePlan(plan)), "4111111111111111", "Visa", "123",
				"12", "2030", "12345", "CA", "1 Main St", "", "Town", "Pat", "Parent");
	}

	/**
	 * The first value of one column or SQL expression, such as concat_ws, for one subscriber id.
	 */
	private static String column(String column, String id) throws Exception {
		return TestEnvironment.query("select " + column + " from SUBSCRIBERS where id = '" + id + "'").get(0);
	}

	public void testPlansByNameWithExpirationAndServices() throws Exception {
		PurchasePlan bundle = new PurchasePlan("type_service_bundle_1");
		// Plan names are taken in any case and kept upper case.
		assertEquals("TYPE_SERVICE_BUNDLE_1", bundle.getName());
		Calendar inAYear = Calendar.getInstance();
		inAYear.add(Calendar.MONTH, 12);
		// A plan of months expires that many months from now, checked to within a minute.
		assertTrue(Math.abs(bundle.getExpiration().getTime() - inAYear.getTimeInMillis()) < 60000);
		StringBuilder names = new StringBuilder();
		for (BelroRiaSubscriberService service : bundle.getServices())
			names.append(service.getService().getName()).append(' ');
		// Services come in the plan's order; each name is followed by a space.
		assertEquals("solution video_school tutoring ", names.toString());
		// A plan with a fixed date keeps that date whenever it is bought.
		assertEquals("2007-01-31", new SimpleDateFormat("yyyy-MM-dd").format(new PurchasePlan("TYPE_MIRA").getExpiration()));
		assertEquals("solution", new PurchasePlan("TYPE_ONE").getService().getService().getName());
		try {
			new PurchasePlan("type_nosuch");
			fail();
		} catch (IllegalArgumentException e) {
			// The message names the unknown plan in upper case.
			assertEquals("unknown plan 'TYPE_NOSUCH'", e.getMessage());
		}
	}

	public void testRegisterAndFind() throws Exception {
		BelroRiaSubscriber sub = register("reg@mathsite.example");
		// A new subscriber's password is its id.
		assertEquals(sub.getId(), sub.getPassword());
		assertTrue(sub.isValid());
		BelroRiaSubscriber found = new BelroRiaSubscriber();
		found.lookupByEmail("reg@mathsite.example", true);
		assertEquals(sub.getId(), found.getId());
		// The old school address is found with the flag false and refused with it true.
		found.lookupByEmail("old@mathsite.example", false);
		assertEquals("oldschool", found.getId());
		try {
			found.lookupByEmail("old@mathsite.example", true);
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("not found"));
		}
		try {
			new BelroRiaSubscriber("nosuchid");
			fail();
		} catch (BelroRiaExceptionUserUnknown e) {
			assertTrue(e.getMessage().contains("nosuchid"));
		}
		try {
			// An empty email is refused by a message naming the student_email column.
			register("");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("student_email"));
		}
	}

	public void testFreePurchaseAddsServicesAndConfirms() throws Exception {
		BelroRiaSubscriber sub = register("free@mathsite.example");
		int connections = TestEnvironment.openConnections();
		// The free plan needs no approval yet completes the purchase: service, status A, verified
		// date and comment.
		purchase(sub, "TYPE_DEMO");
		assertNotNull(sub.getService("solution"));
		assertEquals("A", column("status", sub.getId()));
		assertNotNull(column("verified_date", sub.getId()));
		assertTrue(column("comments", sub.getId()).contains("Purchase complete"));
		// One transaction row holds the plan, the subscriber id as order id and the approval.
		assertEquals("[plans: TYPE_DEMO, order_id=" + sub.getId() + ", approved=true]", TestEnvironment.query(
				"select comments from TRANSACTIONS where subscriber_id = '" + sub.getId() + "'").toString());
		assertNotNull(TestEnvironment.waitForMail("To: free@mathsite.example", "Subject: Your Belroria registration",
				"Your Belroria ID and password is " + sub.getId(), "Solutions: expires"));
		// The purchase and its mail must leave no more connections open than before.
		assertTrue(TestEnvironment.openConnections(connections) <= connections);
	}

	public void testConfirmationChosenByPlan() throws Exception {
		BelroRiaSubscriber pilot = register("pilot@mathsite.example");
		// The pilot plan adds catchup and is expected to send no mail to its buyer.
		purchase(pilot, "TYPE_SERVICE_CATCHUP_PILOT");
		assertNotNull(pilot.getService("catchup"));
		BelroRiaSubscriber retail = register("retail@mathsite.example");
		// Approval is switched off again in finally so later purchases are declined as before.
		PayPalManager.approvePayments(true);
		try {
			purchase(retail, "TYPE_SERVICE_CATCHUP");
		} finally {
			PayPalManager.approvePayments(false);
		}
		assertNotNull(TestEnvironment.waitForMail("To: retail@mathsite.example", "Subject: Welcome to Catchup Math"));
		// Half a second more for a pilot mail to show up before its absence is checked.
		Thread.sleep(500);
		for (File mail : TestEnvironment.mailFiles())
			assertFalse(new String(Files.readAllBytes(mail.toPath()), "UTF-8").contains("To: pilot@mathsite.example"));
	}

	public void testDeclinedPurchaseAddsNoService() throws Exception {
		BelroRiaSubscriber sub = register("declined@mathsite.example");
		try {
			purchase(sub, "TYPE_ONE");
			fail();
		} catch (BelroRiaExceptionPurcaseException e) {
			// The exception carries the payment result, which must report failure.
			assertFalse(e.getResult().isSuccess());
		}
		assertTrue(sub.getServices().isEmpty());
		assertTrue(column("comments", sub.getId()).contains("Purchase failed"));
	}

	public void testServicesCountTheLinkedSchoolAccount() throws Exception {
		BelroRiaSubscriber sub = register("linked@mathsite.example");
		purchase(sub, "TYPE_SERVICE_BELRORIA_PILOT");
		// Linking school1 adds the school account's services to the subscriber's own two.
		BelroRiaSubscriber.updateAccount("linkedAccount", "school1", sub.getId());
		sub = new BelroRiaSubscriber(sub.getId());
		assertEquals(2, sub.getServices().size());
		assertEquals(1, sub.getServicesForLinkedAccount().size());
		// The latest services merge both into three, video_school coming from the linked account.
		assertEquals(3, sub.getLatestServices().size());
		assertTrue(sub.getLatestService("video_school").getFromLinkedAcct());
		assertFalse(sub.getLatestService("solution").getFromLinkedAcct());
		String text = sub.getServicesStatusAsText();
		assertTrue(text, text.startsWith("Solutions: expires"));
		// Videos appears once, as one combined line, after Solutions.
		assertEquals(text, text.indexOf("Videos: expires"), text.lastIndexOf("Videos"));
		assertTrue(sub.getServicesStatusAsHtml().contains("<tr><td>Videos</td><td>expires"));
	}

	public void testEmailConfirmationByTemplate() throws Exception {
		BelroRiaSubscriber sub = register("mail@mathsite.example");
		// The template name picks the mail; the second argument becomes the Cc.
		sub.sendEmailConfirmation("Registration_Catchup", "cc@mathsite.example");
		assertNotNull(TestEnvironment.waitForMail("To: mail@mathsite.example", "Cc: cc@mathsite.example",
				"Reply-To: registration@mathsite.example", "Your ID and password is " + sub.getId()));
		try {
			sub.sendEmailConfirmation("Nosuch");
			fail();
		} catch (BelroRiaException e) {
			assertEquals("No email template found 'Nosuch'", e.getMessage());
		}
	}

	public void testAccountUpkeep() throws Exception {
		BelroRiaSubscriber sub = register("upkeep@mathsite.example");
		String id = sub.getId();
		register("taken@mathsite.example");
		try {
			// An email already used by another subscriber is refused.
			BelroRiaSubscriber.updateAccount("email", "taken@mathsite.example", id);
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("existing Belroria account"));
		}
		BelroRiaSubscriber.updateAccount("email", "moved@mathsite.example", id);
		assertFalse(BelroRiaSubscriber.isLinkableSchoolAccount("oldschool"));
		try {
			// An account that is not linkable can't be linked.
			BelroRiaSubscriber.updateAccount("linkedAccount", "oldschool", id);
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("not valid"));
		}
		BelroRiaSubscriber.updateAccount("linkedAccount", "school1", id);
		BelroRiaSubscriber.updateAccount("password", "secret", id);
		assertEquals("moved@mathsite.example school1 secret", column("concat_ws(' ', student_email, linked_account, password)", id));
		// Linking to none clears linked_account to NULL.
		BelroRiaSubscriber.updateAccount("linkedAccount", "none", id);
		assertNull(column("linked_account", id));

		sub = new BelroRiaSubscriber(id);
		purchase(sub, "TYPE_SERVICE_BELRORIA_PILOT");
		sub.addComment("called");
		sub.setReferrer("ad");
		// A comment and the referrer are each appended on a new line.
		assertTrue(column("comments", id).contains("called\nreferrer=ad"));
		// The new status is written only by saveChanges.
		sub.setStatus("N");
		sub.saveChanges();
		assertEquals("N", column("status", id));
		// resetAccount sets status A and removes the services; invalidate sets C.
		sub.resetAccount();
		assertEquals("A", column("status", id));
		assertTrue(sub.getServices().isEmpty());
		sub.invalidate();
		assertEquals("C", column("status", id));
	}

	public void testBulkAccounts() throws Exception {
		int connections = TestEnvironment.openConnections();
		String[] ids = BelroRiaSubscriber.createAccountsFromTemplate(2, "PS", "A", "TYPE_THREE", null, "bulk");
		// Two distinct template accounts whose ids begin with vs.
		assertTrue(ids[0].startsWith("vs") && ids[1].startsWith("vs") && !ids[0].equals(ids[1]));
		assertEquals("PS A bulk", column("concat_ws(' ', type, status, comments)", ids[0]));
		// The $ in the id pattern takes the numbers from five on, one per account, and each
		// account gets the plan's fixed expiry date.
		String[] numbered = BelroRiaSubscriber.createAccountsFromTemplate2(new PurchasePlan("TYPE_MIRA"), 2, 5, "demo$x",
				"PS", "A", "TYPE_MIRA", "bulk@mathsite.example", "bulk");
		assertEquals("[demo5x, demo6x]", Arrays.toString(numbered));
		assertEquals("2007-01-31", column("date_expire", "demo6x"));
		assertTrue(TestEnvironment.openConnections(connections) <= connections);
	}
}
