// Stand-in for the host framework (stubs/): a mail to send.
package pt.bratevex.dif.utils.mail;

/**
 * A mail to send: recipient, type, subject and body.
 */
public class MailAction {

	private String		addressTo;
	private MailType	type;
	private String		subject;
	private String		body;

	public String getAddressTo() {
		return addressTo;
	}

	public void setAddressTo(String addressTo) {
		this.addressTo = addressTo;
	}

	public MailType getType() {
		return type;
	}

	public void setType(MailType type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
