/* Stand-in for the outside sb library's SbMailManager (no mail server here): writes each message as a
 * file into the folder that the setting belroria.mail_directory names. */
package sb.mail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

import belroria.BelroRiaProperties;
import sb.util.SbException;

public class SbMailManager {

	private static SbMailManager __instance;
	private static AtomicInteger count = new AtomicInteger();

	public static synchronized SbMailManager getInstance() {
		if (__instance == null) {
			__instance = new SbMailManager();
		}
		return __instance;
	}

	public void sendMessage(String subject, String body, String to, String replyTo, String contentType, String cc)
			throws SbException {
		try {
			File folder = new File(BelroRiaProperties.getInstance().getProperty("belroria.mail_directory", "mail"));
			folder.mkdirs();
			String message = "To: " + to + "\nCc: " + (cc != null ? cc : "") + "\nReply-To: " + replyTo + "\nSubject: "
					+ subject + "\nContent-Type: " + contentType + "\n\n" + body;
			String name = System.currentTimeMillis() + "-" + count.incrementAndGet();
			File part = new File(folder, name + ".part");
			Files.write(part.toPath(), message.getBytes(StandardCharsets.UTF_8));
			Files.move(part.toPath(), new File(folder, name + ".txt").toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			throw new SbException(e, "Error sending message '" + subject + "' to " + to);
		}
	}
}
