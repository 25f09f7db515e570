/*
 * Signals that a user's email address could not be found, and shows the user the bundle message
 * keyed by this class's simple name.
 */
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDCannotDetermineUserEmail extends RGPDException {

    private static final long serialVersionUID = 1638176855431079006L;
    
    public RGPDCannotDetermineUserEmail(Exception cause) {
        super("Cannot determine user email", cause);
    }

    public RGPDCannotDetermineUserEmail(String message) {
        super(message);
    }

    public RGPDCannotDetermineUserEmail(String message, Exception cause) {
        super(message, cause);
    }

    @Override
    public String getUserFriendlyMessage(String languageID) {
        
        // getSimpleName keys the lookup on "RGPDCannotDetermineUserEmail"; a subclass would look
        // up its own name instead.
        return getRGPDMessage(this.getClass().getSimpleName(), languageID);
        
    }
    
}
