<%-- View of the myconsents stage: the consents still to answer and the answered ones, then the button that finishes the review. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rgpd" uri="rgpd" %>
<h1><c:out value="${messages.myConsentsTitle}"/></h1>
<c:if test="${stage.hasPendingConsents}">
	<h2><c:out value="${messages.pendingConsents}"/></h2>
	<c:forEach var="consent" items="${stage.consentsPending}">
		<rgpd:localizedConsent consentID="${consent.id}" ajaxRefresh="true"/>
	</c:forEach>
</c:if>
<c:if test="${stage.hasNotPendingConsents}">
	<h2><c:out value="${messages.answeredConsents}"/></h2>
	<c:forEach var="consent" items="${stage.consentsNotPending}">
		<rgpd:localizedConsent consentID="${consent.id}" ajaxRefresh="true"/>
	</c:forEach>
</c:if>
<form id="finishReviewForm" action="page" method="get">
	<input type="hidden" name="stage" value="myconsents"/>
	<input type="hidden" name="reviewed" value="true"/>
	<button type="submit"><c:out value="${messages.finishReview}"/></button>
</form>
