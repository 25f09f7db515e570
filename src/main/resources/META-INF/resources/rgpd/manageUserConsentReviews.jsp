<%-- View of the manageuserconsentreviews stage: the consent reviews grid with its filters (user, business user, consent). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="business" value="${stage.hasBusinessUserNames}"/>
<h1><c:out value="${messages.title}"/></h1>
<form id="reviewsFilter">
	<label><c:out value="${messages.user}"/>
		<select name="userID" class="difcombo" data-stage="manageuserconsentreviews" data-event="usersCombo" data-value="-1"></select></label>
	<c:if test="${business}">
		<label><c:out value="${messages.businessUser}"/>
			<select name="userBusinessId" class="difcombo" data-stage="manageuserconsentreviews" data-event="usersBusinessCombo" data-value="-1">
				<option value="-1"><c:out value="${messages.all}"/></option></select></label>
	</c:if>
	<label><c:out value="${messages.consent}"/>
		<select name="consentID">
			<c:forEach var="option" items="${stage.consents}">
				<option value="<c:out value="${option.id}"/>"${param.consentID == option.id ? ' selected' : ''}><c:out value="${option.description}"/></option>
			</c:forEach>
		</select></label>
	<button type="submit"><c:out value="${messages.filter}"/></button>
</form>

<table id="userConsentReviews" class="difgrid" data-stage="manageuserconsentreviews" data-event="userconsentreviews" data-form="reviewsFilter"
		data-columns="dataConsent.title,dataConsent.businessId,userName,lastReviewDate,actions">
	<thead><tr><th><c:out value="${messages.consent}"/></th><th></th><th><c:out value="${messages.user}"/></th>
		<th><c:out value="${messages.lastReviewDate}"/></th><th></th></tr></thead>
	<tbody></tbody>
</table>
