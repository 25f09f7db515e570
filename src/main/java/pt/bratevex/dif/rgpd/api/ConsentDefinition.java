/*
 * Holds one consent definition as a mutable bean: identifiers, a title, a description, a template
 * path, behaviour flags, and per-language title/description translations. Nothing is validated;
 * each setter stores its argument as given. Callers fill it through the setters and
 * addTranslation, then read it back through the getters.
 */
package pt.bratevex.dif.rgpd.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConsentDefinition {

	private String						businessId;

	private String						description;

	private boolean						isAnsweredWhenDisabled;

	private boolean						isEnabled;

	/**
	 * This flag starts true while every other flag starts false, so a new definition counts as
	 * global until setGlobal(false) is called.
	 */
	private boolean						isGlobal			= true;

	private boolean						isMandatory;

	private boolean						isMustConfirmBymail;

	private boolean						isMustUploadProof;

	private String						profileId;

	private String						stageId;

	private String						templatePath;

	private String						title;

	/**
	 * Keyed by language ID, with at most one translation per language.
	 */
	private Map<String, TranslationData>	translations	= new HashMap<>();

	public void addTranslation(String languageID, String title, String description) {
		// put replaces any earlier entry for the same language ID, so the last call for a language
		// wins.
		this.translations.put(languageID, new TranslationData(title, description));
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getDescription() {
		return description;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getStageId() {
		return stageId;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public String getTitle() {
		return title;
	}

	public TranslationData getTranslation(String languageID) {
		// Returns null when no translation was added for languageID.
		return this.translations.get(languageID);
	}

	public Set<String> getTranslationLanguages() {
		// keySet is a live view of the HashMap: its order is unspecified, and removing a key from
		// it removes that translation.
		return this.translations.keySet();
	}

	public Map<String, TranslationData> getTranslations() {
		// Returns the internal map itself, so changes made through it alter this definition.
		return translations;
	}

	public boolean isAnsweredWhenDisabled() {
		return isAnsweredWhenDisabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean isGlobal() {
		return isGlobal;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public boolean isMustConfirmBymail() {
		return isMustConfirmBymail;
	}

	public boolean isMustUploadProof() {
		return isMustUploadProof;
	}

	public void setAnsweredWhenDisabled(boolean isAnsweredWhenDisabled) {
		this.isAnsweredWhenDisabled = isAnsweredWhenDisabled;
	}

	public void setBusinessId(String businessId) {

		this.businessId = businessId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public void setMustConfirmBymail(boolean isMustConfirmBymail) {
		this.isMustConfirmBymail = isMustConfirmBymail;
	}

	public void setMustUploadProof(boolean isMustUploadProof) {
		this.isMustUploadProof = isMustUploadProof;
	}

	public void setProfileId(String profileId) {

		this.profileId = profileId;
	}

	public void setStageId(String stageId) {

		this.stageId = stageId;
	}

	public void setTemplatePath(String templatePath) {

		this.templatePath = templatePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTranslations(Map<String, TranslationData> translations) {
		// Stores the caller's map without copying it. It must be non-null and mutable for
		// addTranslation's put to succeed.
		this.translations = translations;
	}

}
