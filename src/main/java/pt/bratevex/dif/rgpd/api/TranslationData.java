package pt.bratevex.dif.rgpd.api;

/**
 * The title and description of a consent in one language.
 */
public class TranslationData {

	private String	description;

	private String	title;

	public TranslationData(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}
}
