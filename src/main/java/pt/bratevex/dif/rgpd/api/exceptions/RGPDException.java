/*
 * Base of the RGPD exceptions. It can carry the related consent, attached through a chainable
 * setter, and it gives subclasses a lookup into the RGPD message bundle for a language. By default
 * the user-facing message is the plain exception message; subclasses override it with localized
 * templates.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

import pt.bratevex.dif.dem.managers.impl.model.data.DataConsent;
import pt.bratevex.dif.exception.DIFException;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;

public class RGPDException extends DIFException {

    private static final long serialVersionUID = -1419593169569589826L;
    
    private DataConsent dataConsent;

    public RGPDException(Exception cause) {
        super(cause);
    }
    
    public RGPDException(String message) {
        super(message);
    }
    
    public RGPDException(String message, Exception cause) {
        super(message, cause);
    }

    public DataConsent getDataConsent() {
        return dataConsent;
    }

    /**
     * Returns this so a caller can attach the consent inline, e.g. throw new
     * RGPDException(msg).setDataConsent(c).
     */
    public RGPDException setDataConsent(DataConsent dataConsent) {
        this.dataConsent = dataConsent;
        return this;
    }
    
    protected String getRGPDMessage(String key, String language) {
        return RGPDUtils.getRGPDMessages(language).get(key);
    }
    
    public String getUserFriendlyMessage(String languageID) {
        return getMessage();
    }

}
