/*
 * Holds the one-letter codes stored as a consent's state. Each code maps to a localized
 * description found in the RGPD message bundle under "consentState.<code>.desc". Both predicates
 * treat a null consent as neither active nor pending.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataConsent;
import pt.bratevex.dif.rgpd.utils.RGPDUtils;

public class UserConsentStates {
	
    public static final String ACTIVE = "A";
	public static final String PENDING = "P";
    public static final String REVOKED = "R";
    
    public static String getDescription(String state, String language) {
    
        return RGPDUtils.getRGPDMessages(language).get("consentState." + state + ".desc");
        
    }
    
    public static boolean isActive(UserDataConsent userConsent) {
        
        return userConsent != null && ACTIVE.equals(userConsent.getState());
        
    }
    
    public static boolean isPending(UserDataConsent userConsent) {
        
        return userConsent != null && PENDING.equals(userConsent.getState());
        
    }
	
}
