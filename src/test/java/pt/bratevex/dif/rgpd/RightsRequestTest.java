/*
 * Exercises rights requests end to end over HTTP: Browser sessions for maria, rita and admin post
 * forms and AJAX events to the creatergpdrightsrequest, myrgpdrightsrequest and
 * managergpdrightsrequest stages, and the outcome is then read straight from the database through
 * the IRGPDService datasets. A request is found again by the unique text of its filing comment,
 * and every state change goes through changeState, which uploads changeRequestStateForm with an
 * optional response document. The tests share users and data, so listings are checked by id
 * membership, not by exact contents.
 */
package pt.bratevex.dif.rgpd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.bratevex.dif.dem.managers.impl.model.IRGPDService;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequestComment;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rgpd.HostSupport.Browser;
import pt.bratevex.dif.rgpd.HostSupport.Response;
import pt.bratevex.dif.rgpd.api.RGPDConfiguration;

/**
 * Jobs 15, 16 and 17: rights requests filed by maria and rita, followed by them and handled by admin, over HTTP.
 */
public class RightsRequestTest {

	/**
	 * Looked up once in setUp; every helper reads through it, so setUp must run before any test.
	 */
	private static IRGPDService rgpd;

	@BeforeAll
	public static void setUp() throws Exception {
		// Each of the three users answers the consents first, so that the pages these tests browse
		// are not held back by pending consents.
		for (String user: new String[] {"maria", "rita", "admin"})
			HostSupport.answerConsents(user);
		rgpd = DIFIoCRegistry.getRegistry().getImplementation(IRGPDService.class);
	}

	/** Files a request through creatergpdrightsrequest; the comment (unique) finds it **/
	private static UserDataRequest file(Browser user, String type, String comment) throws Exception {
		// The form is named by _formsubmitted, and the request body travels as formBody; a
		// successful filing redirects to myrgpdrightsrequest, so asserting the location makes a
		// refused filing fail here instead of at the lookup below.
		Response filed = user.post("page?stage=creatergpdrightsrequest", Map.of("_formsubmitted", "createrequest", "formRequestType", type, "formBody", comment));
		assertEquals("page?stage=myrgpdrightsrequest", filed.location);
		// The body is stored as a comment, and the text carries HostSupport.unique(), so
		// singleValue finds exactly the comment made by this filing, and its request is returned.
		return rgpd.getUserDataRequestCommentDataSet().query().equals("commentBody", comment).singleValue().getUserDataRequest();
	}

	/** The comments of a request, newest first **/
	private static List<UserDataRequestComment> comments(Long requestID) throws Exception {
		// Filters on the request foreign key, passed as a string, and sorts by id descending, so
		// get(0) is the newest comment as long as ids grow with each insert.
		return rgpd.getUserDataRequestCommentDataSet().query().equals(UserDataRequestComment.FK().userDataRequest().ID(), requestID.toString())
				.sortBy("id", SortMode.DESCENDING).asList();
	}

	private static UserDataRequest reload(UserDataRequest request) throws Exception {
		// Reads the row again by id, because changes made over HTTP are not seen by the object the
		// test already holds.
		return rgpd.getUserDataRequestDataSet().get(request.getId().toString());
	}

	/** Submits changeRequestStateForm of the stage (with a response document when bytes are given) **/
	private static JSONObject changeState(Browser user, String stage, UserDataRequest request, String state, String comment, byte[] document)
			throws Exception {
		// With no bytes, the file name is null as well, so the form goes up with no file; the JSON
		// answer is returned so that callers can check its success flag.
		return user.upload("ajax?stage=" + stage + "&event=changeRequestStateForm", Map.of("userDataRequestID", request.getId().toString(),
				"userDataRequestState", state, "userDataRequestCommentBody", comment), "userDataRequestResponseDocument", document == null ? null : "answer.txt",
				document).json();
	}

	/** The ids of a grid's rows **/
	private static String ids(JSONObject grid) {
		// Starting with a comma and following each id with one gives, for example, ",12,15,", so
		// contains(",12,") matches whole ids only, and ",1," is not found in it.
		StringBuilder ids = new StringBuilder(",");
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++)
			ids.append(rows.getJSONObject(i).get("id")).append(',');
		return ids.toString();
	}

	@Test
	public void fileRequest() throws Exception {
		Browser maria = new Browser("maria");
		String page = maria.get("page?stage=creatergpdrightsrequest").body;
		// The type options must appear in this order in the page: CORRECTION, then PORT, then
		// LIMIT.
		assertTrue(page.indexOf("value=\"CORRECTION\"") < page.indexOf("value=\"PORT\"") && page.indexOf("value=\"PORT\"") < page.indexOf("value=\"LIMIT\""));

		// no type: the parameter error, nothing stored
		String comment = "H7 file " + HostSupport.unique();
		// The type is left out, so the page comes back with difParameterError, and a count of zero
		// for this comment proves nothing was stored; the same comment can then be reused for the
		// filing below.
		Response refused = maria.post("page?stage=creatergpdrightsrequest", Map.of("_formsubmitted", "createrequest", "formBody", comment));
		assertTrue(refused.body.contains("difParameterError"));
		assertEquals(0, rgpd.getUserDataRequestCommentDataSet().query().equals("commentBody", comment).count());

		UserDataRequest request = file(maria, "PORT", comment);
		// A new request starts in state P, the same state that the state comments later call
		// Pending.
		assertEquals("P", request.getState());
		assertEquals("maria", request.getDataConsentUser().getUserId());
		assertEquals("PORT", request.getRequestType());
		assertEquals(RGPDConfiguration.getInstance().getConfigurationID(), request.getConfigId());
		assertNotNull(request.getRequestDate());
		// The page reached after the redirect shows the filing confirmation.
		assertTrue(maria.get("page?stage=myrgpdrightsrequest").body.contains("Your request was filed."));

		// a blank comment adds none
		maria.post("page?stage=creatergpdrightsrequest", Map.of("_formsubmitted", "createrequest", "formRequestType", "ACCESS", "formBody", " "));
		// A whitespace-only body leaves no comment to find the request by, so the newest of
		// maria's requests by id is taken as the one just filed.
		UserDataRequest blank = rgpd.getUserDataRequestDataSet().query().equals(UserDataRequest.FK().dataConsentUser().USERID(), "maria")
				.sortBy("id", SortMode.DESCENDING).singleValue();
		assertEquals("ACCESS", blank.getRequestType());
		// No comment row is made for a blank body.
		assertTrue(comments(blank.getId()).isEmpty());
	}

	@Test
	public void followOwnRequests() throws Exception {
		// admin files nothing in these tests: he is sent to the creation stage
		assertEquals("page?stage=creatergpdrightsrequest", new Browser("admin").get("page?stage=myrgpdrightsrequest").location);

		Browser maria = new Browser("maria");
		UserDataRequest mine = file(maria, "ACCESS", "H7 mine " + HostSupport.unique());
		UserDataRequest theirs = file(new Browser("rita"), "FORGET", "H7 theirs " + HostSupport.unique());
		// The userrequests event fills maria's grid: her own request is listed, and rita's is not.
		String listed = ids(maria.get("ajax?stage=myrgpdrightsrequest&event=userrequests").json());
		assertTrue(listed.contains("," + mine.getId() + ","));
		assertFalse(listed.contains("," + theirs.getId() + ","));

		// a comment on an own request is added (and listed first), on another user's it is refused
		String comments = "ajax?stage=myrgpdrightsrequest&event=requestComments&userDataRequestCommentID=";
		Thread.sleep(1000); // comment dates are kept to the second: the new comment must be the newer one
		// The comment is posted as a JSON body with the request id; when it is read back, the
		// stored text is HTML-escaped, and commentBodyCalc wraps it in a blockquote with a cite.
		assertTrue(maria.rest("POST", comments + mine.getId(), new JSONObject().put("id", mine.getId().toString()).put("commentBody", "Any <i>news</i>?"))
				.json().getBoolean("success"));
		JSONObject newest = maria.get(comments + mine.getId()).json().getJSONArray("rows").getJSONObject(0);
		assertEquals("Any &lt;i&gt;news&lt;/i&gt;?", newest.get("commentBody"));
		assertTrue(newest.getString("commentBodyCalc").contains("<blockquote>Any &lt;i&gt;news&lt;/i&gt;?<cite>"));
		// maria posts on rita's request; only rita's filing comment remains, so the count stays 1.
		maria.rest("POST", comments + theirs.getId(), new JSONObject().put("id", theirs.getId().toString()).put("commentBody", "Not mine"));
		assertEquals(1, comments(theirs.getId()).size());

		// another user's request keeps its state
		assertFalse(changeState(maria, "myrgpdrightsrequest", theirs, "X", "", null).getBoolean("success"));
		// The refused cancel leaves rita's request pending.
		assertEquals("P", reload(theirs).getState());

		// cancel and reopen, each with its state comment
		assertTrue(changeState(maria, "myrgpdrightsrequest", mine, "X", "No <b>longer</b> needed", null).getBoolean("success"));
		assertEquals("X", reload(mine).getState());
		// A state comment is "State: " and the state label, then two line breaks and the escaped
		// text; with an empty text, as after the reopen below, only the label line is stored.
		assertEquals("State: Canceled<br /><br />No &lt;b&gt;longer&lt;/b&gt; needed", comments(mine.getId()).get(0).getCommentBody());
		changeState(maria, "myrgpdrightsrequest", mine, "P", "", null);
		assertEquals("P", reload(mine).getState());
		assertEquals("State: Pending", comments(mine.getId()).get(0).getCommentBody());
	}

	@Test
	public void manageRequests() throws Exception {
		// rita cannot reach the management stage, which answers 403.
		assertEquals(403, new Browser("rita").get("page?stage=managergpdrightsrequest").status);
		Browser rita = new Browser("rita"), admin = new Browser("admin");
		UserDataRequest request = file(rita, "FORGET", "H7 manage " + HostSupport.unique());

		// The grid filters on user, state P and the request type appended at the end: with FORGET
		// the request is listed along with the user's name, and with ACCESS it is not.
		String grid = "ajax?stage=managergpdrightsrequest&event=userrequests&filterUserID=rita&filterState=P&filterRequestType=";
		JSONObject listed = admin.get(grid + "FORGET").json();
		assertTrue(ids(listed).contains("," + request.getId() + ","));
		assertTrue(listed.toString().contains("Rita Costa"));
		assertFalse(ids(admin.get(grid + "ACCESS").json()).contains("," + request.getId() + ","));

		String stage = "managergpdrightsrequest";
		changeState(admin, stage, request, "I", "", null);
		assertEquals("admin", reload(request).getHandlerUserId());

		byte[] answer = "Your data was erased".getBytes(StandardCharsets.UTF_8);
		// Closing with state C and a document sets the close date and a response document id.
		assertTrue(changeState(admin, stage, request, "C", "Done", answer).getBoolean("success"));
		UserDataRequest closed = reload(request);
		assertEquals("C", closed.getState());
		assertNotNull(closed.getCloseDate());
		String doc = "doc?docID=" + closed.getResponseDocumentId();
		// Before loading her request grid, rita gets 403 on the document; after the grid has
		// loaded in her session, the same URL returns the uploaded bytes.
		assertEquals(403, rita.get(doc).status);
		rita.get("ajax?stage=myrgpdrightsrequest&event=userrequests");
		assertArrayEquals(answer, rita.get(doc).body.getBytes(StandardCharsets.UTF_8));

		// reopen clears the handler, the close date and the document (deleted)
		changeState(admin, stage, request, "P", "", null);
		// Reopening to P clears the handler, the close date and the document id; the document
		// itself is gone, so its URL answers 404.
		UserDataRequest reopened = reload(request);
		assertNull(reopened.getHandlerUserId());
		assertNull(reopened.getCloseDate());
		assertNull(reopened.getResponseDocumentId());
		assertEquals(404, rita.get(doc).status);

		changeState(admin, stage, request, "X", "", null);
		assertEquals("X", reload(request).getState());
		// Five comments: the filing comment, plus one for each of the four state changes I, C, P
		// and X.
		assertEquals(5, comments(request.getId()).size());
	}
}
