/*
 * Signals that no consent matches a given numeric ID or business ID. Only the field that matches
 * the constructor used is set. The user message fills an "id" placeholder in the class-named
 * bundle template and prefers the numeric ID.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

public class RGPDInvalidConsentException extends RGPDException {

    private static final long serialVersionUID = -4703947192683315481L;

    private String consentBusinessID;
    private Long consentID;
    
    public RGPDInvalidConsentException(Long consentID) {
        super("The consent '" + consentID + "' does not exist");
        this.consentID = consentID;
    }
    
    public RGPDInvalidConsentException(String consentBusinessID) {
        super("The consent '" + consentBusinessID + "' does not exist");
        this.consentBusinessID = consentBusinessID;
    }

    public String getConsentBusinessID() {
        return consentBusinessID;
    }

    public void setConsentBusinessID(String consentBusinessID) {
        this.consentBusinessID = consentBusinessID;
    }

    public Long getConsentID() {
        return consentID;
    }

    public void setConsentID(Long consentID) {
        this.consentID = consentID;
    }

    @Override
    public String getUserFriendlyMessage(String languageID) {
        Map<String, String> params = new HashMap<>();
        // When consentID is null the business ID is used: new RGPDInvalidConsentException("CNS1")
        // gives id "CNS1", and new RGPDInvalidConsentException(7L) gives id "7". If the setters
        // later fill both fields, the numeric ID wins.
        params.put("id", consentID == null ? consentBusinessID : StringUtils.toStringOrNull(consentID));
                
        return TemplateUtils.parseTemplateLine(getRGPDMessage(this.getClass().getSimpleName(), languageID), params);
    }
    
}
