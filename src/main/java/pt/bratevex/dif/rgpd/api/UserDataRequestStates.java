/*
 * Holds the one-letter state codes of a data request and looks up their localized descriptions
 * under "dataRequestState.<code>.desc".
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;

public class UserDataRequestStates {

    public static final String CANCELED   = "X";
    public static final String CLOSED     = "C";
    public static final String IN_PROGRESS = "I";
    public static final String PENDING    = "P";
    
    public static String getDescription(String state, String language) {
        
        return RGPDUtils.getRGPDMessages(language).get("dataRequestState." + state + ".desc");
        
    }
    
    public static boolean isActive(UserDataConsent userConsent) {
        
        // Null gives false, and so do the closed "C" and canceled "X" states; only "P" and "I"
        // count as active.
        return userConsent != null && (PENDING.equals(userConsent.getState()) || IN_PROGRESS.equals(userConsent.getState()));
        
    }
    
}
