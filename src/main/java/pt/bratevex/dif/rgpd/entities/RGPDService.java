/*
 * Declares the RGPD administration service under the difadmin application, restricted to
 * Administrators, and the user consents stage belongs to it.
 */
package pt.bratevex.dif.rgpd.entities;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(id="rgpdservice", application="difadmin", name="RGPD Administration")
@AccessControl(groups="Administrators")
public class RGPDService {

}
