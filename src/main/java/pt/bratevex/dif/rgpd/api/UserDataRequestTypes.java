/*
 * Holds the codes of the five kinds of data request and resolves each code to a localized
 * description or title from the RGPD message bundle.
 */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.rgpd.utils.RGPDUtils;

public class UserDataRequestTypes {

    public static final String ACCESS_DATA = "ACCESS";
    public static final String CORRECTION_OF_DATA = "CORRECTION";
    public static final String FORGET_DATA = "FORGET";
    public static final String LIMIT_OPOSE_TREATMENT = "LIMIT";
    public static final String PORT_DATA = "PORT";
    
    public static String getDescription(String type, String language) {
    
        return RGPDUtils.getRGPDMessages(language).get("dataRequest." + type + ".desc");
        
    }
    
    public static String getTitle(String type, String language) {
        
        // For "FORGET" the key read is "dataRequest.FORGET.title", which pairs with the ".desc"
        // key used by getDescription.
        return RGPDUtils.getRGPDMessages(language).get("dataRequest." + type + ".title");
        
    }
    
}
