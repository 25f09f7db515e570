<%-- View of the userconsents stage: one user's consents (state, grant with a proof, revoke) and data requests. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="consentUser" value="${stage.dataConsentUser}"/>
<h1><c:out value="${messages.title}"/></h1>
<c:choose>
	<c:when test="${results.user != null}">
		<p id="userName"><b><c:out value="${results.user.name}"/></b> (<c:out value="${results.user.ID}"/>)</p>
	</c:when>
	<c:when test="${results.message != null}">
		<p id="userName"><b><c:out value="${results.message}"/></b><br><c:out value="${results.messageText}"/></p>
	</c:when>
</c:choose>
<c:if test="${results.businessInfo != null}"><p><c:out value="${results.businessInfo}"/></p></c:if>

<c:if test="${consentUser != null}">
	<h2><c:out value="${messages.consents}"/></h2>
	<table id="userConsents" class="difgrid" data-stage="userconsents" data-event="userconsents" data-params="userConsentID=${consentUser.id}"
			data-columns="title,isEnabled,state,actions">
		<thead><tr><th><c:out value="${messages.consent}"/></th><th><c:out value="${messages.enabled}"/></th><th><c:out value="${messages.state}"/></th><th></th></tr></thead>
		<tbody></tbody>
	</table>

	<h2><c:out value="${messages.requests}"/></h2>
	<table id="userRequests" class="difgrid" data-stage="userconsents" data-event="userrequests" data-params="userConsentID=${consentUser.id}"
			data-columns="id,typeCalc,stateCalc,requestDate,closeDate,handlerUserId">
		<thead><tr><th>#</th><th><c:out value="${messages.requestType}"/></th><th><c:out value="${messages.state}"/></th><th><c:out value="${messages.requestDate}"/></th>
			<th><c:out value="${messages.closeDate}"/></th><th><c:out value="${messages.handler}"/></th></tr></thead>
		<tbody></tbody>
	</table>

	<dialog id="grantConsentDialog" class="difwindow">
		<div class="difwindowtitle"><c:out value="${messages.grant}"/></div>
		<div class="difwindowbody">
			<form id="grantConsent" class="difajaxform" data-stage="userconsents" enctype="multipart/form-data"
					data-onsuccess="extvar_funcgrantConsentDialog.close(); rgpdRefreshConsent();">
				<input type="hidden" name="userConsentID" value="${consentUser.id}">
				<input type="hidden" id="grantConsentID" name="consentID">
				<label><c:out value="${messages.proof}"/> <input type="file" name="consentProof"></label>
			</form>
		</div>
		<div class="difwindowbuttons">
			<button type="button" onclick="DIF.submitForm('grantConsent')"><c:out value="${messages.grant}"/></button>
			<button type="button" onclick="extvar_funcgrantConsentDialog.close()"><c:out value="${messages.cancel}"/></button>
		</div>
	</dialog>

	<script>
		/** Called by the grant link of a consent row: asks for the proof document **/
		function grantConsent(id) {
			document.getElementById('grantConsentID').value = id;
			funcgrantConsentDialog();
		}

		/** Called by the revoke link of a consent row **/
		function revokeConsent(id) {
			DIF.gridAction('userConsents', 'PUT', {id: id, action: 'revoke'});
		}

		/** Re-reads the granted consent's row (the grid reloads after it) **/
		function rgpdRefreshConsent() {
			DIF.gridAction('userConsents', 'PUT', {id: document.getElementById('grantConsentID').value, action: 'refresh'});
		}
	</script>
</c:if>
