// Stand-in for the host framework (stubs/): the format of a mail body.
package pt.bratevex.dif.utils.mail;

/**
 * The format of a mail body.
 */
public enum MailType {
	HTML
}
