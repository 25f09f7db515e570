/*
 * Signals that a user has no record of a given consent, identified by numeric ID or by business
 * ID. Each two-argument constructor sets one identifier and leaves the other null, while the
 * no-argument constructor leaves all three fields null. The user message fills "id" and "userid"
 * placeholders and prefers the numeric ID for "id". The template is always read under this class's
 * own name.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;

public class RGPDInvalidUserConsentException extends RGPDException {

    private static final long serialVersionUID = -4703947192683315481L;

    private String userID;
    private String consentBusinessID;
    private Long consentID;
    
    public RGPDInvalidUserConsentException() {
        super("The consent does not exist for the user");
    }
    
    public RGPDInvalidUserConsentException(String userID, Long consentID) {
        super("The consent '" + consentID + "' does not exist for the user '" + userID + "'");
        this.userID = userID;
        this.consentID = consentID;
        // Fields already start null, so this assignment only makes plain that exactly one
        // identifier is set, which the "id" choice below depends on.
        this.consentBusinessID = null;
    }
    
    public RGPDInvalidUserConsentException(String userID, String consentBusinessID) {
        super("The consent '" + consentBusinessID + "' does not exist for the user '" + userID + "'");
        this.userID = userID;
        this.consentID = null;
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
        // After the no-argument constructor both IDs and the user ID are null, so "id" and
        // "userid" are put into the map as null values.
        params.put("id", consentID == null ? consentBusinessID : StringUtils.toStringOrNull(consentID));
        params.put("userid", userID);
                
        // Uses a class literal rather than getClass(), so a subclass would still read the
        // "RGPDInvalidUserConsentException" template key.
        return TemplateUtils.parseTemplateLine(getRGPDMessage(RGPDInvalidUserConsentException.class.getSimpleName(), languageID), params);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
    
}
