<%-- View of the manageuserconsents stage: the user consents grid with its filters (user, business user, consent, state)
     and the user lookup grid. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="business" value="${stage.hasBusinessUserNames}"/>
<h1><c:out value="${messages.title}"/></h1>
<form id="userConsentsFilter">
	<label><c:out value="${messages.user}"/>
		<select id="userID" name="userID" class="difcombo" data-stage="manageuserconsents" data-event="usersCombo"
			data-value="<c:out value='${empty param.userID ? -1 : param.userID}'/>"></select></label>
	<c:if test="${business}">
		<label><c:out value="${messages.businessUser}"/>
			<select name="userBusinessId" class="difcombo" data-stage="manageuserconsents" data-event="usersBusinessCombo" data-value="-1">
				<option value="-1"><c:out value="${messages.all}"/></option></select></label>
	</c:if>
	<label><c:out value="${messages.consent}"/>
		<select name="consentID">
			<c:forEach var="option" items="${stage.consents}">
				<option value="<c:out value='${option.id}'/>"${param.consentID == option.id ? ' selected' : ''}><c:out value="${option.description}"/></option>
			</c:forEach>
		</select></label>
	<label><c:out value="${messages.state}"/>
		<select name="state">
			<c:forEach var="option" items="${stage.states}"><option value="<c:out value='${option.id}'/>"><c:out value="${option.description}"/></option></c:forEach>
		</select></label>
	<button type="submit"><c:out value="${messages.filter}"/></button>
</form>

<table id="userConsents" class="difgrid" data-stage="manageuserconsents" data-event="userconsents" data-form="userConsentsFilter"
		data-columns="dataConsent.title,dataConsent.businessId,stateCalc,userName,${business ? 'userBusinessName,' : ''}dateGiven,dateConfirmed,dateRevoked,actions">
	<thead><tr><th><c:out value="${messages.consent}"/></th><th></th><th><c:out value="${messages.state}"/></th><th><c:out value="${messages.user}"/></th>
		<c:if test="${business}"><th><c:out value="${messages.businessUser}"/></th></c:if><th><c:out value="${messages.dateGiven}"/></th>
		<th><c:out value="${messages.dateConfirmed}"/></th><th><c:out value="${messages.dateRevoked}"/></th><th></th></tr></thead>
	<tbody></tbody>
</table>

<h2><c:out value="${messages.findUser}"/></h2>
<form id="userLookup">
	<input name="userFilterText"> <button type="submit"><c:out value="${messages.filter}"/></button>
</form>
<table id="userList" class="difgrid" data-stage="manageuserconsents" data-event="userList" data-form="userLookup" data-columns="id,name">
	<tbody></tbody>
</table>

<script>
	/** A click on a found user filters the user consents by that user **/
	document.getElementById('userList').addEventListener('click', function (e) {
		var row = e.target.closest('tbody tr');
		if (!row) return;
		document.getElementById('userID').value = row.dataset.id;
		DIF.loadGrid('userConsents');
	});
</script>
