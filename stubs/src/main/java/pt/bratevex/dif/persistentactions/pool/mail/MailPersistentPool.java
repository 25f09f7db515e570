// Stand-in for the host framework (stubs/): the mail pool: writes each mail to <data>/outbox and logs a line.
package pt.bratevex.dif.persistentactions.pool.mail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;

/**
 * Queues mails as files in &lt;data&gt;/outbox (one file per mail: To, Type and Subject lines, a blank line,
 * then the body). This host sends nothing itself.
 */
public class MailPersistentPool {

	private static final MailPersistentPool	pool		= new MailPersistentPool();

	private long														counter	= 0;

	public static MailPersistentPool getPool() {
		return pool;
	}

	/** Writes the mail to the outbox and returns it. */
	public synchronized MailAction addActionWaitIfEmpty(MailAction mail) throws IOException {
		File outbox = new File(DIFSettings.getDataFolder(), "outbox");
		outbox.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + (++counter) + ".mail";
		File file = new File(outbox, name);
		String content = "To: " + mail.getAddressTo() + "\n" + "Type: " + mail.getType() + "\n" + "Subject: " + mail.getSubject() + "\n\n"
				+ mail.getBody();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		DIFLogger.getLogger().info("Mail to " + mail.getAddressTo() + " queued in " + file);
		return mail;
	}
}
