package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.rgpd.HostSupport.Browser;
import pt.bratevex.dif.rgpd.HostSupport.Response;

/**
 * Job 1, the web side: pages answer through the host's dispatcher with its access rules.
 */
public class WebTest {

	@Test
	public void pagesAnswerWithTheirAccessRules() throws Exception {
		Response home = new Browser().get("page?stage=difhomestage");
		assertEquals(200, home.status);
		assertTrue(home.body.contains("page?stage=myconsents"));

		// rgpdservice is for Administrators only
		assertEquals(403, new Browser().get("page?stage=manageuserconsentreviews").status);
		assertEquals(403, new Browser("rita").get("page?stage=manageuserconsentreviews").status);
		HostSupport.answerConsents("admin");
		Response served = new Browser("admin").get("page?stage=manageuserconsentreviews");
		assertEquals(200, served.status);
		assertTrue(served.body.contains("data-stage=\"manageuserconsentreviews\""));

		// ...but consentvalidationstage opts out of the access check
		assertEquals(200, new Browser().get("page?stage=consentvalidationstage").status);
	}
}
